/*
 * Checks how JsonBinder fills entity objects from JSON text. Keys set the matching fields, and
 * strings are converted for int and boolean fields. JSON null and empty strings leave a field
 * unset, and unknown keys are skipped. parseList builds one object per array entry.
 */
package com.lannorio.sdk.base.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannorio.sdk.base.entity.ControlInfo;
import com.lannorio.sdk.base.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonBinderTest {

    @Test
    public void loginAnswerFillsTheUserThroughItsAndItsBaseSetters() throws Exception {
        UserInfo user = new UserInfo();
        // loginType arrives as the number 2, while type and tiplogin arrive as the string "1" and
        // become the int 1 and true. The key unknown matches no field and raises no error.
        JsonBinder.getInstance().fillObject("{\"status\":\"ok\",\"uid\":\"200001\",\"token\":\"t1\","
                + "\"platform\":\"oas\",\"loginType\":2,\"type\":\"1\",\"tiplogin\":\"1\",\"error\":null,"
                + "\"oasnickname\":\"\",\"unknown\":\"x\"}", user);
        assertEquals("ok", user.status);
        assertEquals("200001", user.getUid());
        assertEquals("t1", user.getToken());
        assertEquals(2, user.loginType);
        assertEquals(1, user.type);
        assertTrue(user.getTiplogin());
        // JSON null and "" leave the field unset
        assertNull(user.error);
        assertNull(user.oasnickname);
    }

    @Test
    public void listEntriesLeaveJsonNullFieldsUnset() throws Exception {
        // The UserInfo passed in sets the element type; get(0) is the object built from the first
        // array entry.
        UserInfo user = (UserInfo) JsonBinder.getInstance().parseList("[{\"uid\":\"200001\",\"error\":null}]", new UserInfo()).get(0);
        assertEquals("200001", user.getUid());
        assertNull(user.error);
    }

    @Test
    public void controlSwitchesTakeTheServersStrings() throws Exception {
        ControlInfo control = new ControlInfo();
        JsonBinder.getInstance().fillObject("{\"charge_game_google_control\":\"0\","
                + "\"userinfo_onoff_control\":\"1\",\"charge_display_type\":\"1\"}", control);
        assertEquals(false, control.getCharge_game_google_control());
        // charge_game_third_control is absent from the JSON, so this true is its default.
        assertEquals(true, control.getCharge_game_third_control());
        assertEquals(true, control.getUserinfo_onoff_control());
        // The display type stays a string rather than being converted.
        assertEquals("1", control.getCharge_display_type());
    }
}
