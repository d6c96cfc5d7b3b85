/*
 * Plain public-field record of a user's connection; isConnected starts false.
 */
package com.lannorio.sdk.base.entity;

public class UserConnectedInfo {
    public boolean isConnected = false;
    public String nickname;
    public String username;
    public String platform;
}
