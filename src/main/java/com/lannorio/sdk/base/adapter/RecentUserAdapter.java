/*
 * Fills rows of the recent-login list from RecentUser entries, reusing row views through a
 * tag-held view holder. Each row gets a platform icon, an account label and a formatted login
 * time. The platform decides which name field is shown and which icon is used, with a fixed icon
 * and text for the "auto" platform. showLoading does nothing, so the inherited footer logic only
 * swaps the footer views.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannorio.sdk.activity.OasisSdkLoginActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.MemberBaseInfo;
import com.lannorio.sdk.base.entity.RecentUser;
import com.lannorio.sdk.base.integration.DateFormatter;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.util.List;

public class RecentUserAdapter extends PageAdapter {

	OasisSdkLoginActivity loginActivity;
	
	public RecentUserAdapter(Activity activity, List<RecentUser> data, int pages, LinearLayout footerLayout) {
		super(activity, data, pages, footerLayout);
		// The constructor casts the activity to the login activity type, so any other Activity
		// throws ClassCastException here.
		loginActivity = (OasisSdkLoginActivity) activity;
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		RecentUserViewHolder holder = null;
		// A fresh row is inflated only when there is no recycled view; a recycled row already
		// carries its holder as its tag.
		if(null==convertView){
			View view = loginActivity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_login_history_item, null);
			holder = new RecentUserViewHolder();
			holder.iconView = (ImageView) view.findViewById(R.id.oasisgames_sdk_login_history_icon);
			holder.accountView = (TextView) view.findViewById(R.id.oasisgames_sdk_login_history_account);
			holder.dateView = (TextView) view.findViewById(R.id.oasisgames_sdk_login_history_recent_date);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (RecentUserViewHolder) convertView.getTag();
		}
		RecentUser recentUser = (RecentUser) getItem(position);
		// setData
		if(MemberBaseInfo.isUseNickNameForPlatform(recentUser.platform)){
			// The icon is found by name from a fixed prefix followed by the platform string, so
			// each such platform needs a drawable with that name.
			holder.iconView.setBackgroundResource(SdkUtil.getResourceId("com.lannorio.sdk.activity", "drawable", "oasisgames_sdk_common_logo_"+recentUser.platform));
			// Falls back to the platform string when the nickname is empty or null.
			holder.accountView.setText(TextUtils.isEmpty(recentUser.oasnickname)? recentUser.platform : recentUser.oasnickname);
		} else if(MemberBaseInfo.isUseUserNameForPlatform(recentUser.platform)){
			holder.iconView.setBackgroundResource(SdkUtil.getResourceId("com.lannorio.sdk.activity", "drawable", "oasisgames_sdk_common_logo_"+recentUser.platform));
			holder.accountView.setText(TextUtils.isEmpty(recentUser.username)? recentUser.platform : recentUser.username);
		} else if("auto".equals(recentUser.platform)){//自动登录
			holder.iconView.setBackgroundResource(R.drawable.oasisgames_sdk_common_logo_oas);
			holder.accountView.setText(loginActivity.getString(R.string.oasisgames_sdk_pcenter_notice_10));
		} else {
			// Resource id 0 clears the icon background for platforms with no known icon.
			holder.iconView.setBackgroundResource(0);
			holder.accountView.setText(recentUser.platform);
		}
		// Appending "000" turns a seconds count into milliseconds; a time of 123 becomes 123000. A
		// time that is null or not numeric makes parseLong throw NumberFormatException.
		holder.dateView.setText(DateFormatter.formatDateTime(loginActivity, Long.valueOf(Long.parseLong(recentUser.time+"000"))));
		return convertView;
	}

	@Override
	public void showLoading() {
	}
	
	/**
	 * Cached row child views, kept as the row's tag so that findViewById runs only once per
	 * inflated row.
	 */
	static class RecentUserViewHolder{
		ImageView iconView;
		TextView accountView;
		TextView dateView;
	}
	
}
