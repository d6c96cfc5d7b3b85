/*
 * Fills rows of the recent role list from RecentUserGameInfo entries, reusing row views through a
 * tag-held view holder. Each row shows the server name with its id in brackets, the role name and
 * the level. Any field that is empty or null is shown as "-". showLoading does nothing, so the
 * inherited footer logic only swaps the footer views.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannorio.sdk.activity.OasisSdkLoginActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.RecentUserGameInfo;

import java.util.List;

public class RecentUserGameAdapter extends PageAdapter {

	OasisSdkLoginActivity loginActivity;

	public RecentUserGameAdapter(Activity activity, List<RecentUserGameInfo> data, int pages, LinearLayout footerLayout) {
		super(activity, data, pages, footerLayout);
		// The constructor casts the activity to the login activity type, so any other Activity
		// throws ClassCastException.
		loginActivity = (OasisSdkLoginActivity) activity;
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		RecentUserGameViewHolder holder = null;
		// A new row is inflated only when no recycled view is passed in; otherwise the holder is
		// read back from the view's tag.
		if (convertView == null) {
			View view = loginActivity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_login_history_roleinfo_item, null);
			holder = new RecentUserGameViewHolder();
			holder.serverNameView = (TextView) view.findViewById(R.id.oasisgames_sdk_login_role_server_id);
			holder.levelView = (TextView) view.findViewById(R.id.oasisgames_sdk_login_role_level);
			holder.roleNameView = (TextView) view.findViewById(R.id.oasisgames_sdk_login_role_name);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (RecentUserGameViewHolder) convertView.getTag();
		}
		
		RecentUserGameInfo recentUserGame = (RecentUserGameInfo) getItem(position);
		// setData
		
		if (!TextUtils.isEmpty(recentUserGame.serverName)) {
			// Combines the name with the id, so server "East" with id 12 shows as "East(12)"; the
			// id is not checked and may print as "null".
			holder.serverNameView.setText(recentUserGame.serverName + "(" + recentUserGame.serverId + ")");
		} else {
			holder.serverNameView.setText("-");
		}

		if (!TextUtils.isEmpty(recentUserGame.roleName)) {
			holder.roleNameView.setText(recentUserGame.roleName);
		} else {
			holder.roleNameView.setText("-");
		}
		
		if (!TextUtils.isEmpty(recentUserGame.level)) {
			holder.levelView.setText(recentUserGame.level);
		} else {
			holder.levelView.setText("-");
		}

		return convertView;
	}

	@Override
	public void showLoading() {

	}

	/**
	 * Cached row child views, set as the row's tag so that lookups run once per inflated row.
	 */
	static class RecentUserGameViewHolder{
		TextView serverNameView;
		TextView levelView;
		TextView roleNameView;
	}
}
