/*
 * Exercises the charge screen and the pay history screen, both started with intents from the
 * PayGame rule, which also sets up the pay data the tests read. The charge test checks that the
 * default and prop tabs split five products between them and that the country dialog moves
 * countryCode from US to DE. It then checks that a product's first pay way starts OasisSdkPayOrder
 * priced in EUR. The history test places orders through ApiClient and checks paging: ten rows
 * first, two more once the tenth row is drawn, and the short page marked as the last.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.lannorio.sdk.base.adapter.HistoryAdapter;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.PayInfoDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkPayActivityTest {
    @Rule
    public final PayGame game = new PayGame();

    @Test
    public void chargeScreenSwitchesTabsAndCountryAndAProductOpensItsOrder() {
        OasisSdkPayActivity pay = Robolectric.buildActivity(OasisSdkPayActivity.class, PayGame.intent(OasisSdkPayActivity.class)).setup().get();
        RecyclerView products = pay.findViewById(R.id.oasisgames_sdk_pay_charge_products);
        // Products load asynchronously, so the adapter is read only once it is set.
        PayGame.waitFor(() -> products.getAdapter() != null);
        // Count on the default tab; the prop tab's count is read from the same list after its
        // click, and the two must add up to 5.
        int normal = products.getAdapter().getItemCount();
        pay.findViewById(R.id.oasisgames_sdk_pay_tab_prop).performClick();
        assertEquals("every product once, on one of the tabs", 5, normal + products.getAdapter().getItemCount());
        assertEquals("US", pay.countryCode);

        // This head icon opens the country dialog, whose German entry is found by its localized
        // text.
        pay.findViewById(R.id.oasisgames_sdk_common_head_function_icon2).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        PayGame.tap(dialog, RuntimeEnvironment.getApplication().getString(R.string.oasis_sdk_country_de));
        assertEquals("DE", pay.countryCode);

        // Choosing a product shows the pay-way list, which has three entries for DE.
        PayGame.row(products, 0).performClick();
        RecyclerView payWays = pay.findViewById(R.id.oasisgames_sdk_pay_charge_payways);
        assertEquals(View.VISIBLE, payWays.getVisibility());
        assertEquals(3, payWays.getAdapter().getItemCount());
        PayGame.row(payWays, 0).performClick();
        Intent order = LoginSupport.started(OasisSdkPayOrder.class);
        // The order's currency follows the country chosen earlier, EUR after switching to DE.
        assertEquals("EUR", ((PayInfoDetail) order.getSerializableExtra("payInfo")).currency);
    }

    @Test
    public void payHistoryShowsAnEmptyHistoryThenPagesOfOrdersAndMoreOnScroll() {
        OasisSdkPayHistoryActivity empty = history();
        // Before any order exists the adapter is empty and the no-data view is shown.
        assertEquals(0, empty.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.oasisgames_sdk_pay_history_nodata).getVisibility());

        PayInfoDetail detail = game.detail("mob_google", "oas.mdszgja.55.102453");
        for (int i = 0; i < 12; i++) {
            // Twelve orders make one full page of ten and a short second page of two.
            PayGame.call((cb) -> ApiClient.getInstance().placeOrder(detail.id, "", cb));
        }
        ListView list = history().listView;
        assertEquals(10, list.getAdapter().getCount());
        // Drawing row 9, the last of the first page, must start loading the next page, which
        // brings the count to 12.
        list.getAdapter().getView(9, null, list);
        PayGame.waitFor(() -> list.getAdapter().getCount() == 12);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        // Drawing the last row of the short page must not load more, since a page shorter than ten
        // sets lastPage to pages.
        adapter.getView(11, null, list);
        assertEquals("a short page is the last", adapter.pages, adapter.lastPage);
        // Order id OAS100011 must be among the listed rows.
        PayGame.find(list, "OAS100011");
    }

    /**
     * Builds a new history screen and waits until its adapter is set, so callers can read the
     * counts at once.
     */
    private static OasisSdkPayHistoryActivity history() {
        OasisSdkPayHistoryActivity activity = Robolectric.buildActivity(OasisSdkPayHistoryActivity.class,
                PayGame.intent(OasisSdkPayHistoryActivity.class)).setup().get();
        PayGame.waitFor(() -> activity.listView.getAdapter() != null);
        return activity;
    }
}
