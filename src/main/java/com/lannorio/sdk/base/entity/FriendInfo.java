/*
 * One friend entry of an FBPageInfo page, serializable like its page.
 */
package com.lannorio.sdk.base.entity;

import java.io.Serializable;

public class FriendInfo implements Serializable {
    public String id;
    public String name;
    public String picture;
}
