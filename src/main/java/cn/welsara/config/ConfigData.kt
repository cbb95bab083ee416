/*
 * Declares the plugin's settings, which Mirai Console loads from and saves automatically to the
 * "config" data file.
 */
package cn.welsara.config

import net.mamoe.mirai.console.data.AutoSavePluginConfig
import net.mamoe.mirai.console.data.ValueDescription
import net.mamoe.mirai.console.data.value

object ConfigData : AutoSavePluginConfig("config") {

    @ValueDescription("端口号")
    var port: Int by value(9000)

    @ValueDescription("是否开启语音消息推送")
    var audioStatus: Boolean by value(true)

    @ValueDescription("语音消息推送地址")
    var audioUrl: String by value("")
}
