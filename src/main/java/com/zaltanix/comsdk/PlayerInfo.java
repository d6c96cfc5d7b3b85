package com.zaltanix.comsdk;

/**
 * The player's role as the game reports it through SdkManager.setUserInfo, in that order.
 */
public class PlayerInfo {
    public String serverId;
    public String serverName;
    public String userName;
    public String roleId;
    public String vip;
    public String money;
    public String userInfoType;
    public String level;
    public String coin;
    public String createTime;
    public String guildId;
    public String guildName;
}
