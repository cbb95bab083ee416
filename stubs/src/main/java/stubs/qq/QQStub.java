/*
 * QQ 服务器的替身 (stand-in for QQ's servers, which can't be reached here): a tiny Mirai Console
 * plug-in whose console command /qq makes bots, groups, members and friends offline, and delivers a
 * friend's voice message to a bot as a MessageEvent.
 * Each contact is a java.lang.reflect.Proxy answering the values given; mirai's own default methods
 * (avatar URLs, look-ups) run for real, and any other member throws UnsupportedOperationException.
 */
package stubs.qq;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import net.mamoe.mirai.Bot;
import net.mamoe.mirai.console.command.CommandManager;
import net.mamoe.mirai.console.command.java.JCompositeCommand;
import net.mamoe.mirai.console.plugin.jvm.JavaPlugin;
import net.mamoe.mirai.console.plugin.jvm.JvmPluginDescriptionBuilder;
import net.mamoe.mirai.contact.ContactList;
import net.mamoe.mirai.contact.Friend;
import net.mamoe.mirai.contact.Group;
import net.mamoe.mirai.contact.NormalMember;
import net.mamoe.mirai.contact.User;
import net.mamoe.mirai.event.AbstractEvent;
import net.mamoe.mirai.event.events.MessageEvent;
import net.mamoe.mirai.internal.event.EventChannelToEventDispatcherAdapter;
import net.mamoe.mirai.message.data.MessageChain;
import net.mamoe.mirai.message.data.MessageUtils;
import net.mamoe.mirai.message.data.OnlineAudio;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public final class QQStub extends JavaPlugin {

    public static final QQStub INSTANCE = new QQStub();

    private QQStub() {
        super(new JvmPluginDescriptionBuilder("stubs.qq", "0.1.0").name("QQStub").build());
    }

    @Override
    public void onEnable() {
        CommandManager.INSTANCE.registerCommand(Commands.INSTANCE, false);
    }

    /**
     * 一个接口的替身: pairs 为 方法名, 返回值, ...
     */
    static <T> T proxy(Class<T> type, Object... pairs) {
        Map<Object, Object> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (values.containsKey(method.getName())) return values.get(method.getName());
            if (method.isDefault()) return InvocationHandler.invokeDefault(self, method, args);
            throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
        }));
    }

    /**
     * /qq bot|group|member|friend|voice: 布置 bot 与其联系人, 送来语音
     */
    public static final class Commands extends JCompositeCommand {

        public static final Commands INSTANCE = new Commands();

        private Commands() {
            super(QQStub.INSTANCE, "qq");
        }

        @SubCommand
        public void bot(long id, String nick) {
            // Unlike a real mirai Bot, this one always reports online, its close does nothing, and
            // it starts with empty group and friend lists that only the other sub-commands fill.
            Bot.Companion.get_instances$mirai_core_api().put(id, proxy(Bot.class, "getId", id, "getNick", nick,
                    "isOnline", true, "close", null,
                    "getGroups", new ContactList<Group>(), "getFriends", new ContactList<Friend>()));
        }

        @SubCommand
        public void group(long bot, long id, String name) {
            Bot.getInstance(bot).getGroups().delegate.add(proxy(Group.class, "getId", id, "getName", name,
                    "getMembers", new ContactList<NormalMember>()));
        }

        @SubCommand
        public void member(long bot, long group, long id, String nick) {
            Bot.getInstance(bot).getGroupOrFail(group).getMembers().delegate.add(proxy(NormalMember.class,
                    "getId", id, "getNick", nick));
        }

        @SubCommand
        public void friend(long bot, long id, String nick) {
            Bot.getInstance(bot).getFriends().delegate.add(proxy(Friend.class, "getId", id, "getNick", nick));
        }

        @SubCommand
        public void voice(long bot, long friend, String url) throws InterruptedException {
            Bot receiver = Bot.getInstance(bot);
            VoiceEvent event = new VoiceEvent(receiver, receiver.getFriendOrFail(friend),
                    MessageUtils.newChain(proxy(OnlineAudio.class, "getUrlForDownload", url)));
            // mirai-core 的 broadcast 不投递非 AbstractBot 的事件, 故直接交给事件分发
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    EventChannelToEventDispatcherAdapter.Companion.getInstance().broadcastEventImpl(event, continuation));
        }
    }

    /**
     * 好友发给 bot 的消息
     */
    static final class VoiceEvent extends AbstractEvent implements MessageEvent {

        private final Bot bot;
        private final Friend sender;
        private final MessageChain message;

        VoiceEvent(Bot bot, Friend sender, MessageChain message) {
            this.bot = bot;
            this.sender = sender;
            this.message = message;
        }

        public Bot getBot() {
            return bot;
        }

        public Friend getSubject() {
            return sender;
        }

        public User getSender() {
            return sender;
        }

        public String getSenderName() {
            return sender.getNick();
        }

        public MessageChain getMessage() {
            return message;
        }

        public int getTime() {
            // Reads the local clock on every call, whereas a real mirai message event carries a
            // fixed send time given by the server.
            return (int) (System.currentTimeMillis() / 1000);
        }
    }
}
