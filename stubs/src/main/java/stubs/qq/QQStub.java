/*
 * QQ 服务器的替身 (stand-in for QQ's servers, which can't be reached here): a tiny Mirai Console
 * plug-in whose console command /qq makes bots, groups, members and friends offline.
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
     * /qq bot|group|member|friend: 布置 bot 与其联系人
     */
    public static final class Commands extends JCompositeCommand {

        public static final Commands INSTANCE = new Commands();

        private Commands() {
            super(QQStub.INSTANCE, "qq");
        }

        @SubCommand
        public void bot(long id, String nick) {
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
    }
}
