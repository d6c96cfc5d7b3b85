package com.lannorio.sdk.base.entity;

import java.util.ArrayList;
import java.util.List;

/** The recent login accounts the server returns with a login answer. */
public class RecentUserList {
    public List<RecentUser> recentUser = new ArrayList<RecentUser>();
}
