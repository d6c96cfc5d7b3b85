/*
 * Follows the game-facing purchase flow: OASISPlatform.purchase starts
 * OasisSdkPayGameShopActivity, a tapped pay way starts OasisSdkPayOrder, and the order's billing
 * screen result is handed back to it. The PayGame rule records every call the SDK makes back into
 * the game in game.calls, so tests assert the exact sequence, such as getExtendValue followed by
 * paymentCallback with a code. Other tests cover a second purchase on an open shop, back while pay
 * info loads, and sorting of many countries that share sort values. They also cover the billing
 * screens, the German web pay page and the sandbox shop.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.lannorio.sdk.CurrencyCode;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.base.entity.PayInfoList;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkPayGameShopActivityTest {
    @Rule
    public final PayGame game = new PayGame();

    /** The game buys the product; returns the shop once its pay-way list shows. */
    private OasisSdkPayGameShopActivity openShop(String productId) {
        // Price and amount are zero with JPY as the currency; LoginSupport.next then takes the
        // shop activity this call started.
        OASISPlatform.purchase(game.host, productId, 0.0, 0, CurrencyCode.JPY);
        OasisSdkPayGameShopActivity shop = LoginSupport.next(OasisSdkPayGameShopActivity.class);
        RecyclerView channels = shop.findViewById(R.id.oasisgames_sdk_pay_channel_list);
        // Pay ways load asynchronously, and the channel list gets its adapter only once they have
        // arrived.
        PayGame.waitFor(() -> channels.getAdapter() != null);
        return shop;
    }

    @Test
    public void purchaseGoesFromTheShopThroughTheOrderToAnUnpaidResult() {
        OasisSdkPayGameShopActivity shop = openShop("oas.mdszgja.55.102453");
        RecyclerView channels = shop.findViewById(R.id.oasisgames_sdk_pay_channel_list);
        // Two pay ways are offered for this product in the starting country.
        assertEquals(2, channels.getAdapter().getItemCount());

        // Tapping a pay way by its label finishes the shop and starts the order.
        PayGame.tap(channels, "mob_google");
        assertTrue(shop.isFinishing());
        OasisSdkPayOrder order = LoginSupport.next(OasisSdkPayOrder.class);
        // The billing screen the order started is built and its result handed back to the order;
        // the unpaid result must yield paymentCallback 1.
        PayGame.handBack(order, PayGame.billing(order, GooglePlayBillingActivity.class));

        // getExtendValue gets the pay way and the product id without its last dot-separated part,
        // and no other call comes before the callback.
        assertEquals(Arrays.asList("getExtendValue mob_google oas.mdszgja.55", "paymentCallback 1"), game.calls);
        assertTrue(order.isFinishing());
    }

    @Test
    public void aNewPurchaseOnTheOpenShopShowsTheNewProduct() {
        OasisSdkPayGameShopActivity shop = openShop("oas.mdszgja.55.102453");
        // The second purchase starts the shop again, and its intent is delivered to the open shop
        // through onNewIntent.
        OASISPlatform.purchase(game.host, "oas.mdszgja.110.102454", 0.0, 0, CurrencyCode.JPY);
        shop.onNewIntent(LoginSupport.started(OasisSdkPayGameShopActivity.class));
        // Idling the main looper runs any refresh posted by onNewIntent before the header is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView header = shop.findViewById(R.id.oasisgames_sdk_pay_channel_list_description);
        // The header must show the new product's value, 110, and not the first product's.
        assertEquals("110", header.getText().toString());
    }

    @Test
    public void backWhilePayInfoLoadsReportsOnlyTheCancel() {
        OASISPlatform.purchase(game.host, "mcard.mdszgja.275.102488", 0.0, 0, CurrencyCode.JPY);
        // Only create() runs, so the shop is still loading its pay info when back is pressed.
        OasisSdkPayGameShopActivity shop = Robolectric.buildActivity(OasisSdkPayGameShopActivity.class,
                LoginSupport.started(OasisSdkPayGameShopActivity.class)).create().get();
        shop.onBackPressed();
        // Waiting for the pay info and idling the looper lets any late callback run; the cancel,
        // code 4, must still be the only call.
        PayGame.waitFor(() -> GameState.payInfoMap != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("paymentCallback 4"), game.calls);
    }

    @Test
    public void manyCountriesSharingSortValuesAreSorted() {
        // Loads the pay info, so GameState.payInfoMap holds a US entry whose pay ways every
        // made-up country reuses.
        game.detail("mob_google", "oas.mdszgja.55.102453");
        PayInfoList us = GameState.payInfoMap.get("US");
        GameState.payInfoMap = new HashMap<>();
        // Codes run AA to AZ then BA to BF, and sort values repeat 0, 1, 2, so 11 countries have
        // sort 0, 11 have sort 1 and 10 have sort 2.
        for (int i = 0; i < 32; i++) {
            PayInfoList country = new PayInfoList();
            country.country_code2 = "" + (char) ('A' + i / 26) + (char) ('A' + i % 26);
            country.sort = i % 3;
            country.payWaysMap = us.payWaysMap;
            GameState.payInfoMap.put(country.country_code2, country);
        }
        OasisSdkPayGameShopActivity shop = openShop("oas.mdszgja.55.102453");
        assertEquals(32, shop.payInfoLists.size());
        // Sorted by ascending sort value, index 31, the last of 32, must be one of the countries
        // with sort 2.
        assertEquals(2, shop.payInfoLists.get(31).sort);
    }

    @Test
    public void eachBillingScreenEndsUnpaidAndTheGameHearsIt() {
        // Registers a package with this name with the package manager before the mob_samsung order
        // is built.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.sec.android.app.samsungapps";
        shadowOf(game.host.getPackageManager()).installPackage(store);
        // PayGame.order starts an order straight from a pay info detail, without the shop.
        OasisSdkPayOrder samsung = PayGame.order(game.detail("mob_samsung", "oas.mdszgja.110.102454"));
        PayGame.handBack(samsung, PayGame.billing(samsung, SamsungBillingActivity.class));
        assertEquals("paymentCallback 1", game.last());

        OasisSdkPayOrder google = PayGame.order(game.detail("mob_google", "oas.mdszgja.110.102454"));
        PayGame.handBack(google, PayGame.billing(google, GooglePlayBillingActivity.class));
        assertEquals("paymentCallback 1", game.last());
    }

    @Test
    public void theShopsOtherPayWayInGermanyOpensThePayPageAndBackCancels() {
        OasisSdkPayGameShopActivity shop = openShop("oas.mdszgja.275.102455");
        RecyclerView channels = shop.findViewById(R.id.oasisgames_sdk_pay_channel_list);
        // Switching to DE reloads the pay ways, three of them there, including mob_web.
        shop.switchCountry("DE");
        PayGame.waitFor(() -> channels.getAdapter().getItemCount() == 3);
        PayGame.tap(channels, "mob_web");
        OasisSdkPayOrder order = LoginSupport.next(OasisSdkPayOrder.class);
        // For mob_web the order opens OasisSdkPayCommonActivity, whose first content child is a
        // WebView.
        OasisSdkPayCommonActivity page = PayGame.billing(order, OasisSdkPayCommonActivity.class);
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The pay page URL must carry an order id beginning with OAS.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/payPage?oas_order_id=OAS"));
        page.onBackPressed();
        // Back on the page, handed back to the order, must end with paymentCallback 2.
        PayGame.handBack(order, page);
        assertEquals(Arrays.asList("getExtendValue mob_web oas.mdszgja.275", "paymentCallback 2"), game.calls);
    }

    @Test
    public void sandboxShopShowsTheProductAndReportsTheServersAnswer() {
        // In the sandbox environment the purchase starts OasisSdkSandboxPayShopActivity instead of
        // the normal shop.
        SdkUtil.setEnvironment("sandbox");
        OASISPlatform.purchase(game.host, "oas.mdszgja.55.102453", 0.0, 0, CurrencyCode.JPY);
        OasisSdkSandboxPayShopActivity shop = LoginSupport.next(OasisSdkSandboxPayShopActivity.class);
        PayGame.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog must name the product id.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Product_id: oas.mdszgja.55.102453"));

        // Confirming ends the shop once the server answers; the game gets paymentCallback 0 and
        // the toast starts with the error code -10203.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PayGame.waitFor(shop::isFinishing);
        assertEquals(Arrays.asList("getExtendValue mob_google oas.mdszgja.55", "paymentCallback 0"), game.calls);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("-10203"));
    }
}
