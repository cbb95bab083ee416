/*
 * Starts a real Mirai Console in a temporary folder with the plugin and the QQ stub, then checks
 * the plugin's HTTP endpoints by exact response text. start runs once and builds the shared state
 * every test reads: a config with a free port, the base address, and bot 1001 holding group 2001
 * with members 3001 and 3002 plus friend 3001. The voice test also changes the shared push
 * settings.
 */
package cn.welsara;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.welsara.config.ConfigData;

import cn.hutool.http.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.mamoe.mirai.console.plugin.PluginManager;
import net.mamoe.mirai.console.terminal.MiraiConsoleImplementationTerminal;
import net.mamoe.mirai.console.terminal.MiraiConsoleTerminalLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.qq.QQStub;

/**
 * 在真实的 Mirai Console 中启动插件, 用 QQ 替身的命令布置 bot, 再请求 HTTP 接口
 */
class HuYanBootTest {

    static String base;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // Binding port 0 lets the system pick a free port, which is read and then released so the
        // plugin's server can take it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The config must exist before the plugin is enabled, so that the plugin reads this port.
        Path config = dir.resolve("config/cn.welsara.huyanboot/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "port: " + port + "\n");
        base = "http://localhost:" + port + "/boot/";
        System.setProperty("mirai.console.skip-end-user-readme", "true");
        MiraiConsoleTerminalLoader.INSTANCE.startAsDaemon(new MiraiConsoleImplementationTerminal(dir));
        // Loading must come before enabling, and both run after the console has started.
        PluginManager.INSTANCE.loadPlugin(HuYanBoot.INSTANCE);
        PluginManager.INSTANCE.enablePlugin(HuYanBoot.INSTANCE);

        // Order matters: the bot must exist before its group and friend, and the group before its
        // members, because these commands look them up with getInstance and getGroupOrFail.
        QQStub.Commands qq = QQStub.Commands.INSTANCE;
        qq.bot(1001, "Alice");
        qq.group(1001, 2001, "Club");
        qq.member(1001, 2001, 3001, "Bob");
        qq.member(1001, 2001, 3002, "Carol");
        qq.friend(1001, 3001, "Bob");
    }

    /** 单引号写的 JSON */
    static String json(String text) {
        // Swaps every single quote for a double quote, so neither expected text nor bodies can
        // contain an apostrophe.
        return text.replace('\'', '"');
    }

    static void answers(String expected, String path, String body) {
        // Compares the whole response text, so key order and spacing must match the plugin's
        // output exactly.
        assertEquals(json(expected), HttpUtil.post(base + path, json(body)));
    }

    static String user(long id, String nick) {
        // Leaves the object open, so callers append ',online' or the closing brace; for id 1001
        // the avatar address ends in nk=1001&s=640.
        return "{'id':" + id + ",'nick':'" + nick + "','avatarUrl':'http://q.qlogo.cn/g?b=qq&nk=" + id + "&s=640'";
    }

    @Test
    void botInfo() {
        answers("{'code':'1','msg':'成功','data':" + user(1001, "Alice") + ",'online':true}}", "bot", "{'bot':1001}");
    }

    @Test
    void groupInfoWithAndWithoutMembers() {
        String group = "{'code':'1','msg':'成功','data':{'id':2001,'name':'Club','avatarUrl':'http://p.qlogo.cn/gh/2001/2001/640','users':[";
        // Number 5 exceeds the two members and both come back; number 0 gives an empty users list.
        answers(group + user(3001, "Bob") + "}," + user(3002, "Carol") + "}]}}", "group", "{'bot':1001,'group':2001,'number':5}");
        answers(group + "]}}", "group", "{'bot':1001,'group':2001,'number':0}");
    }

    @Test
    void friendInfo() {
        answers("{'code':'1','msg':'成功','data':" + user(3001, "Bob") + "}}", "friend", "{'bot':1001,'friend':3001}");
    }

    @Test
    void unknownBotGroupAndFriend() {
        answers("{'code':'0','msg':'没有此bot信息!'}", "bot", "{'bot':9}");
        // An unknown bot is reported even though group 2001 exists, so the bot is checked before
        // the group.
        answers("{'code':'0','msg':'没有此bot信息!'}", "group", "{'bot':9,'group':2001,'number':1}");
        answers("{'code':'0','msg':'此bot没有该群!'}", "group", "{'bot':1001,'group':9,'number':1}");
        answers("{'code':'0','msg':'没有此bot信息!'}", "friend", "{'bot':9,'friend':3001}");
        answers("{'code':'0','msg':'没有该好友信息!'}", "friend", "{'bot':1001,'friend':9}");
    }

    @Test
    void onlyPostWithEveryParameter() {
        // A GET request gets the POST-only error before any parameter is checked.
        assertEquals(json("{'code':'0','msg':'请使用 POST 方式请求!'}"), HttpUtil.get(base + "bot"));
        answers("{'code':'0','msg':'请输入参数 bot !'}", "bot", "{}");
        answers("{'code':'0','msg':'请输入参数 number !'}", "group", "{'bot':1001,'group':2001}");
        answers("{'code':'0','msg':'请输入参数 friend !'}", "friend", "{'bot':1001}");
    }

    @Test
    void voicePushedOnlyWhenEnabled() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        // Only the push address changes here, so the first push relies on pushing already being
        // enabled in the shared config.
        ConfigData.INSTANCE.setAudioUrl("http://localhost:" + receiver.getAddress().getPort() + "/");
        QQStub.Commands.INSTANCE.voice(1001, 3001, "http://voice/1.amr");
        assertEquals(json("{'code':'1','msg':'成功','data':'http://voice/1.amr'}"), received.poll(5, SECONDS));
        ConfigData.INSTANCE.setAudioStatus(false);
        QQStub.Commands.INSTANCE.voice(1001, 3001, "http://voice/2.amr");
        // With pushing turned off, nothing may arrive within one second.
        assertNull(received.poll(1, SECONDS));
        receiver.stop(0);
    }
}
