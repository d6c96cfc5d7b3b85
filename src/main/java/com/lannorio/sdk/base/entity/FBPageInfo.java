package com.lannorio.sdk.base.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of Facebook friends. */
public class FBPageInfo implements Serializable {
    public List<FriendInfo> data = new ArrayList<FriendInfo>();
}
