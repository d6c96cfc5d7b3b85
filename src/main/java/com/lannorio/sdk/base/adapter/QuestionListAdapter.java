/*
 * Lists customer-service questions, one row per item. Each row shows the question type, content
 * and creation time, plus a marker when replies are unread. PageAdapter supplies paging, using the
 * footer layout id and page count passed from the constructor, and calls createItemView for each
 * row. Rows are reused with a holder stored in the view's tag.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.QuestionInfo;
import com.lannorio.sdk.base.integration.DateFormatter;

import java.util.List;

public class QuestionListAdapter extends PageAdapter<QuestionInfo> {

	Activity activity;

	public QuestionListAdapter(Activity activity, @Nullable List<QuestionInfo> data, int pages, LinearLayout footerLayout) {
		super(activity, data, pages, footerLayout, R.layout.oasisgames_sdk_common_listview_foot_more, 0);
		this.activity = activity;
	}

	@Override
	public View createItemView(int position, View view, ViewGroup parent) {
		QuestionViewHolder holder;
		// A null view means a fresh row: inflate it, find its views once and store the holder in
		// the tag. A reused view just takes the holder back from the tag.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_customer_service_list_item, null);
			holder = new QuestionViewHolder();
			holder.typeText = (TextView) view.findViewById(R.id.oasisgames_sdk_customer_service_list_item_type);
			holder.titleText = (TextView) view.findViewById(R.id.oasisgames_sdk_customer_service_list_item_title);
			holder.timeText = (TextView) view.findViewById(R.id.oasisgames_sdk_customer_service_list_item_time);
			holder.otherText = (TextView) view.findViewById(R.id.oasisgames_sdk_customer_service_list_item_other);
			view.setTag(holder);
		} else {
			holder = (QuestionViewHolder) view.getTag();
		}
		final QuestionInfo question = getItem(position);
		holder.typeText.setText(question.question_type_name);
		holder.titleText.setText(question.content);
		// create_time holds seconds and is multiplied by 1000 for milliseconds: "1500000000"
		// becomes 1500000000000. Non-numeric text throws NumberFormatException.
		holder.timeText.setText(DateFormatter.formatDateTime(activity, Long.valueOf(Long.valueOf(question.create_time) * 1000L)));
		// The unread marker shows only when the count text is present and parses above zero. Empty
		// hides it, and non-numeric text throws.
		if (!TextUtils.isEmpty(question.reply_unread_count) && Integer.valueOf(question.reply_unread_count) > 0) {
			holder.otherText.setVisibility(View.VISIBLE);
		} else {
			holder.otherText.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void showLoading() {

	}

	static class QuestionViewHolder {
		TextView typeText;
		TextView titleText;
		TextView timeText;
		TextView otherText;
	}
}
