package com.lannorio.sdk.base.entity;

import java.util.List;

/**
 * The logged-in user with the game role the game last set. Filled from the server's JSON by
 * JsonBinder (string setters here and in MemberBaseInfo); the lists are set by the code that
 * reads them.
 */
public class UserInfo extends MemberBaseInfo {
    /** "ok" when the server accepted the request. */
    public String status;
    public String error;
    public String err_msg;
    public String loginuid;
    /** "1" when the account has a password, "0" when it must set one. */
    public String last_change_pwd_time;

    public String serverID;
    public String serverType;
    public String roleID;
    public String gameNickname;
    public String level;
    public String vip_level;

    private boolean tiplogin;
    private boolean tip_perfect_userinfo;
    public boolean bbsIsNewInfo;

    public List<UserConnectedInfo> connectedInfoList;
    public RecentUserList recentUserList;

    public boolean getTiplogin() {
        return tiplogin;
    }

    public boolean getTip_perfect_userinfo() {
        return tip_perfect_userinfo;
    }

    public void setBbsIsNewInfo(boolean bbsIsNewInfo) {
        this.bbsIsNewInfo = bbsIsNewInfo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public void setLoginuid(String loginuid) {
        this.loginuid = loginuid;
    }

    public void setLast_change_pwd_time(String last_change_pwd_time) {
        this.last_change_pwd_time = last_change_pwd_time;
    }

    public void setTiplogin(String tiplogin) {
        this.tiplogin = ControlInfo.isOn(tiplogin);
    }

    public void setTip_perfect_userinfo(String tip_perfect_userinfo) {
        this.tip_perfect_userinfo = ControlInfo.isOn(tip_perfect_userinfo);
    }
}
