/*
 * Tests how OasisSdkPayOrder ends: place-order failures, back on the order or on the shop, and a
 * paid billing result whose delivery is never confirmed. Each case checks the toast or dialog the
 * player sees and the last paymentCallback the PayGame rule recorded. Errors report 0, back
 * reports 4, and closing after the delivery checks reports -1.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.lannorio.sdk.base.entity.PayInfoDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkPayOrderTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void placeOrderErrorsShowTheirNoticeAndTellTheGame() {
        PayInfoDetail unknown = game.detail("mob_google", "oas.mdszgja.55.102453");
        // No pay info has this id, so placing the order fails with the 1100001 notice.
        unknown.id = "no-such-pay-info";
        OasisSdkPayOrder order = PayGame.order(unknown);
        PayGame.waitFor(order::isFinishing);
        assertEquals(string(R.string.oasisgames_sdk_pay_place_order_error_1100001), ShadowToast.getTextOfLatestToast());
        assertEquals("paymentCallback 0", game.last());

        // With extendError set, the order must end with paymentCallback 0 and the btn_error1
        // notice, and must start no billing screen.
        game.extendError = "no role";
        OasisSdkPayOrder noExtend = PayGame.order(game.detail("mob_google", "oas.mdszgja.55.102453"));
        PayGame.waitFor(noExtend::isFinishing);
        assertEquals(string(R.string.oasisgames_sdk_pay_btn_error1), ShadowToast.getTextOfLatestToast());
        assertEquals("paymentCallback 0", game.last());
        assertTrue(shadowOf(noExtend).peekNextStartedActivity() == null);
    }

    @Test
    public void backOnTheShopOrTheOrderCancelsWithCode4() {
        OasisSdkPayOrder order = PayGame.order(game.detail("mob_google", "oas.mdszgja.55.102453"));
        // Back delivered through onKeyDown on the order reports 4 at once.
        order.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("paymentCallback 4", game.last());

        // A shop built straight from an intent with inAppProductID, without a purchase call, must
        // also report 4 on back and finish.
        OasisSdkPayGameShopActivity shop = Robolectric.buildActivity(OasisSdkPayGameShopActivity.class,
                PayGame.intent(OasisSdkPayGameShopActivity.class).putExtra("inAppProductID", "oas.mdszgja.55.102453")).setup().get();
        shop.onBackPressed();
        assertEquals("paymentCallback 4", game.last());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void aPaidBillingResultWaitsForTheDeliveryCheckThenAsksToRetryOrClose() {
        OasisSdkPayOrder order = PayGame.order(game.detail("mob_google", "oas.mdszgja.55.102453"));
        Activity billing = PayGame.billing(order, GooglePlayBillingActivity.class);
        // the test stands for a store that was paid: the billing screen's result is -1
        shadowOf(order).receiveResult(billing.getIntent(), Activity.RESULT_OK, null);
        // Only getExtendValue is recorded so far: a paid result makes no paymentCallback while the
        // delivery is unsettled.
        assertEquals(1, game.calls.size());

        // the stand-in never confirms the delivery: 4 checks, 3, 6 and 9 s apart, then the dialog
        PayGame.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "Sure" retries the checks, so a new dialog replaces this one and still no callback is
        // made.
        dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure).performClick();
        PayGame.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals(1, game.calls.size());

        // Cancel on the second dialog reports -1 and finishes the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle).performClick();
        assertEquals(Arrays.asList("getExtendValue mob_google oas.mdszgja.55", "paymentCallback -1"), game.calls);
        assertTrue(order.isFinishing());
    }

    /**
     * Reads a string resource from the application for comparison with toast text.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
