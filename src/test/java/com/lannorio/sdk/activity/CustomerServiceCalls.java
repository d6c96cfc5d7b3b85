package com.lannorio.sdk.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lannorio.sdk.activity.LoginSupport.Answer;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.server.GameServer;


/** The customer-service tests' side: the SDK started against the game server, a signed-in player, waiting for answers. */
public class CustomerServiceCalls {

    /** Starts the SDK on a host activity, points it at the server and registers a new player. */
    public static Activity start(GameServer server, String player) throws Exception {
        Activity host = LoginSupport.start(server.url());
        Answer answer = new Answer();
        ApiClient.getInstance().register(player, "secret12", answer);
        assertTrue(answer.await().text, answer.text.startsWith("success"));
        return host;
    }

    /** A question of the signed-in player, with one text of theirs; its qid. */
    public static String ask(String text) throws Exception {
        Answer created = new Answer();
        ApiClient.getInstance().createQuestion("2", created);
        created.await();
        Answer sent = new Answer();
        ApiClient.getInstance().sendQuestionText((String) created.result, text, sent);
        sent.await();
        return (String) created.result;
    }
}
