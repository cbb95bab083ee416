/*
 * Runs an embedded Hutool HTTP server that answers JSON POST queries about mirai bots, their
 * groups and their friends. init binds three paths to handlers. Each handler first calls isNotNeat
 * to reject non-POST requests or bodies missing required keys. It then parses the body, finds the
 * bot by its "bot" id, then the group or friend, and writes a Result reply with code "1" or "0".
 */
package cn.welsara.service;

import cn.welsara.HuYanBoot;
import cn.welsara.config.ConfigData;
import cn.welsara.entity.GroupInfo;
import cn.welsara.entity.UserInfo;
import cn.welsara.util.Result;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.server.HttpServerRequest;
import cn.hutool.http.server.HttpServerResponse;
import cn.hutool.http.server.SimpleServer;
import cn.hutool.json.JSONObject;

import java.net.URI;

import net.mamoe.mirai.Bot;
import net.mamoe.mirai.contact.ContactList;
import net.mamoe.mirai.contact.Friend;
import net.mamoe.mirai.contact.Group;
import net.mamoe.mirai.contact.NormalMember;

/**
 * http启动类
 */
public class HttpServiceManger {

    /**
     * 端口
     */
    private static final int port = ConfigData.INSTANCE.getPort();

    /**
     * 路径
     */
    private static final String botInfoPath = "boot/bot";

    /**
     * 路径
     */
    private static final String groupInfoPath = "boot/group";

    /**
     * 路径
     */
    private static final String friendInfoPath = "boot/friend";

    /**
     * 启动http服务
     *
     * <p>
     * 启动添加端点
     */
    public static void init() {

        // Each handler takes the request and response, writes its own reply and returns nothing.
        SimpleServer httpServer = HttpUtil.createServer(port)
                .addAction(botInfoPath, HttpServiceManger::getBot)
                .addAction(groupInfoPath, HttpServiceManger::getGroup)
                .addAction(friendInfoPath, HttpServiceManger::getFriend);

        httpServer.start();
    }

    /**
     * 获取bot信息
     */
    private static void getBot(HttpServerRequest request, HttpServerResponse response) {

        // Needs a POST body such as {"bot":123456}, where the id must match a bot instance known
        // to this mirai console.
        if (isNotNeat(request, response, "bot")) return;

        JSONObject entries = new JSONObject(request.getBody());

        //获取bot
        Bot bot = Bot.getInstanceOrNull(entries.getLong("bot"));
        if (bot == null) {
            Result.err("没有此bot信息!", response);
            return;
        }
        UserInfo info = new UserInfo(bot.getId(), bot.getNick(), bot.getAvatarUrl(), bot.isOnline());
        Result.ok(info, response);
    }

    /**
     * 获取群信息
     */
    private static void getGroup(HttpServerRequest request, HttpServerResponse response) {

        // Needs all three keys, for example {"bot":1,"group":2,"number":0}. The number key only
        // switches member listing on or off.
        if (isNotNeat(request, response, "bot", "group", "number")) return;

        JSONObject entries = new JSONObject(request.getBody());
        //获取bot
        Bot bot = Bot.getInstanceOrNull(entries.getLong("bot"));
        if (bot == null) {
            Result.err("没有此bot信息!", response);
            return;
        }
        //获取群
        Group group = bot.getGroup(entries.getLong("group"));
        if (group == null) {
            Result.err("此bot没有该群!", response);
            return;
        }

        GroupInfo groupInfo = new GroupInfo(group.getId(), group.getName(), group.getAvatarUrl());

        //number 为 0 时不返回群成员
        if (entries.getInt("number") == 0) {
            Result.ok(groupInfo, response);
            return;
        }

        ContactList<NormalMember> members = group.getMembers();
        for (NormalMember member : members) {
            UserInfo userInfo = new UserInfo(member.getId(), member.getNick(), member.getAvatarUrl());
            groupInfo.getUsers().add(userInfo);
        }

        Result.ok(groupInfo, response);
    }

    /**
     * 获取好友信息
     */
    private static void getFriend(HttpServerRequest request, HttpServerResponse response) {

        // Needs bot and friend ids, and the friend must be in that bot's friend list.
        if (isNotNeat(request, response, "bot", "friend")) return;

        JSONObject entries = new JSONObject(request.getBody());
        //获取bot
        Bot bot = Bot.getInstanceOrNull(entries.getLong("bot"));
        if (bot == null) {
            Result.err("没有此bot信息!", response);
            return;
        }
        Friend friend = bot.getFriend(entries.getLong("friend"));
        if (friend == null) {
            Result.err("没有该好友信息!", response);
            return;
        }
        UserInfo userInfo = new UserInfo(friend.getId(), friend.getNick(), friend.getAvatarUrl());
        Result.ok(userInfo, response);
    }


    /**
     * 检查接口是否符合规范以及必要参数是否填写
     *
     * @param request  请求对象
     * @param response 返回对象
     * @param params   参数
     * @return true 不符合规范
     */
    private static boolean isNotNeat(HttpServerRequest request, HttpServerResponse response, String... params) {
        // The path and method are logged before any check. The body is logged only once the method
        // passes.
        URI uri = request.getURI();
        String method = request.getMethod();

        HuYanBoot.log.info(String.format("请求路径:%s", uri.toString()));
        HuYanBoot.log.info(String.format("请求方式:%s", method));

        // This is an exact, case-sensitive match. Anything else, such as GET, gets an error reply,
        // and the caller stops.
        if (!method.equals("POST")) {
            Result.err("请使用 POST 方式请求!", response);
            return true;
        }

        JSONObject requestJson = new JSONObject(request.getBody());
        HuYanBoot.log.info(String.format("请求参数:%s", requestJson));
        // Keys are checked in the given order, and only the first one the body leaves null or out
        // is reported. For example, {"bot":1} sent to the group path names group in the error.
        for (String param : params) {
            if (requestJson.isNull(param)) {
                Result.err(String.format("请输入参数 %s !", param), response);
                return true;
            }
        }
        return false;
    }
}
