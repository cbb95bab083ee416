/*
 * Holds one group's number, name and avatar address as fixed values, plus a member list that
 * starts empty and is filled by callers through getUsers.
 */
package cn.welsara.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 群信息
 */
public class GroupInfo {

    /**
     * 群号
     */
    private final long id;
    /**
     * 群名
     */
    private final String name;
    /**
     * 群头像地址
     */
    private final String avatarUrl;
    /**
     * 群成员
     */
    private final List<UserInfo> users = new ArrayList<>();

    public GroupInfo(long id, String name, String avatarUrl) {
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Returns the live list, not a copy, so members added through it become part of this group.
     */
    public List<UserInfo> getUsers() {
        return users;
    }
}
