/*
 * Builds the recharge screen from GameState.payInfoMap, first fetching it through ApiClient when
 * it is empty, and closing with a toast if that fetch fails. showCountry() picks one country's
 * price list and files each enabled price into a normal or prop group keyed by a product id
 * prefix. showTab() then draws the current tab, either as one row per product or as a channel list
 * whose selection filters the products. The public fields and methods such as
 * onPayChannelSelected(), showPayChannels() and onClickToPay() are open to other classes; the
 * locale dialog changes countryCode and reruns showCountry().
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.base.adapter.ChannelAdapter;
import com.lannorio.sdk.base.adapter.LocaleAdapter;
import com.lannorio.sdk.base.adapter.NormalPayAdapter;
import com.lannorio.sdk.base.adapter.PayWayAdapter;
import com.lannorio.sdk.base.adapter.PropPayAdapter;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.PayInfoList;
import com.lannorio.sdk.base.entity.PayWays;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 充值中心：普通商品和道具两个分页。charge_display_type为"0"时先选商品再选支付渠道，
 * 否则先选支付渠道再选商品。选定后打开订单页
 */
public class OasisSdkPayActivity extends OasisSdkBaseActivity {

    /**
     * showTab() resets the position of the current tab to 0 each time it rebuilds the channel
     * list: selectedPackagePosition on the prop tab, selectedChannelPosition on the normal tab.
     */
    public int selectedChannelPosition = 0;
    public int selectedPackagePosition = 0;
    //key = price_product_id的前三段，value = 该商品各支付渠道的价格
    public Map<String, List<PayInfoDetail>> normalChannelGroups = new LinkedHashMap<>();
    /**
     * Prices whose package_type is set go here, the rest to normalChannelGroups; LinkedHashMap
     * keeps groups in the order first met, which is the row order of the products.
     */
    public Map<String, List<PayInfoDetail>> propChannelGroups = new LinkedHashMap<>();
    /**
     * This class only reads it, in onClickToPay(), which passes it to the order screen.
     */
    public PayInfoDetail selectedPayInfo;
    public int gameCoins = 0;
    public float gameAmount = 0;
    public String gameCurrency = "";
    public String countryCode = "";

