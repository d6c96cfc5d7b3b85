/*
 * Binds each coin package in the payment RecyclerView. Each row shows the coin count, an optional
 * bonus count, the localized price and a hot flag. When GameState.controlInfo's charge display
 * type is "0", the row also shows a grid of icons for the pay channels grouped under that product.
 * Views are looked up once per inflated row in NormalPayViewHolder and filled again on every bind.
 * Both binding and clicks read state from the hosting OasisSdkPayActivity: its channel groups,
 * selectedPayInfo and onClickToPay.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannorio.sdk.activity.OasisSdkPayActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.integration.BitmapUtils;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.ImageViewLoader;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class NormalPayAdapter extends RecyclerView.Adapter {

    /**
     * Pixel size of one channel icon in the grid, derived once in the constructor from 48 by 16
     * and the screen density via BitmapUtils.multiplyRounded.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Packages shown, one row each; a null list gives zero rows rather than an error.
     */
    public List<PayInfoDetail> data;
    OasisSdkPayActivity activity;

    public NormalPayAdapter(Activity activity, List<PayInfoDetail> data) {
        // The host must be an OasisSdkPayActivity; any other Activity throws ClassCastException
        // here.
        this.activity = (OasisSdkPayActivity) activity;
        this.data = data;
        this.itemWidth = BitmapUtils.multiplyRounded(48.0F, SdkUtil.getDensity());
        this.itemHeight = BitmapUtils.multiplyRounded(16.0F, SdkUtil.getDensity());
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
        // The cast holds because onCreateViewHolder only ever returns NormalPayViewHolder
        // instances.
        bindView((NormalPayViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Runs for fresh and recycled holders alike, so the reward layout and the flag get their
     * visibility set on both branches of each check.
     */
    public void bindView(final NormalPayViewHolder holder, int position) {
        final PayInfoDetail info = data.get(position);

        // With display type "0", a tap opens the channel list stored under this product's group
        // key. Otherwise the package itself becomes selectedPayInfo and payment starts at once.
        // The item is final so the listener keeps this row's package.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameState.controlInfo != null && "0".equals(GameState.controlInfo.getCharge_display_type())) {
                    activity.showPayChannels(activity.normalChannelGroups.get(activity.getChannelGroupKey(info.price_product_id)));
                } else {
                    activity.selectedPayInfo = info;
                    activity.onClickToPay(v);
                }
            }
        });

        // Built per bind from the configured language code; coins get no forced decimals, so
        // "12000" with "en" shows as "12,000".
        NumberFormat nf = NumberFormat.getNumberInstance(new Locale(GlobalConfig.getInstance().language));

        // Long.valueOf throws NumberFormatException when game_coins_show is not a whole number;
        // nothing here catches it.
        holder.coinText.setText(nf.format(Long.valueOf(info.game_coins_show)));

        //判断是否显示礼钻布局
        if (GameState.controlInfo != null && "1".equals(GameState.controlInfo.getCharge_display_type())) {
            // The bonus comes from price_discount. Empty or non-numeric text counts as zero, which
            // hides the bonus layout: "500" shows "500" with its icon, and "abc" shows nothing.
            int rewardCoinNum = 0;
            try {
                if (!TextUtils.isEmpty(info.price_discount)) {
                    rewardCoinNum = Integer.parseInt(info.price_discount);
                }
            } catch (NumberFormatException ex) {
                rewardCoinNum = 0;
            }
            if (rewardCoinNum > 0) {
                holder.rewardCoinLayout.setVisibility(View.VISIBLE);
                holder.rewardCoinText.setText(nf.format(rewardCoinNum));
                // Reward icon size is 16 by 12 scaled by density, with the bundled diamond
                // drawable passed as the fallback image.
                int rewardCoinIconWidth = BitmapUtils.multiplyRounded(16.0F, SdkUtil.getDensity());
                int rewardCoinIconHeight = BitmapUtils.multiplyRounded(12.0F, SdkUtil.getDensity());
                new ImageViewLoader(holder.rewardDiamondImage, rewardCoinIconWidth, rewardCoinIconHeight, info.ex_coins_rewards_url, R.drawable.oasisgames_sdk_pay_item_diamond_logo).load();
            } else {
                holder.rewardCoinLayout.setVisibility(View.GONE);
            }
        } else {
            holder.rewardCoinLayout.setVisibility(View.GONE);
        }

        // Set only after the coins are formatted, so the two-decimal minimum affects just the
        // price: amount_show "5" shows as "5.00", and non-numeric text throws.
        nf.setMinimumFractionDigits(2);
        holder.amountText.setText(info.currency_show + " " + nf.format(Double.valueOf(info.amount_show)));

        // Main diamond icon is 19 by 16 scaled by density, loaded from ex_coins_url with the
        // bundled diamond as fallback.
        int w = BitmapUtils.multiplyRounded(19.0F, SdkUtil.getDensity());
        int h = BitmapUtils.multiplyRounded(16.0F, SdkUtil.getDensity());
        new ImageViewLoader(holder.diamondImage, w, h, info.ex_coins_url, R.drawable.oasisgames_sdk_pay_item_diamond_logo).load();

        // When SdkUtil.isShowAllFlags() is true every row shows the flag; otherwise only rows
        // whose best is "Y", compared ignoring case. INVISIBLE keeps the flag's space in the
        // layout.
        if (SdkUtil.isShowAllFlags() || "Y".equalsIgnoreCase(info.best)) {
            holder.flagText.setVisibility(View.VISIBLE);
            holder.flagText.setBackgroundResource(R.drawable.oasisgames_sdk_pay_item_hot_l);
        } else {
            holder.flagText.setVisibility(View.INVISIBLE);
        }

        if ((GameState.controlInfo != null) && ("0".equals(GameState.controlInfo.getCharge_display_type()))) {

            //清除缓存图标
            if (holder.channelLayout.getChildCount() > 0) {
                holder.channelLayout.removeAllViews();
            }

            // The channel list is found under the key from getChannelGroupKey; lists of more than
            // one entry go through sortPayChannels before drawing.
            List<PayInfoDetail> channels = activity.normalChannelGroups.get(activity.getChannelGroupKey(info.price_product_id));
            int count = channels.size();
            if (count > 1) {
                activity.sortPayChannels(channels);
            }

            // Icons are packed three per horizontal LinearLayout. Each filled row is added when
            // the next row starts, and the last row when the final icon is placed. Example: 7
            // channels give rows of 3, 3 and 1; 0 channels add no row.
            int numperLine = 3;
            LinearLayout childView = null;
            for (int i = 0; i < count; i++) {
                if ((i % numperLine) == 0) {
                    if (childView != null) {
                        holder.channelLayout.addView(childView);
                    }
                    childView = new LinearLayout(activity);
                    childView.setOrientation(LinearLayout.HORIZONTAL);
                }

                PayInfoDetail channel = channels.get(i);
                ImageView channelImageView = new ImageView(activity);
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(itemWidth, itemHeight);

                // Drawable is looked up by name built from pay_way; 0 means no such drawable, and
                // the default mob icon is used instead.
                int channelIconId = SdkUtil.getResourceId("com.lannorio.sdk.activity", "drawable", "oasisgames_sdk_payway_" + channel.pay_way);

                if (channelIconId == 0) {
                    channelIconId = R.drawable.oasisgames_sdk_payway_mob_default;
                }

                channelImageView.setLayoutParams(para);

                // With a channel URL, Glide loads it with the local icon as placeholder; without
                // one, the local drawable is decoded straight into the view.
                if (!TextUtils.isEmpty(channel.ex_channel_url)) {
                    Glide.with(activity.getApplicationContext())
                            .load(channel.ex_channel_url)
                            .dontAnimate()
                            .placeholder(channelIconId)
                            .fitCenter()
                            .into(channelImageView);
                } else {
                    channelImageView.setImageBitmap(BitmapFactory.decodeResource(channelImageView.getResources(), channelIconId));
                }
                childView.addView(channelImageView);
                if (i == (count - 1)) {
                    holder.channelLayout.addView(childView);
                }
            }
        } else {
            holder.channelLayout.setVisibility(View.GONE);
        }

    }

    public NormalPayViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView's layout manager, not the XML root,
        // supplies the row's layout parameters.
        View convertView = activity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_pay_pager_recyclerview_item_normal, null);
        return new NormalPayViewHolder(convertView);
    }

    /**
     * Keeps the row's views found by id once, so binds do no lookups; every field is cast to the
     * view type its id has in the normal item layout.
     */
    static class NormalPayViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        TextView amountText;
        TextView coinText;
        TextView flagText;

        ImageView diamondImage;
        ImageView rewardDiamondImage;

        LinearLayout channelLayout;
        LinearLayout rewardCoinLayout;
        TextView rewardCoinText;

        NormalPayViewHolder(View v) {
            super(v);
            container = (FrameLayout) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_normal_fl);
            amountText = (TextView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_normal_amount);
            diamondImage = (ImageView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_normal_diamond);
            coinText = (TextView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_normal_coin);
            flagText = (TextView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_normal_flag);
            channelLayout = (LinearLayout) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_normal_channel);
            rewardCoinLayout = (LinearLayout) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_normal_rewardcoin_layout);
            rewardDiamondImage = (ImageView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_normal_rewarddiamond);
            rewardCoinText = (TextView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_normal_rewardcoin);
        }
    }

}
