/*
 * Drives ApiClient and SdkUtils against a local GameServer and checks what reaches the answer
 * objects, GameState and the server. Each test starts with a new server and a platform initialised
 * on a Robolectric activity. apiUrl points at that server, and both static users are cleared. The
 * calls are asynchronous, so every step waits on its Answer, or polls through
 * LoginSupport.waitFor, before it asserts. The tests cover server error codes, token checks
 * through an OasisCallback, the sending of queued events, and the bind conflict that hands another
 * account to rebindAccount.
 */
package com.lannorio.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformTest;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.activity.LoginSupport;
import com.lannorio.sdk.activity.LoginSupport.Answer;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * A new server is started for each test and stopped in tearDown, so no accounts, codes or
     * events carry over between tests.
     */
    private GameServer server;

    @Before
    public void setUp() {
        OASISPlatform.init(Robolectric.buildActivity(Activity.class).setup().get(), false, null);
        server = GameServer.start();
        // Every ApiClient request in a test goes to this URL, so it is taken from the server just
        // started.
        GlobalConfig.getInstance().apiUrl = server.url();
        // GameState holds both users in static fields that outlive a test; clearing them keeps one
        // test's login or pending rebind out of the next.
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
        // No such account exists on a new server, so the login answers through fail with the
        // server's code -4. The next assertion shows the failed login still leaves a currentUser
        // carrying that code.
        ApiClient.getInstance().login(2, "oas", "nobody@example.com", "secret1", "nobody@example.com", "", login);
        assertEquals("fail -4", login.await().text);
        assertEquals("-4", GameState.currentUser.error);

        Answer register = new Answer();
        ApiClient.getInstance().register("player@example.com", "secret1", register);
        assertEquals("success", register.await().text);
        Answer modify = new Answer();
        ApiClient.getInstance().modifyPassword("secret1", "secret2", "secret3", modify);
        assertEquals("fail -34", modify.await().text);
    }

    @Test
    public void validateTokenAnswersThroughOasisCallback() throws Exception {
        Answer guest = new Answer();
        // A guest login supplies a real token and uid for the two checks below.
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
        // The second check waits until the first has answered, so the list order matches the
        // assertion: the valid token yields success with the uid, and the bad one yields the
        // server's message.
        LoginSupport.waitFor(() -> answers.size() >= 1);
        SdkUtils.validateToken("not-a-token", user.uid, callback);
        LoginSupport.waitFor(() -> answers.size() >= 2);
        assertEquals(Arrays.asList("success " + user.uid, "error token not valid"), answers);
    }

    @Test
    public void queuedEventsReachTheServerAndLeaveTheQueue() throws Exception {
        EventReporter.report("sdk_upload_test", Collections.singletonMap("level", "3"), null);
        // The queued event is sent only by this call; the wait below ends once its row has left
        // mdata_events.
        EventReporter.report();
        LoginSupport.waitFor(() -> queued("sdk_upload_test") == 0);
        assertEquals(0, queued("sdk_upload_test"));
        // This is the newest event the server received. Its content field is a JSON string whose
        // params hold the map passed to report.
        JSONObject event = server.events().get(server.events().size() - 1);
        assertEquals("sdk_upload_test", event.getString("event"));
        assertEquals("3", new JSONObject(event.getString("content")).getJSONObject("params").getString("level"));
    }

    /** 1 while an event of that name is queued, 0 once none is. */
    private static int queued(String name) {
        // row returns null when no row matches the name.
        return OASISPlatformTest.row("mdata_events", new String[]{"eventid"}, "eventname=?", name, null) == null ? 0 : 1;
    }

    @Test
    public void bindConflictHandsTheOtherUserToRebind() throws Exception {
        UserInfo first = signUpAndBind("first@example.com");
        assertNull(GameState.pendingUser);
        // Index 1 of connectedInfoList is the email bound just now.
        assertEquals("email", GameState.currentUser.connectedInfoList.get(1).platform);

        // The shared email is already bound to the first account. The bind still answers success
        // but leaves the first account in pendingUser with error -8.
        signUpAndBind("second@example.com");
        assertEquals("-8", GameState.pendingUser.error);
        assertEquals(first.uid, GameState.pendingUser.uid);

        Answer rebind = new Answer();
        // Rebinding with the pending user's uid and token switches currentUser to the first
        // account and clears pendingUser.
        ApiClient.getInstance().rebindAccount(2, "email", "shared@example.com", "", "", GameState.pendingUser.uid,
                GameState.pendingUser.token, rebind);
        assertEquals("success", rebind.await().text);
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
        // The code is read back from the server for bindEmail, so it must be requested first.
        ApiClient.getInstance().sendVerifyCode(0, "", "shared@example.com", "email", code);
        code.await();
        Answer bind = new Answer();
        ApiClient.getInstance().bindEmail("shared@example.com", server.verifyCode("shared@example.com"), bind);
        assertEquals("success", bind.await().text);
        // register.result holds the new account's UserInfo once register.await() has returned.
        return (UserInfo) register.result;
    }
}
