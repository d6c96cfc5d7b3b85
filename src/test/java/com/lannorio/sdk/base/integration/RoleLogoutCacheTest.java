/*
 * Checks how a played role becomes an endplay event. setRoleInfo keeps a record of the current
 * role in the role_logout_cache value, a JSON array. A pause keeps that record. A resume after a
 * long absence reports the role from the record's times and empties the cache. Setting a second
 * role reports the first and keeps only the new one. Reports are read back as the newest endplay
 * row in mdata_events.
 */
package com.lannorio.sdk.base.integration;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformTest;
import com.lannorio.sdk.RoleInfo;
import com.lannorio.sdk.base.entity.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoleLogoutCacheTest {

    static RoleInfo role(String roleId) {
        RoleInfo role = new RoleInfo();
        role.serverId = "s1";
        role.roleId = roleId;
        // The quotes in the name check that the value survives storage and the report unchanged.
        role.roleName = "Hero \"1\"";
        role.level = "10";
        role.vipLevel = "2";
        return role;
    }

    static JSONObject endplay() throws Exception {
        // Rows are ordered newest first by eventid; the method returns null when no endplay has
        // been stored.
        String[] row = OASISPlatformTest.row("mdata_events", new String[]{"eventcontent"}, "eventname=?", "endplay", "eventid desc");
        return row == null ? null : new JSONObject(row[0]);
    }

    @Test
    public void aRoleAwayForFiveMinutesIsReportedAsEndplay() throws Exception {
        Activity activity = OASISPlatformTest.startSdk();
        // The cache is a stored value that outlives a test, so each test starts with it empty.
        SdkUtil.putValue("role_logout_cache", "");
        GameState.currentUser = new UserInfo();
        GameState.currentUser.uid = "200001";
        OASISPlatform.setRoleInfo(role("r1"));
        // the role is still played: the record stays and no report is made
        OASISPlatform.trackOnPause(activity);
        // The cache is kept as a JSON array serialised to a string.
        JSONArray cache = new JSONArray((String) SdkUtil.getValue("role_logout_cache", ""));
        assertEquals(1, cache.length());
        JSONObject record = cache.getJSONObject(0);
        assertEquals("r1", record.getString("role_id"));

        // the game comes back after six minutes away, having played four
        long left = System.currentTimeMillis() - 6 * 60 * 1000;
        // The role was last seen six minutes ago, after four minutes of play.
        record.put("last_time", left);
        record.put("create_time", left - 4 * 60 * 1000);
        SdkUtil.putValue("role_logout_cache", cache.toString());
        OASISPlatform.trackOnResume(activity);

        assertEquals("[]", SdkUtil.getValue("role_logout_cache", ""));
        JSONObject report = endplay();
        assertEquals("200001", report.getString("uuid"));
        assertEquals("s1", report.getString("server_id"));
        // online_time is the gap between create_time and last_time in seconds: 4 × 60 = 240.
        assertEquals("240", report.getJSONObject("params").getString("online_time"));
        assertEquals("Hero \"1\"", report.getJSONObject("status").getString("!rolename"));
        // currentUser is static; clearing it keeps this user out of later tests.
        GameState.currentUser = null;
    }

    @Test
    public void switchingRoleReportsThePreviousOne() throws Exception {
        OASISPlatformTest.startSdk();
        SdkUtil.putValue("role_logout_cache", "");
        GameState.currentUser = new UserInfo();
        GameState.currentUser.uid = "200002";
        OASISPlatform.setRoleInfo(role("r1"));
        OASISPlatform.setRoleInfo(role("r2"));

        JSONArray cache = new JSONArray((String) SdkUtil.getValue("role_logout_cache", ""));
        assertEquals(1, cache.length());
        assertEquals("r2", cache.getJSONObject(0).getString("role_id"));
        // The report for the replaced role r1 names it under !roleid in status.
        assertEquals("r1", endplay().getJSONObject("status").getString("!roleid"));
        GameState.currentUser = null;
    }
}
