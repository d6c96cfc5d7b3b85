/*
 * Shows the pay channels as a list of icons and keeps one highlighted row for plain channels and
 * one for package channels. The two selected positions are stored on the pay activity, so the
 * activity and this adapter share them. A full bind draws the icon, sets the highlight and
 * installs the click handler. A tap redraws only the row losing the highlight and the row gaining
 * it, through partial binds that carry payload 0 or 1, and then tells the activity which channel
 * was chosen.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lannorio.sdk.activity.OasisSdkPayActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.integration.BitmapUtils;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.util.List;

/**
 * 支付渠道列表适配器
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    /**
     * Supplies selectedChannelPosition and selectedPackagePosition, which this adapter reads and
     * writes, and receives onPayChannelSelected.
     */
    OasisSdkPayActivity payActivity;
    List<PayInfoDetail> data;

    private int itemWidth = 0;
    private int itemHeight = 0;

    public ChannelAdapter(Activity activity, List<PayInfoDetail> data) {
        // The cast needs the host to be an OasisSdkPayActivity; any other Activity throws
        // ClassCastException here.
        this.payActivity = ((OasisSdkPayActivity) activity);
        this.data = data;

        // The 98 and 30 sizes are scaled by the screen density from SdkUtil.getDensity().
        itemWidth = BitmapUtils.multiplyRounded(98.0F, SdkUtil.getDensity());
        itemHeight = BitmapUtils.multiplyRounded(30.0F, SdkUtil.getDensity());
    }

    /**
     * 创建并绑定记录控件
     */
    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(payActivity).inflate(R.layout.oasisgames_sdk_paychannel_item, parent, false);
        return new ChannelViewHolder(view);
    }

    /**
     * 绑定由带 payload 的重载完成
     */
    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
    }

    /**
     * RecyclerView calls this three-argument overload, so all binding is done here and the
     * two-argument one stays empty; an empty payload list means a full bind.
     */
    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, int position, List<Object> payload) {
        final PayInfoDetail payInfo = data.get(position);
        if (payload.isEmpty()) {
            // The drawable name comes from pay_way, and getResourceId gives 0 when no such
            // drawable exists, which selects the default icon.
            String imageName = "oasisgames_sdk_payway_" + payInfo.pay_way;
            int drawableId = SdkUtil.getResourceId("com.lannorio.sdk.activity", "drawable", imageName);
            if (drawableId == 0) {
                drawableId = R.drawable.oasisgames_sdk_payway_mob_default;
            }
            if (!TextUtils.isEmpty(payInfo.ex_channel_url)) {
                // The local drawable is the placeholder while the remote icon loads; the
                // application context keeps the request out of the activity's lifecycle.
                Glide.with(payActivity.getApplicationContext()).load(payInfo.ex_channel_url)
                        .dontAnimate().placeholder(drawableId).fitCenter().into(holder.icon);
            } else {
                // Clearing cancels any Glide load left on this recycled view, so a late remote
                // image cannot replace the local bitmap.
                Glide.clear(holder.icon);
                Bitmap bitmap = BitmapFactory.decodeResource(holder.icon.getResources(), drawableId);
                holder.icon.setImageBitmap(bitmap);
            }

            // && binds tighter than ||, so a row without package_type is checked against
            // selectedChannelPosition and a row with one against selectedPackagePosition.
            if (TextUtils.isEmpty(payInfo.package_type) && payActivity.selectedChannelPosition == position ||
                    !TextUtils.isEmpty(payInfo.package_type) && payActivity.selectedPackagePosition == position) {
                holder.itemLayout.setBackgroundColor(payActivity.getResources().getColor(R.color.oasisgames_sdk_color_bg_content));
            } else {
                holder.itemLayout.setBackgroundDrawable(null);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (TextUtils.isEmpty(payInfo.package_type)) {
                        // holder.getAdapterPosition() is used instead of the captured position,
                        // which can be out of date once items move without a rebind.
                        if (payActivity.selectedChannelPosition == holder.getAdapterPosition()) {
                            return;
                        }
                        // Example: with 2 selected, tapping row 5 sends payload 0 to row 2, stores
                        // 5, then sends payload 1 to row 5, so only those two rows redraw their
                        // background.
                        notifyItemChanged(payActivity.selectedChannelPosition, 0);
                        payActivity.selectedChannelPosition = holder.getAdapterPosition();
                    } else {
                        if (payActivity.selectedPackagePosition == holder.getAdapterPosition()) {
                            return;
                        }
                        notifyItemChanged(payActivity.selectedPackagePosition, 0);
                        payActivity.selectedPackagePosition = holder.getAdapterPosition();
                    }
                    notifyItemChanged(holder.getAdapterPosition(), 1);

                    // The activity is told only after both positions and notifications are
                    // updated.
                    payActivity.onPayChannelSelected(payInfo);
                }
            });
        } else {
            // Notifications merged into one bind carry their payloads in order; the last one is
            // the row's current highlight.
            switch ((int) payload.get(payload.size() - 1)) {
                // Payload 0 clears the highlight.
                case 0:
                    holder.itemLayout.setBackgroundDrawable(null);
                    break;
                // Payload 1 applies the highlight colour.
                case 1:
                    holder.itemLayout.setBackgroundColor(payActivity.getResources().getColor(R.color.oasisgames_sdk_color_bg_content));
                    break;
            }
        }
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
    static class ChannelViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        ImageView icon;

        ChannelViewHolder(View view) {
            super(view);
            // The holder looks up the row layout and icon once, so rebinds skip findViewById.
            itemLayout = (RelativeLayout) view.findViewById(R.id.oasisgames_sdk_paychannel_item);
            icon = (ImageView) view.findViewById(R.id.oasisgames_sdk_paychannel_item_img);
        }
    }
}
