package com.lannorio.sdk.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.ControlInfo;
import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.server.GameServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game's side for the pay tests: a guest signed in on the game-server stand-in, and each pay
 * result and extend-value request the SDK sends to the game, as "name args".
 */
public class PayGame extends ExternalResource implements OASISPlatformInterface {
    public final List<String> calls = new ArrayList<>();
    public final GameServer server = GameServer.start();
    public final Activity host = LoginSupport.start(server.url());
    public String extendError;

    public PayGame() {
        GameState.payInfoMap = null;
        GameState.controlInfo = new ControlInfo();
        GameState.paymentInterface = null;
        OASISPlatform.setOASISPlatformInterfaceImpl(this);
        call((cb) -> ApiClient.getInstance().login(1, "auto", "", "", "", "", cb));
        GameState.currentUser.serverID = "1";
        GameState.currentUser.roleID = "r1";
    }

    public interface Call {
        void send(RequestCallback callback);
    }

    /** Sends one server call and waits for its answer. */
    public static void call(Call call) {
        LoginSupport.Answer answer = new LoginSupport.Answer();
        call.send(answer);
        waitFor(() -> answer.text != null);
    }

    /** Runs the main looper, moving its clock on 200 ms each time done does not hold yet. */
    public static void waitFor(BooleanSupplier done) {
        LoginSupport.waitFor(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return false;
        });
    }

    /** The detail of the stand-in's pay info for US, that pay way and that product. */
    public PayInfoDetail detail(String payWay, String productId) {
        if (GameState.payInfoMap == null) {
            call((cb) -> ApiClient.getInstance().getPayInfo(cb));
        }
        for (List<PayInfoDetail> group : GameState.payInfoMap.get("US").payWaysMap.get(payWay).payInfoDetail.values()) {
            for (PayInfoDetail detail : group) {
                if (detail.price_product_id.equals(productId)) {
                    return detail;
                }
            }
        }
        throw new AssertionError(productId);
    }

    /** The order screen for detail, built and shown. */
    public static OasisSdkPayOrder order(PayInfoDetail detail) {
        return Robolectric.buildActivity(OasisSdkPayOrder.class, intent(OasisSdkPayOrder.class).putExtra("payInfo", detail)).setup().get();
    }

    /** Waits for the order screen to open its billing screen, and builds that. */
    public static <T extends Activity> T billing(OasisSdkPayOrder order, Class<T> type) {
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        return LoginSupport.next(type);
    }

    /** Waits for the billing screen to end, and hands its result to the order screen. */
    public static void handBack(OasisSdkPayOrder order, Activity billing) {
        waitFor(billing::isFinishing);
        shadowOf(order).receiveResult(billing.getIntent(), shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
    }

    /** The first of the views under root that shows text. */
    public static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        LoginSupport.layOut(root);
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        return found.get(0);
    }

    /** Taps the row that shows text. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Row i of a list, once laid out. */
    public static View row(RecyclerView list, int i) {
        LoginSupport.layOut(list);
        return list.getChildAt(i);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String last() {
        return calls.get(calls.size() - 1);
    }

    public static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Override
    public void paymentCallback(String purchaseResult, int code, String message) {
        calls.add("paymentCallback " + code);
    }

    @Override
    public void getExtendValue(String payWay, String id, String productId, String packageType, OasisCallback listener) {
        calls.add("getExtendValue " + payWay + " " + productId);
        if (extendError != null) {
            listener.error(extendError);
        } else {
            listener.success("ext-1");
        }
    }

    public void quitApplication(int code, String message) {
    }

    public void reloadGame(UserInfo userInfo) {
    }

    public void deviceTokenCallback(String deviceToken) {
    }

    public void shareCallback(String platform, int code, String result, String errorMsg) {
    }

    public void connectCallback(String platform, int code, String entry, UserInfo userInfo, String errorMsg) {
    }

    public void fbFriendsListCallback(int requestCode, int resultCode, FBPageInfo pageInfo) {
    }

    public void fbRequestCallback(int requestCode, int resultCode, String contactId) {
    }

    public void fbShareCallback(int requestCode, int resultCode, String result) {
    }

    public void vkFriendsListCallback(int requestCode, String result, String data, String errorMsg) {
    }
}
