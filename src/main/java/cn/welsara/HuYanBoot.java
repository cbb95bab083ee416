/*
 * Defines the mirai console plugin singleton and its start-up order. On enable it reloads
 * ConfigData first, then starts the HTTP query server and registers the message listener. Both of
 * those later steps read ConfigData, so the reload must come before them.
 */
package cn.welsara;

import cn.welsara.config.ConfigData;
import cn.welsara.event.MessageEventListener;
import cn.welsara.service.HttpServiceManger;

import net.mamoe.mirai.console.plugin.jvm.JavaPlugin;
import net.mamoe.mirai.console.plugin.jvm.JvmPluginDescriptionBuilder;
import net.mamoe.mirai.event.GlobalEventChannel;
import net.mamoe.mirai.utils.MiraiLogger;

public class HuYanBoot extends JavaPlugin {

    /**
     * 插件单例
     */
    public static final HuYanBoot INSTANCE = new HuYanBoot();

    /**
     * mirai的logger
     */
    public static final MiraiLogger log = HuYanBoot.INSTANCE.getLogger();

    /**
     * init
     * <p>
     * setting up plug-ins with {@link JvmPluginDescriptionBuilder}
     */
    private HuYanBoot() {
        super(new JvmPluginDescriptionBuilder("cn.welsara.huyanboot", "0.1.0")
                .name("HuYanBoot")
                .info("用于将一些http没实现的功能外接")
                .author("ExampleAuthor")
                .build());
    }

    @Override
    public void onEnable() {
        //加载配置文件
        reloadPluginConfig(ConfigData.INSTANCE);
        log.info("HuYanBoot loaded!");
        //启动http服务
        HttpServiceManger.init();
        log.info("HuYanBootHttpServer start!");
        //注册消息监听
        GlobalEventChannel.INSTANCE.registerListenerHost(new MessageEventListener());
    }
}
