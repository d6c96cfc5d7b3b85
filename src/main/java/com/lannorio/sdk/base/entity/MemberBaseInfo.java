package com.lannorio.sdk.base.entity;

import java.util.Arrays;
import java.util.List;

/**
 * An SDK account. The setters take strings, as JsonBinder fills the object from the server's
 * answer.
 */
public class MemberBaseInfo {
    /** Platforms whose accounts are shown by username. */
    private static final List<String> USERNAME_PLATFORMS = Arrays.asList("oas", "email", "mobile", "google", "twitter");
    /** Platforms whose accounts are shown by nickname. */
    private static final List<String> NICKNAME_PLATFORMS = Arrays.asList("facebook", "line", "vk");

    public String uid;
    public String token;
    public String platform;
    public String username;
    public String oasnickname;
    /** 1 guest, 2 SDK account, 3 third party. */
    public int loginType;
    /** 1 for a guest-like account. */
    public int type;

    public static boolean isUseUserNameForPlatform(String platform) {
        return platform != null && USERNAME_PLATFORMS.contains(platform.toLowerCase());
    }

    public static boolean isUseNickNameForPlatform(String platform) {
        return platform != null && NICKNAME_PLATFORMS.contains(platform.toLowerCase());
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setOasnickname(String oasnickname) {
        this.oasnickname = oasnickname;
    }

    public void setLoginType(String loginType) {
        this.loginType = Integer.parseInt(loginType);
    }

    public void setType(String type) {
        this.type = Integer.parseInt(type);
    }
}
