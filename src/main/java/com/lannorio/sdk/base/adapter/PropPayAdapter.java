/*
 * Binds each prop package in the payment RecyclerView. Each row shows the price with two decimals,
 * the description, title, a hot flag, and an optional prop image. When the charge display type is
 * "0", it also shows a grid of channel icons taken from the activity's propChannelGroups. A tap
 * either opens that channel group or selects the package and starts payment. The number of icons
 * per grid row is fixed in the constructor from the page width.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class PropPayAdapter extends RecyclerView.Adapter {

	/**
	 * Start values only; the constructor replaces both sizes with density-scaled ones and may
	 * lower column to 2.
	 */
	private int itemWidth = 48;
	private int itemHeight = 16;
	private int column = 3;

	public List<PayInfoDetail> data;
	OasisSdkPayActivity activity;

	public PropPayAdapter(Activity activity, List<PayInfoDetail> data, int pagewidth, LinearLayout pagelayout) {
		this.activity = (OasisSdkPayActivity) activity;
		this.data = data;
		this.itemWidth = BitmapUtils.multiplyRounded(48.0F, SdkUtil.getDensity());
		this.itemHeight = BitmapUtils.multiplyRounded(16.0F, SdkUtil.getDensity());

		//动态计算每行显示个数
		if (pagewidth / itemWidth < 3) {
			column = 2;
		}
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
		bindView((PropPayViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return newViewHolder(parent, viewType);
	}

	public void bindView(PropPayViewHolder holder, int position) {
		final PayInfoDetail info = data.get(position);

		NumberFormat nf = NumberFormat.getNumberInstance(new Locale(GlobalConfig.getInstance().language));
		// Used only for the price here, which therefore always shows at least two decimals.
		nf.setMinimumFractionDigits(2);

		// With display type "0", a tap opens the prop channel group for this product; otherwise
		// the package becomes selectedPayInfo and payment starts.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GameState.controlInfo != null && "0".equals(GameState.controlInfo.getCharge_display_type())) {
					activity.showPayChannels(activity.propChannelGroups.get(activity.getChannelGroupKey(info.price_product_id)));
				}else{
					activity.selectedPayInfo = info;
					activity.onClickToPay(v);
				}
			}
		});

		holder.amountText.setText(info.currency_show + " " + nf.format(Double.valueOf(info.amount_show)));

		holder.descriptionText.setText(info.fb_description);
		holder.titleText.setText(info.fb_plural_title);

		// The flag uses the prop-specific hot drawable; INVISIBLE keeps its space when hidden.
		if (SdkUtil.isShowAllFlags() || "Y".equalsIgnoreCase(info.best)) {
			holder.flagText.setVisibility(View.VISIBLE);
			holder.flagText.setBackgroundResource(R.drawable.oasisgames_sdk_pay_item_hot_p);
		} else {
			holder.flagText.setVisibility(View.INVISIBLE);
		}

		if ((GameState.controlInfo != null) && ("0".equals(GameState.controlInfo.getCharge_display_type()))) {

			//清除缓存图标
			if (holder.channelLayout.getChildCount() > 0) {
				// Rows left by a recycled holder's earlier item are removed before rebuilding.
				holder.channelLayout.removeAllViews();
			}

			List<PayInfoDetail> channels = activity.propChannelGroups.get(activity.getChannelGroupKey(info.price_product_id));
			int count = channels.size();

			LinearLayout childView = null;
			// Icons fill rows of column icons each: a row is added when the next starts and at the
			// last icon. Example with column 2 and 5 channels: rows of 2, 2 and 1.
			for (int i = 0; i < count; i++) {
				if ((i % this.column) == 0) {
					if (childView != null) {
						holder.channelLayout.addView(childView);
					}
					childView = new LinearLayout(activity);
					childView.setOrientation(LinearLayout.HORIZONTAL);
				}

				PayInfoDetail channel = channels.get(i);
				ImageView channelImageView = new ImageView(activity);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(itemWidth, itemHeight);
				channelImageView.setLayoutParams(para);
				// The epin drawable sits as background behind whatever image ImageViewLoader sets,
				// with the pay_way drawable id passed as its fallback.
				channelImageView.setBackgroundResource(R.drawable.oasisgames_sdk_payway_mob_epin);
				ImageViewLoader loader = new ImageViewLoader(channelImageView, itemWidth, itemHeight, channel.ex_channel_url, SdkUtil.getResourceId("com.lannorio.sdk.activity",
						"drawable", "oasisgames_sdk_payway_" + channel.pay_way));
				loader.load();
				childView.addView(channelImageView);
				if (i == (count - 1)) {
					holder.channelLayout.addView(childView);
				}
			}
		} else {
			holder.channelLayout.setVisibility(View.GONE);
		}
		// With no prop URL, the holder's image is cleared, so a recycled view shows no earlier
		// item's picture.
		if (!TextUtils.isEmpty(info.ex_prop_url)) {
			// The tag holds the URL being loaded and is cleared alongside the image when there is
			// none. The image is 90 by 32 scaled by density, with fallback id 0.
			holder.propImage.setTag(info.ex_prop_url);
			int w = BitmapUtils.multiplyRounded(90.0F, SdkUtil.getDensity());
			int h = BitmapUtils.multiplyRounded(32.0F, SdkUtil.getDensity());
			new ImageViewLoader(holder.propImage, w, h, info.ex_prop_url, 0).load();
		} else {
			holder.propImage.setTag(null);
			holder.propImage.setImageDrawable(null);
		}

	}

	public PropPayViewHolder newViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the layout manager supplies the row's layout parameters.
		View convertView = activity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_pay_pager_recyclerview_item_prop, null);
		return new PropPayViewHolder(convertView);
	}

	static class PropPayViewHolder extends RecyclerView.ViewHolder {
		FrameLayout container;
		TextView amountText;
		TextView descriptionText;
		TextView titleText;
		ImageView propImage;
		TextView flagText;
		LinearLayout channelLayout;

		private PropPayViewHolder(View v) {
			super(v);
			container = (FrameLayout) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_prop_fl);
			amountText = (TextView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_prop_amount);
			descriptionText = (TextView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_prop_descrip);
			titleText = (TextView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_prop_title);
			propImage = (ImageView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_prop_img);
			flagText = (TextView) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_prop_flag);
			channelLayout = (LinearLayout) v.findViewById(R.id.oasisgames_sdk_pay_pager_recyclerview_item_prop_channel);
		}
	}
}
