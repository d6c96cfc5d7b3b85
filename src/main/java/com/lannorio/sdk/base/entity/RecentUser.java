/*
 * Holds one recently used login account with its ids, name, area code, platform, login type, time
 * and per-game entries.
 */
package com.lannorio.sdk.base.entity;

import java.util.List;

public class RecentUser {
    public String uid;
    public String username;
    public String areaCode;
    public String platform;
    public int loginType;
    public String time;
    public List<RecentUserGameInfo> list;

    public String third_uid;
    public String oasnickname;
}
