/*
 * Lists the pay channels for one package. Each row shows the channel icon, the coins the SDK
 * grants and the local price. When the game's own coin count or price differs from these, it is
 * shown next to them struck through. The comparison values are the hosting OasisSdkPayActivity's
 * gameCoins, gameAmount and gameCurrency. A tap stores the row's item as the activity's
 * selectedPayInfo and calls onClickToPay.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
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
import com.lannorio.sdk.activity.OasisSdkPayActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.integration.BitmapUtils;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PayWayAdapter extends RecyclerView.Adapter {

    private int itemWidth = 0;
    private int itemHeight = 0;
    List<PayInfoDetail> data;
    OasisSdkPayActivity activity;

    public PayWayAdapter(Activity activity, List<PayInfoDetail> data) {
        // The host must be an OasisSdkPayActivity, since bind reads its game values and click
        // handler.
        this.activity = (OasisSdkPayActivity) activity;
        this.data = data;
        this.itemWidth = BitmapUtils.multiplyRounded(72.0F, SdkUtil.getDensity());
        this.itemHeight = BitmapUtils.multiplyRounded(24.0F, SdkUtil.getDensity());
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((PayWayViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public void bindView(PayWayViewHolder holder, final int position) {
        final PayInfoDetail info = data.get(position);

        NumberFormat nf = NumberFormat.getNumberInstance(new Locale(GlobalConfig.getInstance().language));

        // Shown coins are game_coins plus any price_discount bonus: "1000" with "100" gives 1,100.
        // Either text that is not a whole number throws NumberFormatException.
        int sdkCoin = Integer.valueOf(info.game_coins);
        if(info.price_discount != null && !TextUtils.isEmpty(info.price_discount)){
            //有赠送时累加赠送数量
            sdkCoin = sdkCoin + Integer.valueOf(info.price_discount);
        }
        holder.coinSdkText.setText(nf.format(sdkCoin));
        //SDK游戏币与游戏不一致时显示并且加删除线
        if(activity.gameCoins!=0 && activity.gameCoins != sdkCoin){
            holder.coinGameText.setVisibility(View.VISIBLE);
            holder.coinGameText.setText(nf.format(activity.gameCoins));
            holder.coinGameText.setPaintFlags(holder.coinGameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.coinGameText.setVisibility(View.GONE);
        }

        // Raised only after the coin text is formatted, so coins keep no decimals while prices
        // show at least two.
        nf.setMinimumFractionDigits(2);
        holder.amountSdkText.setText(info.currency_show + " " + nf.format(Double.parseDouble(info.amount_show)));

        //货币方式相同，游戏与SDK金额不一致时显示
        if(!(activity.gameAmount <= 0.0F) && info.currency.equalsIgnoreCase(activity.gameCurrency) && !Float.valueOf(info.amount_show).equals(activity.gameAmount)){
            holder.amountGameText.setVisibility(View.VISIBLE);
            holder.amountGameText.setText((activity.gameCurrency + " " + nf.format(activity.gameAmount)));
            holder.amountGameText.setPaintFlags(holder.amountGameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.amountGameText.setVisibility(View.GONE);
        }

        //支付通道获取对应图标
        int resourceid = SdkUtil.getResourceId("com.lannorio.sdk.activity",
                "drawable", "oasisgames_sdk_payway_" + info.pay_way);
        // A 0 from the name lookup means no drawable matches pay_way, so the default mob icon
        // stands in.
        if (resourceid == 0) {
            resourceid = R.drawable.oasisgames_sdk_payway_mob_default;
        }

        if (!TextUtils.isEmpty(info.ex_channel_url)) {
            Glide.with(activity.getApplicationContext())
                    .load(info.ex_channel_url)
                    .dontAnimate()
                    .placeholder(resourceid)
                    .fitCenter()
                    .into(holder.image);
        } else {
            // Clearing first cancels any Glide request still bound to this recycled ImageView, so
            // an earlier item's remote icon cannot replace the local one.
            Glide.clear(holder.image);
            holder.image.setImageBitmap(BitmapFactory.decodeResource(holder.image.getResources(), resourceid));
        }
        // The listener is replaced on every bind, so a recycled row always selects its current
        // item.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectedPayInfo = info;
                activity.onClickToPay(v);
            }
        });

    }

    public PayWayViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false: the XML layout parameters apply,
        // and RecyclerView adds the view itself.
        View convertView = LayoutInflater.from(activity)
                .inflate(R.layout.oasisgames_sdk_payway_item, parent, false);
        return new PayWayViewHolder(convertView);
    }

    static class PayWayViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView image;
        TextView coinGameText;
        TextView coinSdkText;
        TextView amountGameText;
        TextView amountSdkText;

        PayWayViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.oasisgames_sdk_payway_item);
            image = (ImageView) v.findViewById(R.id.oasisgames_sdk_payway_item_img);
            coinGameText = (TextView) v.findViewById(R.id.oasisgames_sdk_payway_item_coin_game);
            coinSdkText = (TextView) v.findViewById(R.id.oasisgames_sdk_payway_item_coin_sdk);
            amountGameText = (TextView) v.findViewById(R.id.oasisgames_sdk_payway_item_amount_game);
            amountSdkText = (TextView) v.findViewById(R.id.oasisgames_sdk_payway_item_amount_sdk);
        }
    }

}
