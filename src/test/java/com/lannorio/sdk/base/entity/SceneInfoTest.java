/*
 * Checks that an activity's time in front becomes a row in the scenes table and an sdk_scene
 * event. trackOnStart opens the row; trackOnStop closes it with the whole seconds elapsed and
 * reports it; a second stop leaves the closed row alone.
 */
package com.lannorio.sdk.base.entity;

import static com.lannorio.sdk.OASISPlatformTest.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformTest;
import com.lannorio.sdk.base.integration.SdkGlobals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneInfoTest {

    @Test
    public void theActivitysTimeInFrontIsAScene() throws Exception {
        Activity activity = OASISPlatformTest.startSdk();
        String scene = activity.getClass().getSimpleName();
        String[] columns = {"startflag", "duration", "reportflag"};

        OASISPlatform.trackOnStart(activity);
        // An open scene has startflag 1, duration -1 and reportflag 0.
        assertEquals("1 -1 0", String.join(" ", row("scenes", columns, "scenename=?", scene, "createtime desc")));

        // started three seconds ago
        ContentValues values = new ContentValues();
        // Using 3500 ms rather than 3000 keeps the expected duration at 3 even if the test runs
        // slowly, since 3.5 s and a little more still count as 3 whole seconds.
        values.put("createtime", System.currentTimeMillis() - 3500);
        // Only this scene's open row is backdated.
        SdkGlobals.getDbHelper().updateWithArgs("scenes", values, "scenename=? and startflag=1", new String[]{scene});
        OASISPlatform.trackOnStop(activity);
        assertEquals("0 3 1", String.join(" ", row("scenes", columns, "scenename=?", scene, "createtime desc")));
        JSONObject params = new JSONObject(row("mdata_events", new String[]{"eventcontent"}, "eventname=?", "sdk_scene", "createtime desc")[0])
                .getJSONObject("params");
        assertEquals(scene, params.getString("scene_id"));
        assertEquals("3", params.getString("duration"));

        // a second stop (OasisSdk's onDestroy) finds no open scene
        OASISPlatform.trackOnStop(activity);
        assertEquals("0 3 1", String.join(" ", row("scenes", columns, "scenename=?", scene, "createtime desc")));
    }
}
