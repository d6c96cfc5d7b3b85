/*
 * Shows each pay option of the game shop as a row with its icon, pay way, price and coin count,
 * plus struck-through original values when they differ. The coins, revenue and currency used for
 * those original values come from the hosting shop activity. The shown coin count is game_coins
 * plus any price_discount, formatted in the SDK's language. Tapping a row passes the option to the
 * activity's openPayOrder.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannorio.sdk.activity.OasisSdkPayGameShopActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.integration.BitmapUtils;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * 支付渠道列表适配器
 */
public class GameChannelAdapter extends RecyclerView.Adapter<GameChannelAdapter.GameViewHolder> {
    /**
     * Provides coins, revenue and currency for the struck-through values and handles openPayOrder.
     */
    OasisSdkPayGameShopActivity payActivity;
    List<PayInfoDetail> data;

    private int itemWidth = 0;
    private int itemHeight = 0;

    public GameChannelAdapter(Activity activity, List<PayInfoDetail> data) {
        // The host must be an OasisSdkPayGameShopActivity, or the cast throws ClassCastException.
        this.payActivity = ((OasisSdkPayGameShopActivity) activity);
        this.data = data;

        // The 72 and 24 sizes are scaled by the screen density.
        itemWidth = BitmapUtils.multiplyRounded(72.0F, SdkUtil.getDensity());
        itemHeight = BitmapUtils.multiplyRounded(24.0F, SdkUtil.getDensity());
    }

    /**
     * 创建并绑定记录控件
     */
    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(payActivity).inflate(R.layout.oasisgames_sdk_paychannel_game_item, parent, false);
        return new GameViewHolder(view);
    }

    /**
     * 显示配置
     */
    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        final PayInfoDetail payInfo = data.get(position);
        // The drawable name comes from pay_way; a lookup result of 0 means no such drawable and
        // falls back to the default icon.
        String imageName = "oasisgames_sdk_payway_" + payInfo.pay_way;
        int drawableId = SdkUtil.getResourceId("com.lannorio.sdk.activity", "drawable", imageName);
        if (drawableId == 0) {
            drawableId = R.drawable.oasisgames_sdk_payway_mob_default;
        }
        if (!TextUtils.isEmpty(payInfo.ex_channel_url)) {
            Glide.with(payActivity.getApplicationContext()).load(payInfo.ex_channel_url)
                    .dontAnimate().placeholder(drawableId).fitCenter().into(holder.icon);
        } else {
            // Clearing cancels a Glide load still bound to this recycled view so it cannot
            // overwrite the local bitmap.
            Glide.clear(holder.icon);
            Bitmap bitmap = BitmapFactory.decodeResource(holder.icon.getResources(), drawableId);
            holder.icon.setImageBitmap(bitmap);
        }
        holder.payWayName.setText(payInfo.pay_way);
        // The price text is currency_show and amount_show joined by one space.
        holder.currencyShow.setText(payInfo.currency_show + " " + payInfo.amount_show);
        // Digit grouping follows GlobalConfig's language, so 12000 shows as "12,000" in English
        // and "12.000" in German.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale(GlobalConfig.getInstance().language));
        // Example: game_coins "1000" and price_discount "200" give 1200 shown coins.
        int coinsShow = Integer.valueOf(payInfo.game_coins);
        if (payInfo.price_discount != null && !TextUtils.isEmpty(payInfo.price_discount)) {
            coinsShow += Integer.valueOf(payInfo.price_discount);
        }
        holder.coinsShow.setText(numberFormat.format(coinsShow));
        // The original count shows only when the activity has a nonzero coins value that differs
        // from this row, e.g. coins 1000 against 1200 shows a struck "1,000".
        if (payActivity.coins == 0 || payActivity.coins == coinsShow) {
            holder.coinsOriginal.setVisibility(View.GONE);
        } else {
            holder.coinsOriginal.setVisibility(View.VISIBLE);
            holder.coinsOriginal.setText(numberFormat.format(payActivity.coins));
            // OR-ing keeps the view's other paint flags and adds the strike-through.
            holder.coinsOriginal.setPaintFlags(holder.coinsOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 添加删除线
        }
        // The original price is hidden when revenue is not positive, when the row's currency
        // differs from the activity's ignoring case, or when amount_show parsed as a Float equals
        // revenue.
        if (payActivity.revenue <= 0 || !payInfo.currency.equalsIgnoreCase(payActivity.currency) ||
                Float.valueOf(payInfo.amount_show).equals(payActivity.revenue)) {
            holder.currencyOriginal.setVisibility(View.GONE);
        } else {
            holder.currencyOriginal.setVisibility(View.VISIBLE);
            // The struck-through price uses the activity's currency and revenue, not the row's.
            holder.currencyOriginal.setText(payActivity.currency + " " + numberFormat.format(payActivity.revenue));
            holder.currencyOriginal.setPaintFlags(holder.currencyOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 添加删除线
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view goes along with the option, so the activity knows which row
                // started the order.
                payActivity.openPayOrder(view, payInfo);
            }
        });
    }

    /**
     * 显示条数
     */
    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    /**
     * 记录控件
     */
    static class GameViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        ImageView icon;
        TextView payWayName;
        TextView coinsShow;
        TextView coinsOriginal;
        TextView currencyShow;
        TextView currencyOriginal;

        public GameViewHolder(View view) {
            super(view);
            // All seven views are found once when the holder is created.
            itemLayout = (RelativeLayout) view.findViewById(R.id.oasisgames_sdk_paychannel_game_item);
            icon = (ImageView) view.findViewById(R.id.oasisgames_sdk_paychannel_game_item_img);
            payWayName = (TextView) view.findViewById(R.id.oasisgames_sdk_paychannel_game_payway_name);
            coinsShow = (TextView) view.findViewById(R.id.oasisgames_sdk_paychannel_game_coinsshow);
            coinsOriginal = (TextView) view.findViewById(R.id.oasisgames_sdk_paychannel_game_coinsoriginal);
            currencyShow = (TextView) view.findViewById(R.id.oasisgames_sdk_paychannel_game_currency_show);
            currencyOriginal = (TextView) view.findViewById(R.id.oasisgames_sdk_paychannel_game_currency_original);
        }
    }
}
