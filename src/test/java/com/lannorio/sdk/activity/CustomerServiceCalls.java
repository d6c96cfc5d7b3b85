package com.lannorio.sdk.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.server.GameServer;

import org.robolectric.Robolectric;


/** The customer-service tests' side: the SDK started against the game server, a signed-in player, waiting for answers. */
public class CustomerServiceCalls {

    /** What a callback was given: "success <result>", "fail <code>" or "exception". */
    public static class Answer implements com.android.a.a.a {
        public String text;
        public Object result;

        @Override
        public void success(Object result, String s1, String s2) {
            this.result = result;
            text = "success " + result;
        }

        @Override
        public void fail(String code, String msg) {
            text = "fail " + code;
        }

        @Override
        public void exception(Exception e) {
            text = "exception";
        }
    }

    /** Starts the SDK on a host activity, points it at the server and registers a new player. */
    public static Activity start(GameServer server, String player) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OASISPlatform.init(host, false, OASISPlatformConstant.Language.EN);
        GlobalConfig.getInstance().apiUrl = server.url();
        GameState.currentUser = null;
        final Answer answer = new Answer();
        ApiClient.getInstance().register(player, "secret12", answer);
        LoginSupport.waitFor(() -> answer.text != null);
        assertTrue(answer.text, answer.text.startsWith("success"));
        return host;
    }

    /** A question of the signed-in player, with one text of theirs; its qid. */
    public static String ask(String text) throws Exception {
        final Answer created = new Answer();
        ApiClient.getInstance().createQuestion("2", created);
        LoginSupport.waitFor(() -> created.text != null);
        final Answer sent = new Answer();
        ApiClient.getInstance().sendQuestionText((String) created.result, text, sent);
        LoginSupport.waitFor(() -> sent.text != null);
        return (String) created.result;
    }
}
