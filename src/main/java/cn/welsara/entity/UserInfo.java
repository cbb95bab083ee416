/*
 * Immutable record of one QQ account (a bot, group member or friend) with number, nickname and
 * avatar address. The online flag is a nullable Boolean, so only bots need to give it.
 */
package cn.welsara.entity;

/**
 * 用户信息(bot, 群成员, 好友)
 */
public class UserInfo {

    /**
     * qq号
     */
    private final long id;
    /**
     * 昵称
     */
    private final String nick;
    /**
     * 头像地址
     */
    private final String avatarUrl;
    /**
     * 是否在线, 仅 bot 有
     */
    private final Boolean online;

    public UserInfo(long id, String nick, String avatarUrl, Boolean online) {
        this.id = id;
        this.nick = nick;
        this.avatarUrl = avatarUrl;
        this.online = online;
    }

    /**
     * Used for members and friends: online is left null, so getOnline gives null rather than
     * false.
     */
    public UserInfo(long id, String nick, String avatarUrl) {
        this(id, nick, avatarUrl, null);
    }

    public long getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Boolean getOnline() {
        return online;
    }
}
