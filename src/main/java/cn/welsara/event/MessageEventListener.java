/*
 * Forwards voice clips from every message event the bot receives, but only while the audio switch
 * in ConfigData is on. For each online voice clip, Result.ok wraps the clip's download link into a
 * JSON string with code "1" and the URL as data. That string is then POSTed to the configured
 * audio URL.
 */
package cn.welsara.event;

import cn.welsara.HuYanBoot;
import cn.welsara.config.ConfigData;
import cn.welsara.util.Result;
import cn.hutool.http.HttpUtil;

import kotlin.coroutines.CoroutineContext;

import net.mamoe.mirai.event.EventHandler;
import net.mamoe.mirai.event.SimpleListenerHost;
import net.mamoe.mirai.event.events.MessageEvent;
import net.mamoe.mirai.message.data.Audio;
import net.mamoe.mirai.message.data.MessageChain;
import net.mamoe.mirai.message.data.OnlineAudio;
import net.mamoe.mirai.message.data.SingleMessage;
import net.mamoe.mirai.utils.MiraiLogger;

import org.jetbrains.annotations.NotNull;

public class MessageEventListener extends SimpleListenerHost {

    private static final MiraiLogger logger = HuYanBoot.INSTANCE.getLogger();

    /**
     * Exceptions thrown by handlers on this host arrive here and are only logged, so a failing
     * POST does not unregister the listener.
     */
    @Override
    public void handleException(@NotNull CoroutineContext context, @NotNull Throwable exception) {
        logger.error("出错啦~", exception);
    }

    @EventHandler
    public void onMessage(@NotNull MessageEvent event) {
        //是否开启
        if (!ConfigData.INSTANCE.getAudioStatus()) {
            return;
        }
        MessageChain message = event.getMessage();
        //如果有音频数据
        if (message.contains(Audio.Key)) {
            //遍历消息链
            for (SingleMessage singleMessage : message) {
                //如果是在线音频
                if (singleMessage instanceof OnlineAudio) {
                    OnlineAudio audio = (OnlineAudio) singleMessage;
                    //获取下载链接
                    String urlForDownload = audio.getUrlForDownload();
                    //上传到发送地址
                    HttpUtil.post(ConfigData.INSTANCE.getAudioUrl(), Result.ok(urlForDownload));
                }
            }
        }
    }
}
