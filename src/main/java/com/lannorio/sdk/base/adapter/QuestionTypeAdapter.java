/*
 * Fills a paged list with question categories, showing each QuestionType's name in a single
 * TextView per row and reusing row views through QuestionTypeViewHolder.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannorio.sdk.activity.OasisSdkCustomerServiceListFixActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.QuestionType;

import java.util.List;

/***
 * @desc	：问题分类选择页面适配器
 * 
 */

public class QuestionTypeAdapter extends PageAdapter<QuestionType> {
	OasisSdkCustomerServiceListFixActivity activity;

	public QuestionTypeAdapter(Activity context, List<QuestionType> list, int limit, LinearLayout listViewLayout) {
		super(context, list, limit, listViewLayout);
		// Because of this cast, the adapter only works inside that one activity type; any other
		// Activity throws ClassCastException at construction.
		activity = (OasisSdkCustomerServiceListFixActivity) context;
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		QuestionTypeViewHolder holder = null;
		// A new row is inflated only when the list offers no view to reuse. Recycled rows already
		// carry their holder in the tag, so only the name text needs resetting for each position.
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_customer_service_type_item, null);
			holder = new QuestionTypeViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.oasisgames_sdk_customer_service_type_item_content);
			convertView.setTag(holder);
		} else {
			holder = (QuestionTypeViewHolder) convertView.getTag();
		}
		QuestionType fixType = this.getItem(position);
		holder.nameView.setText(fixType.name);
		return convertView;
	}

	@Override
	public void showLoading() {
	}

	/** 列表缓存View类 **/
	static class QuestionTypeViewHolder {
		TextView nameView;
	}
}
