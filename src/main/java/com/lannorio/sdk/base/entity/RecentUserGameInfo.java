package com.lannorio.sdk.base.entity;

/** One game role of a recent login account. */
public class RecentUserGameInfo {
    public String serverId;
    public String serverName;
    public String roleName;
    public String level;
}
