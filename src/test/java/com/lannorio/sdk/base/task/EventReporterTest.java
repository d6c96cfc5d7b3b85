/*
 * Checks that events logged through OASISPlatform.logEvent and SdkUtils.logLevelUp are stored as
 * rows in mdata_events. Each row holds its params in the JSON content and has the eventtype column
 * set.
 */
package com.lannorio.sdk.base.task;

import static org.junit.Assert.assertEquals;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformTest;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    /**
     * Returns the newest matching row's content as JSON and writes its eventtype into type[0], so
     * one call yields both values.
     */
    static JSONObject lastEvent(String name, int[] type) throws Exception {
        String[] row = OASISPlatformTest.row("mdata_events", new String[]{"eventcontent", "eventtype"}, "eventname=?", name, "eventid desc");
        type[0] = Integer.parseInt(row[1]);
        return new JSONObject(row[0]);
    }

    @Test
    public void eventsLandInMdataEventsWithTheirParameters() throws Exception {
        OASISPlatformTest.startSdk();
        int[] type = new int[1];

        OASISPlatform.logEvent("startg", null, 0);
        // Null params are stored as an empty params object.
        assertEquals(0, lastEvent("startg", type).getJSONObject("params").length());
        assertEquals(0, type[0]);

        // logLevelUp runs with a blank user in place; the user is cleared afterwards because
        // currentUser is static.
        GameState.currentUser = new UserInfo();
        SdkUtils.logLevelUp("4", "5", "1");
        JSONObject params = lastEvent("levelup", type).getJSONObject("params");
        assertEquals("4", params.getString("old_level"));
        assertEquals("5", params.getString("level"));
        assertEquals("1", params.getString("vip_level"));
        // The levelup row carries eventtype 16.
        assertEquals(16, type[0]);
        GameState.currentUser = null;
    }
}
