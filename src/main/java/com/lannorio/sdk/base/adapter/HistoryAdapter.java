/*
 * Renders the pay history as a paged list whose rows show order id, price, coins with rewards, pay
 * way, delivery status and time. Items and page counters come from PageAdapter; when it asks for
 * more rows, this adapter records the page and asks the history activity to load the next one.
 * Each row reuses its looked-up views through a HistoryRow stored as the view's tag. The copy
 * button puts the shown order id on the clipboard.
 */
package com.lannorio.sdk.base.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannorio.sdk.activity.OasisSdkPayHistoryActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.PayHistoryInfoDetail;
import com.lannorio.sdk.base.integration.DateFormatter;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows come from PageAdapter through getItem, and pages and lastPage are inherited paging fields.
 */
public class HistoryAdapter extends PageAdapter<PayHistoryInfoDetail> {
    public HistoryAdapter(Activity activity, List<PayHistoryInfoDetail> data, int pages, LinearLayout footerLayout) {
        super(activity, data, pages, footerLayout);
        // The host must be an OasisSdkPayHistoryActivity, or the cast throws ClassCastException.
        this.historyActivity = (OasisSdkPayHistoryActivity) activity;
    }

    @Override
    public void showLoading() {
        // Asked once: the next page's arrival raises pages again if more may follow.
        lastPage = pages;
        historyActivity.loadHistoryPage();
    }

    /**
     * Caches a row's views in its tag so reused rows skip findViewById.
     */
    static class HistoryRow {
        LinearLayout copyLayout;
        TextView orderId;
        TextView price;
        TextView coins;
        TextView payWay;
        TextView orderStatus;
        TextView time;
        TextView copyWord;
    }

    OasisSdkPayHistoryActivity historyActivity;

    @Override
    public View createItemView(int position, View rowView, ViewGroup parent) {

        HistoryRow tag;
        // A null rowView means a new row that is inflated and tagged; otherwise the cached
        // HistoryRow is read back from the tag.
        if (rowView == null) {
            LayoutInflater inflater = historyActivity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.oasisgames_sdk_pay_history_item, null);
            tag = new HistoryRow();
            tag.copyLayout = (LinearLayout) rowView.findViewById(R.id.oasisgames_sdk_pay_history_item_copy);
            tag.orderId = (TextView) rowView.findViewById(R.id.oasisgames_sdk_pay_history_item_orderid);
            tag.price = (TextView) rowView.findViewById(R.id.oasisgames_sdk_pay_history_item_price);
            tag.coins = (TextView) rowView.findViewById(R.id.oasisgames_sdk_pay_history_item_coins);
            tag.payWay = (TextView) rowView.findViewById(R.id.oasisgames_sdk_pay_history_item_payway);
            tag.orderStatus = (TextView) rowView.findViewById(R.id.oasisgames_sdk_pay_history_item_orderstatus);
            tag.time = (TextView) rowView.findViewById(R.id.oasisgames_sdk_pay_history_item_time);
            tag.copyWord = (TextView) rowView.findViewById(R.id.oasisgames_sdk_pay_history_item_copy_word);
            rowView.setTag(tag);
        } else {
            tag = (HistoryRow) rowView.getTag();
        }
        final PayHistoryInfoDetail historyItem = getItem(position);

        // 显示订单号
        tag.orderId.setText(TextUtils.isEmpty(historyItem.third_orderid)
                ? historyItem.oas_orderid : historyItem.third_orderid);
        // 复制的文字
        tag.copyWord.setText(historyActivity.getString(R.string.oasisgames_sdk_pay_history_5).toUpperCase());

        // Grouping follows GlobalConfig's language.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale(GlobalConfig.getInstance().language));
        // 复制订单号
        tag.copyLayout.setOnClickListener(new View.OnClickListener() {
            // android.content.ClipboardManager first appeared in API 11, which this annotation
            // names.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) historyActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same id the row shows: third_orderid when present, else oas_orderid.
                clipboard.setText(TextUtils.isEmpty(historyItem.third_orderid) ? historyItem.oas_orderid : historyItem.third_orderid);
                SdkUtil.showToast(historyActivity, historyActivity.getString(R.string.oasisgames_sdk_pay_history_10));
            }
        });

        // 显示价格和币种
        try {
            // Example: "USD" and "1234.5" give "USD1,234.5" in English, with no space; a
            // non-numeric amount lands in the catch and shows the raw text.
            tag.price.setText(historyItem.currency + numberFormat.format(Double.valueOf(historyItem.amount)));
        } catch (Exception e) {
            tag.price.setText(historyItem.currency + historyItem.amount);
        }

        // 显示订单状态
        String statusText;
        // Only the exact string "0" picks string 12; any other value, null included, picks string
        // 11.
        if ("0".equals(historyItem.sendcoins_flag)) {
            statusText = historyActivity.getString(R.string.oasisgames_sdk_pay_history_12);
        } else {
            statusText = historyActivity.getString(R.string.oasisgames_sdk_pay_history_11);
        }
        // The colour uses the same test, so each status text keeps its own colour.
        String htmlString = !"0".equals(historyItem.sendcoins_flag) ? "<font color='#0183d5'>" : "<font color='#e06c0c'>";
        htmlString += statusText + "</font>";
        // Html.fromHtml turns the font tag into coloured styled text.
        tag.orderStatus.setText(Html.fromHtml(htmlString));

        // 显示支付渠道
        tag.payWay.setText(historyItem.pay_way_display);

        // 显示购买游戏币数和赠送
        int rewardCoins = 0;
        // Empty or non-numeric coins and rewards both count as 0.
        int coins = 0;
        try {
            if (!TextUtils.isEmpty(historyItem.rewards)) {
                rewardCoins = Integer.parseInt(historyItem.rewards);
            }
        } catch (NumberFormatException e) {
            rewardCoins = 0;
        }
        try {
            if (!TextUtils.isEmpty(historyItem.game_coins)) {
                coins = Integer.parseInt(historyItem.game_coins);
            }
        } catch (NumberFormatException e) {
            coins = 0;
        }
        // Example: 1000 coins with 200 rewards show "1,000   + 200"; with no rewards only "1,000".
        tag.coins.setText(numberFormat.format(coins) + ((rewardCoins > 0) ?
                "   + " + numberFormat.format(rewardCoins) : ""));

        // 显示时间
        if (!TextUtils.isEmpty(historyItem.placed_time)) {
            // placed_time is in seconds and is multiplied by 1000 to get the milliseconds passed
            // to DateFormatter.
            Long timeMillis = Long.valueOf(historyItem.placed_time) * 1000;
            tag.time.setText(DateFormatter.formatDateTime(historyActivity, timeMillis));
        }

        return rowView;
    }
}
