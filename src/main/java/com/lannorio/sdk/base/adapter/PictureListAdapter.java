/*
 * Shows picture URLs as square thumbnails in a grid. Items found in the host activity's
 * selectedPictures get a visible selected badge and mask. The click listener is attached once per
 * inflated view and reads the URL from the view's tag. bindView rewrites that tag on every bind,
 * so a recycled view reports its current item to the listener set with setOnItemClickListener.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannorio.sdk.activity.OasisSdkPictureListActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.integration.BitmapUtils;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.util.List;

public class PictureListAdapter extends RecyclerView.Adapter {

	int targetWidth;
	List<String> data;

	OasisSdkPictureListActivity activity;

	public PictureListAdapter(Activity activity, List<String> data, int pageWidth, LinearLayout pagelayout, int columns) {
		this.activity = (OasisSdkPictureListActivity) activity;
		this.data = data;
		int w = this.activity.getWindowManager().getDefaultDisplay().getWidth();
		int padding = BitmapUtils.multiplyRounded(4.0F, SdkUtil.getDensity());
		// Thumbnail side is the screen width minus a 4-unit density-scaled gap before, between and
		// after the columns, split evenly. Example: width 1080, 3 columns and an 8 px gap give
		// (1080 - 4 * 8) / 3 = 349 px.
		targetWidth = (w - (columns + 1) * padding) / columns;
	}

	public interface OnItemClickListener {
		void onItemClick(View itemView, String data);
	}

	/**
	 * Null until setOnItemClickListener is called; taps are ignored while it is null.
	 */
	public OnItemClickListener itemClickListener = null;

	@Override
	public int getItemCount() {
		if (data != null) {
			return data.size();
		}
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindView((PictureViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return newViewHolder(parent, viewType);
	}

	public void bindView(PictureViewHolder holder, int position) {
		String url = data.get(position);

		//设定item布局
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(targetWidth, targetWidth);
		// Size is reset each bind so every thumbnail is targetWidth square, whatever layout the
		// inflated item had.
		holder.image.setLayoutParams(para);

		// Glide is tied to the activity and shows the default background until the URL loads;
		// fitCenter keeps the whole picture inside the square.
		Glide.with(activity)
				.load(url)
				.dontAnimate()
				.placeholder(R.drawable.oasisgames_sdk_customer_bg_default)
				.fitCenter()
				.into(holder.image);

		// 选中图标
		if (activity.selectedPictures.contains(url)) {
			holder.selectedView.setVisibility(View.VISIBLE);
			holder.maskImage.setVisibility(View.VISIBLE);
		} else {
			holder.selectedView.setVisibility(View.INVISIBLE);
			holder.maskImage.setVisibility(View.INVISIBLE);
		}

		// 设置点击item时要传回的数据
		holder.itemView.setTag(url);
	}

	public PictureViewHolder newViewHolder(ViewGroup parent, int viewType) {
		// The listener is attached here rather than in bindView, so each view gets it once; the
		// URL comes from the tag at click time.
		View convertView = activity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_picture_list_item, null);
		// 设置Item的点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, (String) v.getTag());
				}
			}
		});
		return new PictureViewHolder(convertView);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	static class PictureViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView selectedView;
		ImageView maskImage;

		PictureViewHolder(View v) {
			super(v);
			image = (ImageView) v.findViewById(R.id.oasisgames_sdk_pictrue_list_item_img);
			selectedView = (TextView) v.findViewById(R.id.oasisgames_sdk_pictrue_list_item_selected);
			maskImage = (ImageView) v.findViewById(R.id.oasisgames_sdk_pictrue_list_item_mask);
		}
	}

}