    /**
     * Kept across showCountry() calls, so changing the country keeps the open tab; false, the
     * normal tab, at start.
     */
    boolean propTab;
    /**
     * Every country list that has a country code, sorted by sort; also the source of the locale
     * dialog.
     */
    List<PayInfoList> payInfoLists = new ArrayList<>();
    RecyclerView channelList;
    RecyclerView productList;
    RecyclerView payWayList;
    ImageView functionIcon;
    AlertDialog localeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_pay_charge);
        initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, R.drawable.oasisgames_sdk_common_global_selected, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocaleDialog();
            }
        });
        setTitle(R.string.oasisgames_sdk_head_title_charge);
        // Integer.valueOf and Float.valueOf throw on an extra that is not a number; absent or
        // empty extras keep the zero defaults.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("coins"))) {
            gameCoins = Integer.valueOf(getIntent().getStringExtra("coins"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("revenue"))) {
            gameAmount = Float.valueOf(getIntent().getStringExtra("revenue"));
        }
        gameCurrency = getIntent().getStringExtra("currency");
        functionIcon = (ImageView) findViewById(R.id.oasisgames_sdk_common_head_function_icon2);
        findViewById(R.id.oasisgames_sdk_pay_tab_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        findViewById(R.id.oasisgames_sdk_pay_tab_prop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        channelList = createList(R.id.oasisgames_sdk_pay_charge_channels);
        productList = createList(R.id.oasisgames_sdk_pay_charge_products);
        payWayList = createList(R.id.oasisgames_sdk_pay_charge_payways);
        // showCountry() replaces this with the code of the country actually shown.
        countryCode = SdkUtils.getCountry2();

        // Cached prices skip the request.
        if (GameState.payInfoMap != null && GameState.payInfoMap.size() > 0) {
            showCountry();
            return;
        }
        setWaitScreen(true);
        ApiClient.getInstance().getPayInfo(new RequestCallback() {
            @Override
            public void success(Object data, String msg, String code) {
                setWaitScreen(false);
                showCountry();
            }

            @Override
            public void fail(String code, String msg) {
                // Either failure closes the screen after a toast.
                loadFailed();
            }

            @Override
            public void exception(Exception e) {
                loadFailed();
            }
        });
    }

    private RecyclerView createList(int id) {
        RecyclerView list = (RecyclerView) findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        return list;
    }

    private void loadFailed() {
        setWaitScreen(false);
        SdkUtil.showToast(OasisSdkPayActivity.this, getString(R.string.oasisgames_sdk_pay_load_failed));
        finish();
    }

    /**
     * 按当前国家（没有则为"US"，再没有则为第一个）把可用的价格分组，并显示当前分页
     */
    void showCountry() {
        // Rebuilt on each call, so choosing a locale does not duplicate entries.
        payInfoLists.clear();
        PayInfoList current = null;
        PayInfoList global = null;
        for (PayInfoList payInfoList : GameState.payInfoMap.values()) {
            if (payInfoList == null || payInfoList.country_code2 == null) {
                continue;
            }
            payInfoLists.add(payInfoList);
            // Example: with countryCode "DE" and lists only for US and FR, current stays null and
            // US is used; with neither DE nor US, the list with the lowest sort is used after
            // sorting.
            if (payInfoList.country_code2.equals(countryCode)) {
                current = payInfoList;
            } else if ("US".equals(payInfoList.country_code2)) {
                global = payInfoList;
            }
        }
        // No usable country list at all closes the screen.
        if (payInfoLists.isEmpty()) {
            finish();
            return;
        }
        Collections.sort(payInfoLists, new Comparator<PayInfoList>() {
            @Override
            public int compare(PayInfoList a, PayInfoList b) {
                return Integer.compare(a.sort, b.sort);
            }
        });
        if (current == null) {
            current = global != null ? global : payInfoLists.get(0);
        }
        countryCode = current.country_code2;
        // The locale button is shown only when there is another country to switch to.
        functionIcon.setVisibility(payInfoLists.size() > 1 ? View.VISIBLE : View.GONE);

        normalChannelGroups.clear();
        propChannelGroups.clear();
        for (PayWays payWays : current.payWaysMap.values()) {
            // google支付受google充值开关控制，其它支付受第三方充值开关控制
            boolean open = GameState.controlInfo != null && ("mob_google".equals(payWays.payWays)
                    ? GameState.controlInfo.getCharge_game_google_control()
                    : GameState.controlInfo.getCharge_game_third_control());
            // A missing controlInfo counts as both switches off, so no price of any pay way is
            // kept.
            if (!open || payWays.payInfoDetail == null) {
                continue;
            }
            for (List<PayInfoDetail> details : payWays.payInfoDetail.values()) {
                for (PayInfoDetail detail : details) {
                    // Prices without a product id are left out, since they have no group key.
                    if (TextUtils.isEmpty(detail.price_product_id)) {
                        continue;
                    }
                    Map<String, List<PayInfoDetail>> groups = TextUtils.isEmpty(detail.package_type) ? normalChannelGroups : propChannelGroups;
                    // Example: ids "x.y.z.1" and "x.y.z.2" both land in group "x.y.z".
                    String key = getChannelGroupKey(detail.price_product_id);
                    if (!groups.containsKey(key)) {
                        groups.put(key, new ArrayList<PayInfoDetail>());
                    }
                    groups.get(key).add(detail);
                }
            }
        }
        // Redraws whichever tab was open.
        showTab(propTab);
    }

    void showTab(boolean prop) {
        propTab = prop;
        findViewById(R.id.oasisgames_sdk_pay_tab_normal).setSelected(!prop);
        findViewById(R.id.oasisgames_sdk_pay_tab_prop).setSelected(prop);
        // The pay-way list is hidden on every redraw; only showPayChannels() shows it again.
        payWayList.setVisibility(View.GONE);
        Map<String, List<PayInfoDetail>> groups = prop ? propChannelGroups : normalChannelGroups;
        if (GameState.controlInfo != null && "0".equals(GameState.controlInfo.getCharge_display_type())) {
            // 每个商品一行，点击后选择支付渠道
            channelList.setVisibility(View.GONE);
            List<PayInfoDetail> products = new ArrayList<>();
            for (List<PayInfoDetail> group : groups.values()) {
                // Each product row shows the first price of its group, the one met first while
                // grouping.
                products.add(group.get(0));
            }
            showProducts(products);
        } else {
            // 每个支付渠道一行，选中后显示该渠道的商品
            List<PayInfoDetail> channels = new ArrayList<>();
            Set<String> payWays = new HashSet<>();
            for (List<PayInfoDetail> group : groups.values()) {
                for (PayInfoDetail detail : group) {
                    // HashSet.add returns false for a pay_way already seen, so each channel
                    // appears once, as its first price.
                    if (payWays.add(detail.pay_way)) {
                        channels.add(detail);
                    }
                }
            }
            sortPayChannels(channels);
            if (prop) {
                selectedPackagePosition = 0;
            } else {
                selectedChannelPosition = 0;
            }
            channelList.setVisibility(View.VISIBLE);
            channelList.setAdapter(new ChannelAdapter(this, channels));
            // An empty channel list still sets an empty product adapter, clearing the previous
            // products; otherwise the first channel after sorting is preselected.
            if (channels.isEmpty()) {
                showProducts(channels);
            } else {
                onPayChannelSelected(channels.get(0));
            }
        }
    }

    private void showProducts(List<PayInfoDetail> products) {
        if (propTab) {
            productList.setAdapter(new PropPayAdapter(this, products, getResources().getDisplayMetrics().widthPixels, null));
        } else {
            productList.setAdapter(new NormalPayAdapter(this, products));
        }
    }

    /**
     * Collects every price of the current tab with the same pay_way, in group order.
     */
    public void onPayChannelSelected(PayInfoDetail info) {
        List<PayInfoDetail> products = new ArrayList<>();
        for (List<PayInfoDetail> group : (propTab ? propChannelGroups : normalChannelGroups).values()) {
            for (PayInfoDetail detail : group) {
                if (detail.pay_way.equals(info.pay_way)) {
                    products.add(detail);
                }
            }
        }
        showProducts(products);
    }

    public void showPayChannels(List<PayInfoDetail> payDetails) {
        sortPayChannels(payDetails);
        payWayList.setVisibility(View.VISIBLE);
        payWayList.setAdapter(new PayWayAdapter(this, payDetails));
    }

    /**
     * 根据paywaySort对支付渠道排序
     */
    public void sortPayChannels(List<PayInfoDetail> payDetails) {
        // Collections.sort is stable, so channels with equal paywaySort keep their order.
        Collections.sort(payDetails, new Comparator<PayInfoDetail>() {
            @Override
            public int compare(PayInfoDetail a, PayInfoDetail b) {
                return Integer.compare(a.paywaySort, b.paywaySort);
            }
        });
    }

    /**
     * price_product_id 按 "." （没有 "." 时按 "_"）分割后的前三段，同一商品的各档价格共用
     */
    public String getChannelGroupKey(String pricePid) {
        // The separator is "." when the id has any dot, else "_"; the dot is escaped because split
        // takes a regex. Fewer than three parts returns the id itself, e.g. "gem_100" stays
        // "gem_100", while "a_b_c_d" gives "a_b_c".
        String separator = pricePid.contains(".") ? "." : "_";
        String[] parts = pricePid.split(separator.equals(".") ? "\\." : "_");
        if (parts.length < 3) {
            return pricePid;
        }
        return parts[0] + separator + parts[1] + separator + parts[2];
    }

    //打开订单页
    public void onClickToPay(View view) {
        // Public with a View parameter, the signature that a layout onClick attribute needs.
        Intent i = new Intent(this, OasisSdkPayOrder.class);
        i.putExtra("payInfo", selectedPayInfo);
        startActivity(i);
    }

    private void showLocaleDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.oasisgames_sdk_pay_changelocale_dialog, null);
        RecyclerView list = (RecyclerView) layout.findViewById(R.id.oasisgames_sdk_pay_chagelocale_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Lists the same sorted payInfoLists; choosing one sets countryCode and rebuilds both
        // groups and the tab.
        LocaleAdapter localeAdapter = new LocaleAdapter(this, payInfoLists);
        localeAdapter.setListener(new LocaleAdapter.LocaleSelectListener() {
            @Override
            public void onLocaleSelected(String countryCode2, int position) {
                // localeDialog is set by show() below before any item can be tapped.
                localeDialog.dismiss();
                countryCode = countryCode2;
                showCountry();
            }
        });
        list.setAdapter(localeAdapter);
        localeDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.oasisgames_sdk_pay_notice5)
                .setView(layout)
                .show();
    }
}
