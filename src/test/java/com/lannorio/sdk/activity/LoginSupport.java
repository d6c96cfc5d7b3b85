package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** The game's activity, a server that answers what a test sets, and waiting for answers. */
public class LoginSupport {
    /** What the scripted server answers next. */
    public static String answer = "";

    /** What a callback was given: "success" (and its result), "fail <code>" or "exception <e>". */
    public static class Answer implements RequestCallback {
        public String text;
        public Object result;

        @Override
        public void success(Object result, String s1, String s2) {
            this.result = result;
            text = "success";
        }

        @Override
        public void fail(String code, String msg) {
            text = "fail " + code;
        }

        @Override
        public void exception(Exception e) {
            text = "exception " + e;
        }

        public Answer await() {
            waitFor(() -> text != null);
            return this;
        }
    }

    /** Starts the SDK in English on a game activity, pointed at the server url. */
    public static Activity start(String url) {
        GameState.initFlag.set(false);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        OASISPlatform.init(game, false, OASISPlatformConstant.Language.EN);
        SdkUtil.setEnvironment("online");
        GlobalConfig.getInstance().apiUrl = url;
        SocialCalls.install();
        GameState.currentUser = null;
        return game;
    }

    /** A server whose every call gets LoginSupport.answer. */
    public static HttpServer scripted() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            byte[] body = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        return http;
    }

    public static String url(HttpServer http) {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Runs the main looper until done holds (10 s at most), while servers answer on their own threads. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Clicks, then runs what the click posted (dialog buttons and dismissals go through the looper). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays out view on a 1080x1920 screen. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    public static boolean reloaded() {
        return !SocialCalls.calls.isEmpty() && SocialCalls.calls.get(SocialCalls.calls.size() - 1).startsWith("reloadGame");
    }

    /** The intent of the screen started next (by any activity), which must be of that class. */
    public static Intent started(Class<? extends Activity> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(cls.getName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen started next, which must be of that class, now running. */
    public static <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Runs the sign-in screen that caller started for a result, and the stand-in's screen that it started, handing each result back. */
    public static void signIn(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        if (shadowOf(screen).peekNextStartedActivityForResult() != null) {
            signIn(screen);
        }
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
