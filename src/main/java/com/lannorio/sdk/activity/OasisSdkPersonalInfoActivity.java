/*
 * Shows the current user's account-binding screen: a tappable terms and privacy notice, an
 * optional password-change entry, and one row per login platform, bound or not. onCreate builds
 * the fixed views in init. loadConnectedInfo then merges the user's bound accounts with a default
 * platform set into connectedInfoList, and refreshConnectedViews turns that list into rows.
 * Tapping an unbound row opens the bind screen for a result. onActivityResult then either forwards
 * a switch-account result and finishes, or rereads the list and redraws it. Both list steps read
 * the shared GameState.currentUser.
 */
package com.lannorio.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannorio.sdk.base.entity.MemberBaseInfo;
import com.lannorio.sdk.base.entity.UserConnectedInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 账号绑定主界面
 */
public class OasisSdkPersonalInfoActivity extends OasisSdkBaseActivity {
	private View connectedView;
	/**
	 * Rows in display order: unbound placeholders first, then the user's entries.
	 * loadConnectedInfo fills it, refreshConnectedViews reads it, and onDestroy empties and nulls
	 * it.
	 */
	List<UserConnectedInfo> connectedInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oasisgames_sdk_personal_info);
		init();
		
		// Order matters: refreshConnectedViews iterates connectedInfoList, which is only created
		// inside loadConnectedInfo.
		loadConnectedInfo();
		refreshConnectedViews();

		// 全面屏适配
		NotchFitManager.fitNotch(this, findViewById(R.id.oasisgames_sdk_person_info_notch_content), mToolbar, NotchScreenType.FULL_SCREEN, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 返回值为RESULT_CANCELLED时，父activity不需要更新
		if (requestCode == 65534 && resultCode == RESULT_OK) {
			// 切换到已绑定的账号,或者直接退出游戏
			if (data != null && "bind-to-switch".equalsIgnoreCase(data.getStringExtra("from"))) {
				// When the bind screen asks to switch to an already bound account, its result
				// intent is passed on unchanged to whoever started this activity, and the list is
				// not reloaded.
				// Opened without a caller (the floating menu), the switch ends here as a login does.
				if (getCallingActivity() == null && GameState.platformInterface != null) {
					GameState.platformInterface.reloadGame(GameState.currentUser);
					SdkUtils.logReloadGame();
				}
				setResult(RESULT_OK, data);
				finish();
				return;
			}
			
			// Reread GameState.currentUser and redraw every row; calling refreshConnectedViews
			// alone would only redraw the old list.
			loadConnectedInfo();
			refreshConnectedViews();

			// After the redraw, a non-empty last_change_pwd_time on the current user opens the
			// reset screen on top of this one.
			if (GameState.currentUser != null && !TextUtils.isEmpty(GameState.currentUser.last_change_pwd_time)) {
				startActivity(new Intent().setClass(this, OasisSdkLoginResetActivity.class));
			}
		}
	}

	public void init() {
		initializeToolbar(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
		setTitle(getString(R.string.oasisgames_sdk_account_info));

		connectedView = findViewById(R.id.oasisgames_sdk_connected_view);
		TextView tv = (TextView) findViewById(R.id.oasisgames_sdk_connected_privacy_info);
		String agreementFormat = getString(R.string.oasisgames_sdk_common_agreement4);
		String tempUserProtocol = getString(R.string.oasisgames_sdk_common_user_agreement);
		String tempPrivacy = getString(R.string.oasisgames_sdk_common_privacy_agreement);
		// Both phrases are inserted into the format string, and the first occurrence of each
		// phrase in the result becomes a clickable span.
		SpannableString userProtocol = new SpannableString(String.format(agreementFormat, tempUserProtocol, tempPrivacy));

		int userProtocolIndex = userProtocol.toString().indexOf(tempUserProtocol);
		// Each link's base address ends in a language parameter whose value showRuleDialog
		// appends.
		userProtocol.setSpan(new LinkSpan("https://mobile.example/about/TermsofService.php?lang="), userProtocolIndex, userProtocolIndex + tempUserProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int privacyPolicyIndex = userProtocol.toString().indexOf(tempPrivacy);
		userProtocol.setSpan(new LinkSpan("https://mobile.example/about/PrivacyPolicy.php?lang="), privacyPolicyIndex, privacyPolicyIndex + tempPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(userProtocol);
		// Without LinkMovementMethod, taps on the text never reach ClickableSpan.onClick.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		// An account that has a password can change it.
		View modifyView = findViewById(R.id.oasisgames_sdk_pcenter_modify);
		// The entry keeps the layout's default visibility unless the flag is exactly "1"; the
		// click listener is attached either way.
		if (GameState.currentUser != null && "1".equals(GameState.currentUser.last_change_pwd_time)) {
			modifyView.setVisibility(View.VISIBLE);
		}
		modifyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(OasisSdkPersonalInfoActivity.this, OasisSdkModifyActivity.class));
			}
		});
	}

	/**
	 * Clickable text range that opens its base address in the in-app rule dialog.
	 */
	private class LinkSpan extends ClickableSpan {
		String jumpUrl;

		LinkSpan(String jumpUrl) {
			this.jumpUrl = jumpUrl;
		}

		@Override
		public void onClick(View widget) {
			showRuleDialog(jumpUrl);
		}
	}

	// 用户协议和隐私条款
	private void showRuleDialog(String url) {
		// An empty base address shows nothing; otherwise the configured language code is appended,
		// e.g. a base ending in "lang=" plus "en" loads "...lang=en".
		if (TextUtils.isEmpty(url)) { return; }

		final String ruleUrl = url + GlobalConfig.getInstance().language;
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its content is replaced, so AlertDialog's own layout setup
		// does not overwrite the custom view, and the lookups below find the progress bar and
		// WebView.
		dialog.show();
		dialog.setContentView(R.layout.oasisgames_sdk_login_userrule_dialog);
		final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.oasisgames_sdk_login_userrule_load_progress);
		final WebView webView = (WebView) dialog.findViewById(R.id.oasisgames_sdk_login_userrule_webview);
		webView.loadUrl(ruleUrl);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Follow-up links load inside this same WebView instead of being handed to another
				// app; returning true marks the URL as handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The progress bar is shown when each page starts loading and hidden when it
				// finishes.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});
		// 关闭按钮
		LinearLayout close = (LinearLayout) dialog.findViewById(SdkUtil.getResourceId("id", "oasisgames_sdk_login_userrule_close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 关闭时释放WebView
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				try {
					if (webView != null) {
						webView.clearHistory();
						// The WebView is detached from its parent before destroy(). Any exception
						// is only printed, so dismissal still completes.
						ViewGroup webParent = (ViewGroup) webView.getParent();
						webParent.removeView(webView);
						webView.destroy();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Discards every existing row and adds one per list entry, in list order. It needs
	 * loadConnectedInfo to have run first, because connectedInfoList is null until then.
	 */
	public void refreshConnectedViews() {
		((ViewGroup) connectedView).removeAllViews();
		for (UserConnectedInfo info : connectedInfoList) {
			addConnectedItem(info);
		}
	}

	private void addConnectedItem(final UserConnectedInfo info) {
		View itemView = getLayoutInflater().inflate(R.layout.oasisgames_sdk_pcenter_connected_item, null);
		TextView icon = (TextView) itemView.findViewById(R.id.oasisgames_sdk_connected_icon);
		TextView usernameView = (TextView) itemView.findViewById(R.id.oasisgames_sdk_connected_username);

		TextView platformView = (TextView) itemView.findViewById(R.id.oasisgames_sdk_connected_platform);
		TextView usingView = (TextView) itemView.findViewById(R.id.oasisgames_sdk_connected_using);
		TextView right = (TextView) itemView.findViewById(R.id.oasisgames_sdk_common_bind_jiantou);
		TextView unConnectedView = (TextView) itemView.findViewById(R.id.oasisgames_sdk_unconnected);

		// 已绑定
		if (info.isConnected) {
			right.setVisibility(View.GONE);
			usernameView.setVisibility(View.VISIBLE);
			unConnectedView.setVisibility(View.GONE);
			// 正在使用的账号显示“正在使用”
			if (GameState.currentUser.platform.equals(info.platform)) {
				usingView.setVisibility(View.VISIBLE);
			}

			// 已绑定，不可点击
			itemView.setClickable(false);

			SdkUtil.log("examplegames", info.nickname + "   " + info.username);
			// Some platforms display the username and others the nickname; either one falls back
			// to the generic connected text when empty.
			if (MemberBaseInfo.isUseUserNameForPlatform(info.platform)) {
				usernameView.setText(TextUtils.isEmpty(info.username) ? getString(R.string.oasisgames_sdk_pcenter_connnected)  : info.username);
			} else {
				usernameView.setText(TextUtils.isEmpty(info.nickname) ? getString(R.string.oasisgames_sdk_pcenter_connnected) : info.nickname);
			}
		} else {
			unConnectedView.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			usernameView.setVisibility(View.GONE);

			itemView.setClickable(true);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("platform", info.platform);
					intent.setClass(OasisSdkPersonalInfoActivity.this, OasisSdkBindActivity.class);
					// The request code must match the one checked in onActivityResult, or the bind
					// result is ignored.
					startActivityForResult(intent, 65534);
				}
			});
		}

		// Icon and label resources are looked up by name from the platform key. For example,
		// "google" resolves the drawable "oasisgames_sdk_common_logo_google" and the string
		// "oasisgames_sdk_pcenter_google"; "oas" uses a fixed label string instead.
		icon.setBackgroundResource(SdkUtil.getResourceId("com.lannorio.sdk.activity", "drawable", "oasisgames_sdk_common_logo_" + info.platform));

		if ("oas".equalsIgnoreCase(info.platform)) {
			platformView.setText(getString(R.string.oasisgames_sdk_pcenter_oasgames));
		} else {
			platformView.setText(getString(SdkUtil.getResourceId("com.lannorio.sdk.activity", "string", "oasisgames_sdk_pcenter_" + info.platform)));
		}

		((ViewGroup) connectedView).addView(itemView);
	}

	/**
	 * Starts from a map of default platform keys mapped to null, plus line and vk when enabled,
	 * then overwrites each key the user has bound with that entry. Every key still null gets an
	 * unbound placeholder inserted at the front of the list, so unbound rows come before bound
	 * ones, in HashMap iteration order. Example: a user bound only to facebook gets email, mobile,
	 * google and twitter placeholders, followed by the facebook entry.
	 */
	private void loadConnectedInfo() {
		Map<String, UserConnectedInfo> bindInfos = new HashMap<String, UserConnectedInfo>();
		// 默认显示内容：邮箱、手机、Facebook、Google、Twitter
		bindInfos.put("email", null);
		bindInfos.put("mobile", null);
		bindInfos.put("facebook", null);
		bindInfos.put("google", null);
		bindInfos.put("twitter", null);

		if (SdkUtils.isLineShown(this)) {
			bindInfos.put("line", null);
		}
		if (SdkUtils.isVkShown(this)) {
			bindInfos.put("vk", null);
		}

		if (connectedInfoList == null) {
			connectedInfoList = new ArrayList<UserConnectedInfo>();
		}

		// 把用户绑定的账号信息放到可用列表中
		if (GameState.currentUser != null && GameState.currentUser.connectedInfoList != null) {
			// The list is replaced only when the user has a bound-account list. Otherwise the
			// previous entries, placeholders included, stay and refill the map, so no duplicate
			// placeholders are added.
			connectedInfoList.clear();
			connectedInfoList.addAll(GameState.currentUser.connectedInfoList);
		}

		// 把绑定的账号信息放到map中，用于判断默认平台是否绑定
		if (connectedInfoList != null && !connectedInfoList.isEmpty()) {
			for (UserConnectedInfo info : connectedInfoList) {
				// Bound platforms outside the defaults also enter the map but are non-null, so
				// they add no placeholder and still appear as rows from the list.
				bindInfos.put(info.platform, info);
			}
		}

		// 未绑定的默认平台放到可用列表中
		Iterator<String> it = bindInfos.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			UserConnectedInfo info = bindInfos.get(key);
			if (info == null) {
				info = new UserConnectedInfo();
				info.isConnected = false;
				info.platform = key;
				connectedInfoList.add(0, info);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the row list and releases it when the screen closes.
		if (connectedInfoList != null) {
			connectedInfoList.clear();
			connectedInfoList = null;
		}
	}
}
