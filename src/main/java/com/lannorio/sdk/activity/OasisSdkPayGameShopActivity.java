/*
 * Shows the payment channels for one in-app product and lets the player switch country. loadData
 * reads the product, amount and currency from the launching intent. It then either redraws from
 * maps it already built, asks ShopHandler to build them from GameState.payInfoMap, or first
 * requests pay info from ApiClient. ShopHandler runs on the main thread and makes the state
 * changes: it keeps each country's pay details whose price id matches the product's prefix, fills
 * payDetailsMap and payInfoListMap, picks a country, and sorts and shows that country's channels.
 * Choosing a channel, or a lone Google channel, opens OasisSdkPayOrder and closes the shop; an
 * empty result reports code 1 and closes it.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.callback.RequestCallback;
import com.bumptech.glide.Glide;
import com.lannorio.sdk.base.adapter.GameChannelAdapter;
import com.lannorio.sdk.base.adapter.LocaleAdapter;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.PayInfoList;
import com.lannorio.sdk.base.entity.PayWays;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;
import com.lannorio.sdk.base.task.EventReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城支付界面
 */
public class OasisSdkPayGameShopActivity extends OasisSdkBaseActivity {

    public static final String TAG = OasisSdkPayGameShopActivity.class.getName();
    /**
     * coins and revenue are parsed from the intent extras in loadData and keep their last values
     * when an extra is missing or empty.
     */
    public int coins = 0;//数量
    public String currency = "";//币种
    public float revenue = 0;//消费金额
    /**
     * Set only by openPayOrder, just before the detail is passed to OasisSdkPayOrder.
     */
    public PayInfoDetail selectedPayDetail = null;//已选择的支付渠道
    /**
     * Starts as the device country; ShopHandler replaces it with "US" or another loaded key when
     * the maps have no entry for it, and switchCountry sets it from the dialog.
     */
    public String countryCode = "";//切换到的国家对应的code
    /**
     * -1 means not yet located; ShopHandler searches for the position only while this is negative,
     * so a position picked in the dialog is kept across redraws.
     */
    public int selectedCountryIndex = -1;//用户选择的国家在列表中的位置
    TextView reloadButton;
    Map<String, List<PayInfoDetail>> payDetailsMap;//key = country_code2, value = List<PayInfoDetail>
    /**
     * Uses the same keys as payDetailsMap, so a country is in both or in neither.
     */
    Map<String, PayInfoList> payInfoListMap;
    /**
     * Sorted copy of payInfoListMap's values, rebuilt on each ALL_DATA_LOAD_COMPLETE_VIEW and
     * shared with the LocaleAdapter, so dialog positions index this same order.
     */
    List<PayInfoList> payInfoLists;
    AlertDialog localeDialog;
    /**
     * Read from the "inAppProductID" extra on every loadData; ShopHandler builds the price-id
     * filter prefix from it.
     */
    String inAppProductId;
    /**
     * True only while the channel list is dragging or settling, so going idle resumes Glide only
     * after an actual pause.
     */
    boolean glidePaused;
    public LocaleAdapter localeAdapter;
    /**
     * 支付渠道列表加载失败提示布局
     */
    private LinearLayout noticeLayout;
    private LinearLayout channelLayout;
    /**
     * A new ShopHandler is made on every loadData; each one holds the activity only weakly.
     */
    ShopHandler handler;//处理消息的 Handler 对象
    private ImageView functionIcon; //地区切换按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_pay_gameshop);
        initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        setTitle(R.string.oasisgames_sdk_head_title_charge);
        functionIcon = (ImageView) findViewById(R.id.oasisgames_sdk_common_head_function_icon2);
        // Starts empty so the locale adapter gets a list even before any data has loaded.
        payInfoLists = new ArrayList<PayInfoList>();
        functionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocaleDialog();
            }
        });
        // Set before loadData so ShopHandler can check the device country against the countries
        // that have channels.
        countryCode = SdkUtils.getCountry2();
        channelLayout = (LinearLayout) findViewById(R.id.oasisgames_sdk_pay_channellist_lv);
        noticeLayout = (LinearLayout) findViewById(R.id.oasisgames_sdk_pay_notice);
        loadData();

        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(findViewById(R.id.oasisgames_sdk_pay_channellist_lv));
        viewList.add(findViewById(R.id.oasisgames_sdk_pay_notice));
        // Both the channel list and the failure notice are fitted, because either one can be the
        // visible view.
        NotchFitManager.fitNotch(this, viewList, mToolbar, NotchScreenType.FULL_SCREEN, null);
    }

    /**
     * A fresh view and adapter are built on every open, so the dialog reflects the current
     * payInfoLists; the dialog is kept so switchCountry can dismiss it.
     */
    private void showLocaleDialog(){
        View layout =createLocaleDialogView();
        localeDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.oasisgames_sdk_pay_notice5)
                .setView(layout)
                .show();
    }

    private View createLocaleDialogView(){

        View layout = LayoutInflater.from(this).inflate(R.layout.oasisgames_sdk_pay_changelocale_dialog, null);
        RecyclerView list = (RecyclerView) layout.findViewById(R.id.oasisgames_sdk_pay_chagelocale_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(mLinearLayoutManager);
        // The adapter shares payInfoLists itself, so the position it reports indexes the same
        // sorted list that ShopHandler searched.
        localeAdapter = new LocaleAdapter(this, payInfoLists);
        localeAdapter.setListener(new LocaleAdapter.LocaleSelectListener() {
            @Override
            public void onLocaleSelected(String countryCode2, int position) {
                selectedCountryIndex = position;
                switchCountry(countryCode2);
            }
        });
        list.setAdapter(localeAdapter);
        list.scrollToPosition(selectedCountryIndex);//定位到选中的国家
        localeAdapter.notifyDataSetChanged();

        return layout;
    }

    /**
     * 切换国家
     */
    public void switchCountry(String countryCode2){
        if(localeDialog != null){
            localeDialog.dismiss();
        }
        this.countryCode = countryCode2;
        // loadData keeps the existing payDetailsMap and payInfoListMap, so a switch only redraws the list
        // for the new countryCode.
        loadData();
    }

    /**
     * 取 product_id 按 "." （没有 "." 时按 "_"）分割后的前三段，作为价格 product id 的前缀
     */
    public String buildProductIdPrefix(String product_id) {
        // Example: "com.game.gold.100" splits on "." into com, game, gold, 100 and gives
        // "com.game.gold."; "pkg_gem_small_5" has no dot, so it gives "pkg_gem_small_". The
        // trailing separator keeps "com.game.gold." from matching "com.game.golden...". product_id
        // must be non-null, since contains is called on it first.
        String separator = ".";
        String[] pidparts;
        if (product_id.contains(".")) {
            pidparts = product_id.split("\\.");
        } else {
            separator = "_";
            pidparts = product_id.split("_");
        }

        StringBuilder sb = new StringBuilder();
        // An id that has a dot but fewer than three dot parts, such as "a.b_c_d", returns "" even
        // though it has underscores.
        if (pidparts.length < 3) {
            SdkUtil.log("illegal argument", "product_price_id should be at least 3 part");
            return "";
        }
        for (int i = 0; i <= 2; i++) {
            sb.append(pidparts[i]);
            sb.append(separator);
        }
        return sb.toString();
    }

    /**
     * Hides the wait screen, reports pay result code 1 (no package for the product id) and closes
     * the shop; ShopHandler takes this path when no usable data remains.
     */
    private void finishWithError() {
        setWaitScreen(false);
        SdkUtil.notifyPayResult(null, 1, "productid没有对应的套餐信息");
        finish();
    }

    //展示支付渠道
    public void showPayChannels(List<PayInfoDetail> payDetails) {
        //如果可用支付列表只包括google支付，立刻跳转到订单页
        if (payDetails != null
                && payDetails.size() == 1
                && OasisSdkPayOrder.googlePayWay.equals(payDetails.get(0).pay_way)) {
            // A lone Google channel skips the list: that detail goes straight to the order page
            // and the shop finishes, so nothing below runs.
            Intent i = new Intent();
            i.setClass(this, OasisSdkPayOrder.class);
            i.putExtra("payInfo", payDetails.get(0));
            startActivity(i);
            finish();
            return;
        }

        TextView descTextView = (TextView) findViewById(R.id.oasisgames_sdk_pay_channel_list_description);

        // The description uses the first detail after sortPayDetails, the lowest paywaySort, and
        // needs a non-empty list, which ShopHandler checks before calling. Example:
        // game_coins_show "1000" with price_discount "200" shows "1000 + 200"; with "0" or empty
        // it shows "1000".
        PayInfoDetail payDetail = payDetails.get(0);
        if (TextUtils.isEmpty(payDetail.package_type)) {
            String price_discount = payDetail.price_discount;
            String price_discount_str = "";
            if (!TextUtils.isEmpty(price_discount) && !"0".equals(price_discount)) {
                price_discount_str = " + " + price_discount;
            }
            descTextView.setText(payDetail.game_coins_show + price_discount_str);
        } else {
            descTextView.setText(payDetail.fb_description);
        }

        RecyclerView channelList = (RecyclerView) findViewById(R.id.oasisgames_sdk_pay_channel_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        channelList.setLayoutManager(mLinearLayoutManager);
        // Glide requests pause during dragging and settling so images don't load mid-scroll, and
        // resume once the list is idle.
        channelList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        glidePaused = true;

                        Glide.with(OasisSdkPayGameShopActivity.this).pauseRequests();

                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //恢复 Glide 加载图片
                        if(glidePaused){
                            Glide.with(OasisSdkPayGameShopActivity.this).resumeRequests();
                        }
                        glidePaused = false;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Each call sets a new adapter over the given list, replacing the previous country's
        // channels.
        channelList.setAdapter(new GameChannelAdapter(this, payDetails));
    }

    //展示加载失败，提供重试按钮
    private void showLoadFailed() {
        // A failure swaps the channel area for the notice; the retry button reverses that and
        // reruns loadData, which reuses cached maps or fetches again.
        noticeLayout.setVisibility(View.VISIBLE);
        channelLayout.setVisibility(View.GONE);

        reloadButton = (TextView) findViewById(R.id.oasisgames_sdk_pay_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OasisSdkPayGameShopActivity.this.setWaitScreen(true);
                noticeLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.VISIBLE);

                loadData();
            }
        });

    }

    /**
     * First posts a bump of the stored pay-request counter, then requests pay info. The success
     * callback ignores its data and lets ALL_DATA_LOAD_COMPLETE read GameState.payInfoMap; fail
     * and exception both lead to the retry notice.
     */
    private void loadPayInfo() {
        handler.sendEmptyMessage(ShopHandler.PAY_REQUEST_COUNT);
        ApiClient.getInstance().getPayInfo(new RequestCallback() {
            @Override
            public void success(Object data, String msg, String code) {
                handler.sendEmptyMessage(ShopHandler.ALL_DATA_LOAD_COMPLETE);
            }

            @Override
            public void fail(String code, String msg) {
                handler.sendEmptyMessage(ShopHandler.LOAD_COMPLETED_FAILED);
            }

            @Override
            public void exception(Exception e) {
                handler.sendEmptyMessage(ShopHandler.LOAD_COMPLETED_FAILED);
            }
        });
    }

    //选中支付渠道后打开订单页
    public void openPayOrder(View view, PayInfoDetail payInfoDetail) {

        // finish() after startActivity takes the shop off the back stack, so going back from the
        // order page does not land here.
        selectedPayDetail = payInfoDetail;
        Intent i = new Intent(this, OasisSdkPayOrder.class);
        i.putExtra("payInfo", selectedPayDetail);
        startActivity(i);
        finish();
    }

    /**
     * 根据sort对国家列表排序
     */
    private void sort(List<PayInfoList> listPayInfoList) {
        // Sorted ascending by sort; equal values keep their order.
        if (listPayInfoList != null && listPayInfoList.size() > 1) {
            Collections.sort(listPayInfoList, new Comparator<PayInfoList>() {
                @Override
                public int compare(PayInfoList oldPayInfoList, PayInfoList nowPayInfoList) {
                    return comparePayInfoListSort(oldPayInfoList, nowPayInfoList);
                }

                public int comparePayInfoListSort(PayInfoList oldPayInfoList, PayInfoList nowPayInfoList) {
                    if (oldPayInfoList.sort > nowPayInfoList.sort) {
                        return 1;
                    } else {
                        return oldPayInfoList.sort < nowPayInfoList.sort ? -1 : 0;
                    }
                }
            });
        }
    }


    /**
     * 根据paywaySort对支付方式排序
     */
    private void sortPayDetails(List<PayInfoDetail> payDetails) {
        // Sorted ascending by paywaySort, in place, so the list stored in payDetailsMap is reordered too.
        if (payDetails != null && payDetails.size() > 1) {
            Collections.sort(payDetails, new Comparator<PayInfoDetail>() {
                @Override
                public int compare(PayInfoDetail oldPayDetail, PayInfoDetail nowPayDetail) {
                    return comparePayDetailSort(oldPayDetail, nowPayDetail);
                }

                public int comparePayDetailSort(PayInfoDetail oldPayDetail, PayInfoDetail nowPayDetail) {
                    // Explicit comparisons instead of subtraction; e.g. paywaySort values 2, 1, 2
                    // become 1, 2, 2.
                    if (oldPayDetail.paywaySort > nowPayDetail.paywaySort) {
                        return 1;
                    } else {
                        return oldPayDetail.paywaySort < nowPayDetail.paywaySort ? -1 : 0;
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so loadData reads the product and amount of the new
        // request; the maps filtered for the old product are rebuilt.
        setIntent(intent);
        payDetailsMap = null;
        loadData();

    }

    //加载必要数据
    private void loadData() {
        // Read on every call, including retries and country switches, so the values always come
        // from the current intent.
        inAppProductId = getIntent().getStringExtra("inAppProductID");
        String revenueString = getIntent().getStringExtra("revenue");
        if (!TextUtils.isEmpty(revenueString)) {
            // Float.valueOf and Integer.valueOf throw NumberFormatException on non-numeric text; a
            // missing or empty extra keeps the previous value.
            revenue = Float.valueOf(revenueString);
        }
        String coinsString = getIntent().getStringExtra("coins");
        if (!TextUtils.isEmpty(coinsString)) {
            coins = Integer.valueOf(coinsString);
        }
        // Null when the extra is missing.
        currency = getIntent().getStringExtra("currency");

        // The wait screen stays up until ShopHandler hides it on the view, failure or error path.
        handler = new ShopHandler(this);
        setWaitScreen(true);
        // Three paths: cached maps only need a redraw, global pay info without built maps needs
        // parsing, and no global pay info needs a network request.
        if (GameState.payInfoMap!=null && GameState.payInfoMap.size()>0) {
            if (payDetailsMap != null && payDetailsMap.size() > 0&& payInfoListMap!=null && payInfoListMap.size()>0) {
                //数据加载完毕
                handler.sendEmptyMessage(ShopHandler.ALL_DATA_LOAD_COMPLETE_VIEW);
            } else {
                //从全局支付信息中解析到商城要用的数据
                handler.sendEmptyMessage(ShopHandler.ALL_DATA_LOAD_COMPLETE);
            }
        } else {
            loadPayInfo();
        }
    }



    @Override
    public void onBackPressed() {
        //通知取消支付
        SdkUtil.notifyPayResult(null, 4, "用户取消支付操作");
        // Back reports code 4 (payment cancelled) before the activity closes.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button reports the same cancel code 4 as back, then the superclass
        // handles the item.
        if (item.getItemId() == SdkUtil.getResourceId("android", "id", "home")) {
            SdkUtil.notifyPayResult(null, 4, "用户取消支付操作");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These maps are cleared on destroy. A late handler message after destroy is dropped.
        if (payDetailsMap != null) {
            payDetailsMap.clear();
            payDetailsMap = null;
        }

        if (payInfoListMap != null) {
            payInfoListMap.clear();
            payInfoListMap = null;
        }

        if(payInfoLists != null){
            payInfoLists.clear();
            payInfoLists = null;
        }

    }

    /**
     * Static, with a weak reference, so a queued message does not keep a closed activity alive. It
     * is created in loadData on the main thread, so its messages run there.
     */
    public static class ShopHandler extends Handler {
        public static final int ALL_DATA_LOAD_COMPLETE = 0;   //支付信息接口数据已返回，开始解析
        public static final int LOAD_COMPLETED_FAILED = 3;     //数据加载失败
        public static final int PAY_PAGE_SHOW = 102;            //上报 sdk_pcpay 事件
        public static final int PAY_REQUEST_COUNT = 101;        //支付请求计数加一
        public static final int ALL_DATA_LOAD_COMPLETE_VIEW = 103;                //数据加载完毕，刷新列表
        private WeakReference<OasisSdkPayGameShopActivity> mOuter;

        public ShopHandler(OasisSdkPayGameShopActivity activity) {
            mOuter = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            OasisSdkPayGameShopActivity activity = mOuter.get();
            // A shop left (back, cancel reported) or closed no longer acts on late answers.
            if (activity == null || activity.isPageClose()) {
                return;
            }

            switch (msg.what) {
                case ALL_DATA_LOAD_COMPLETE:
                    // A null global map cannot be parsed, so the shop closes with error code 1.
                    if(GameState.payInfoMap == null) {
                        activity.finishWithError();
                        return;
                    }
                    // Both maps are rebuilt from scratch on every parse, dropping entries filtered
                    // for any earlier product.
                    activity.payDetailsMap = new HashMap<String, List<PayInfoDetail>>();
                    activity.payInfoListMap = new HashMap<>();

                    // All price ids of this product share this prefix. Details whose
                    // price_product_id does not start with it are dropped, and all of them when
                    // the product id is too short to give one.
                    String productIdPrefix = activity.buildProductIdPrefix(activity.inAppProductId);//传入参数，每个price解析应该对应这个前缀

                    //解析 payInfoMap
                    for (Map.Entry<String, PayInfoList> entry : GameState.payInfoMap.entrySet()) {
                        // Countries with no payWaysMap are skipped.
                        PayInfoList payInfoList = entry.getValue();
                        if (payInfoList == null || payInfoList.payWaysMap == null) {
                            continue;
                        }

                        List<PayInfoDetail> payDetails = new ArrayList<PayInfoDetail>();
                        for (Map.Entry<String, PayWays> payWaysEntry : payInfoList.payWaysMap.entrySet()) {
                            PayWays payWays = payWaysEntry.getValue();
                            // && binds tighter than ||: a "mob_google" way is kept only when
                            // Google charging is enabled and any other way only when third-party
                            // charging is enabled. With no controlInfo no way is kept, which ends
                            // in finishWithError.
                            if ("mob_google".equals(payWays.payWays)
                                    && GameState.controlInfo != null && GameState.controlInfo.getCharge_game_google_control()
                                    || !"mob_google".equals(payWays.payWays)
                                    && GameState.controlInfo != null && GameState.controlInfo.getCharge_game_third_control()) {

                                if (payWays.payInfoDetail == null) {
                                    continue;
                                }

                                for (Map.Entry<String, List<PayInfoDetail>> payInfoDetailItem : payWays.payInfoDetail.entrySet()) {
                                    for (PayInfoDetail payInfoDetail : payInfoDetailItem.getValue()) {
                                        //判断是否是这个商品price_id，如果不是忽略掉
                                        if (!TextUtils.isEmpty(payInfoDetail.price_product_id) && !productIdPrefix.isEmpty() &&
                                                payInfoDetail.price_product_id.startsWith(productIdPrefix)) {
                                            // Details from every price group of each allowed way
                                            // go into one list per country; duplicates are not
                                            // removed.
                                            payDetails.add(payInfoDetail);
                                        }
                                    }
                                }
                            }
                        }
                        // Only countries with at least one matching detail are added, and to both
                        // maps at once, which keeps their key sets equal.
                        if (payDetails.size() > 0) {
                            activity.payDetailsMap.put(payInfoList.country_code2, payDetails);
                            activity.payInfoListMap.put(payInfoList.country_code2, payInfoList);
                        }
                    }
                    if (activity.payInfoListMap == null || activity.payInfoListMap.size() < 1) {
                        activity.finishWithError();
                        return;
                    }
                    // Fallback order: the current countryCode, then "US", then the first HashMap
                    // key, whose iteration order is unspecified. containsKey here is
                    // case-sensitive.
                    if (!activity.payInfoListMap.containsKey(activity.countryCode)) {
                        activity.countryCode = "US";
                        if (!activity.payInfoListMap.containsKey(activity.countryCode)) {
                            Object[] keys = activity.payInfoListMap.keySet().toArray();
                            activity.countryCode = (String) keys[0];
                        }
                    }
                    // Posted rather than drawn directly, so drawing runs the same step as when
                    // loadData finds cached maps.
                    activity.handler.sendEmptyMessage(ALL_DATA_LOAD_COMPLETE_VIEW);
                    break;
                case LOAD_COMPLETED_FAILED:
                    activity.showLoadFailed();
                    activity.setWaitScreen(false);
                    break;
                case PAY_REQUEST_COUNT:
                    // Reads the stored counter with default 0 and writes it back plus one, e.g. 4
                    // becomes 5; loadPayInfo sends this once per network request.
                    int count = (Integer) SdkUtil.getValue("OASIS_GUIDE_PAY_COUNT", 0);
                    SdkUtil.putValue("OASIS_GUIDE_PAY_COUNT", ++count);
                    break;
                case PAY_PAGE_SHOW:
                    // Stores the flag, then reports the sdk_pcpay event; an exception from
                    // reporting is only printed.
                    SdkUtil.putValue("OASIS_GUIDE_PAY_COUNT_FLAG", true);
                    try {
                        EventReporter.report("sdk_pcpay", null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ALL_DATA_LOAD_COMPLETE_VIEW:
                    activity.setWaitScreen(false);
                    // The HashMap's order is replaced by the sort order before the index search
                    // and the dialog use this list.
                    activity.payInfoLists = new ArrayList<PayInfoList>(activity.payInfoListMap.values());
                    activity.sort(activity.payInfoLists);
                    // With one country the switch icon is hidden, so the dialog can't open and
                    // selectedCountryIndex may stay -1.
                    if(activity.payInfoLists.size() <= 1){//只有一个国家，隐藏切换按钮
                        activity.functionIcon.setVisibility(View.GONE);
                    }else{//定位当前国家在列表中的位置
                        activity.functionIcon.setVisibility(View.VISIBLE);
                        if(activity.selectedCountryIndex < 0){
                            // The loop does not stop at a match and compares ignoring case, so the
                            // last matching position wins.
                            for(int i = 0; i < activity.payInfoLists.size(); i++){
                                PayInfoList payInfoList = activity.payInfoLists.get(i);
                                if(payInfoList.country_code2.equalsIgnoreCase(activity.countryCode)){
                                    activity.selectedCountryIndex = i;
                                }
                            }
                        }
                    }

                    // The code was checked against payInfoListMap, and payDetailsMap has the same keys, so
                    // this lookup is normally non-null.
                    List<PayInfoDetail> payDetails = activity.payDetailsMap.get(activity.countryCode);
                    // Sorted in place before showPayChannels, so its single-Google check and
                    // description use the lowest paywaySort.
                    activity.sortPayDetails(payDetails);//进行排序
                    if (payDetails == null || payDetails.size() <= 0) {
                        activity.finishWithError();
                    } else {
                        activity.showPayChannels(payDetails);
                    }
                    break;
            }
        }
    }

}
