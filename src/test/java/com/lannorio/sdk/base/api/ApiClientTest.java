package com.lannorio.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.Cursor;

import com.android.a.a.a;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkGlobals;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.lannorio.sdk.base.task.EventReporter;
import com.lannorio.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private GameServer server;

    /** Keeps the one answer of a call. */
    public static class Answer implements a {
        public String outcome;
        public Object result;
        public String code;

        @Override
        public void success(Object result, String s1, String s2) {
            this.result = result;
            outcome = "success";
        }

        @Override
        public void fail(String code, String msg) {
            this.code = code;
            outcome = "fail";
        }

        @Override
        public void exception(Exception e) {
            outcome = "exception " + e;
        }

        public Answer await() throws InterruptedException {
            for (int i = 0; i < 1000 && outcome == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() {
        OASISPlatform.init(Robolectric.buildActivity(Activity.class).setup().get(), false, null);
        server = GameServer.start();
        GlobalConfig.getInstance().apiUrl = server.url();
        GameState.currentUser = null;
        GameState.pendingUser = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serverErrorCodesReachFailAndTheLoginUser() throws Exception {
        Answer login = new Answer();
        ApiClient.getInstance().login(2, "oas", "nobody@example.com", "secret1", "nobody@example.com", "", login);
        assertEquals("fail -4", login.await().outcome + " " + login.code);
        assertEquals("-4", GameState.currentUser.error);

        Answer register = new Answer();
        ApiClient.getInstance().register("player@example.com", "secret1", register);
        assertEquals("success", register.await().outcome);
        Answer modify = new Answer();
        ApiClient.getInstance().modifyPassword("secret1", "secret2", "secret3", modify);
        assertEquals("fail -34", modify.await().outcome + " " + modify.code);
    }

    @Test
    public void validateTokenAnswersThroughOasisCallback() throws Exception {
        Answer guest = new Answer();
        ApiClient.getInstance().login(1, "auto", "", "", "", "", guest);
        UserInfo user = (UserInfo) guest.await().result;
        final List<String> answers = new ArrayList<String>();
        OasisCallback callback = new OasisCallback() {
            @Override
            public void success(Object obj) {
                answers.add("success " + obj);
            }

            @Override
            public void error(String msg) {
                answers.add("error " + msg);
            }
        };
        SdkUtils.validateToken(user.token, user.uid, callback);
        for (int i = 0; i < 1000 && answers.size() < 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        SdkUtils.validateToken("not-a-token", user.uid, callback);
        for (int i = 0; i < 1000 && answers.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("success " + user.uid, "error token not valid"), answers);
    }

    @Test
    public void queuedEventsReachTheServerAndLeaveTheQueue() throws Exception {
        EventReporter.report("sdk_upload_test", Collections.singletonMap("level", "3"), null);
        EventReporter.report();
        for (int i = 0; i < 1000 && queued("sdk_upload_test") > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(0, queued("sdk_upload_test"));
        JSONObject event = server.events().get(server.events().size() - 1);
        assertEquals("sdk_upload_test", event.getString("event"));
        assertEquals("3", new JSONObject(event.getString("content")).getJSONObject("params").getString("level"));
    }

    private static int queued(String name) {
        Cursor cursor = SdkGlobals.getDbHelper().queryFull("mdata_events", new String[]{"eventid"}, "eventname=?",
                new String[]{name}, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void bindConflictHandsTheOtherUserToRebind() throws Exception {
        UserInfo first = signUpAndBind("first@example.com");
        assertNull(GameState.pendingUser);
        assertEquals("email", GameState.currentUser.connectedInfoList.get(1).platform);

        signUpAndBind("second@example.com");
        assertEquals("-8", GameState.pendingUser.error);
        assertEquals(first.uid, GameState.pendingUser.uid);

        Answer rebind = new Answer();
        ApiClient.getInstance().rebindAccount(2, "email", "shared@example.com", "", "", GameState.pendingUser.uid,
                GameState.pendingUser.token, rebind);
        assertEquals("success", rebind.await().outcome);
        assertEquals(first.uid, GameState.currentUser.uid);
        assertEquals("ok", GameState.currentUser.status);
        assertNull(GameState.pendingUser);
    }

    /** Registers an account and binds the shared email to it; the bind answers success either way. */
    private UserInfo signUpAndBind(String username) throws Exception {
        Answer register = new Answer();
        ApiClient.getInstance().register(username, "secret1", register);
        register.await();
        Answer code = new Answer();
        ApiClient.getInstance().sendVerifyCode(0, "", "shared@example.com", "email", code);
        code.await();
        Answer bind = new Answer();
        ApiClient.getInstance().bindEmail("shared@example.com", server.verifyCode("shared@example.com"), bind);
        assertEquals("success", bind.await().outcome);
        return (UserInfo) register.result;
    }
}
