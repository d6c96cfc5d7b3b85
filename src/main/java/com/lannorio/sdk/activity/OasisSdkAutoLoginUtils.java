/*
 * Runs the automatic login as a full-screen activity: onCreate starts the request, and
 * LoginResultListener routes the outcome. Success leads either straight into finishLoginFlow or
 * first through one prompt: bind notice, privacy dialog or personal-info notice, each of which
 * finishes the flow when closed. Failure either hands off to the login, sandbox or feedback
 * activity, or shows an error dialog that retries, opens the login screen or quits. All branches
 * share GameState statics and end by finishing this activity.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.KtPlayManager;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.lannorio.sdk.base.task.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class OasisSdkAutoLoginUtils extends OasisSdkBaseActivity {

	private String TAG = OasisSdkAutoLoginUtils.class.getSimpleName();
	Activity activity;

	/**
	 * Shared by both startActivityForResult calls; onActivityResult finishes the login flow only
	 * for this code, whatever the result code is.
	 */
	final int REQUEST_CODE = 1000;

	// 提示完善个人信息的登录次数（3的幂）
	int[] pow = { 1, 3, 9, 27, 81, 243, 729, 2187, 6561, 19683, 59049, 177147, 531441, 1594323, 4782969 };

	/**
	 * These values are sent as strings in the "uitype" extra to OasisSdkLoginActivity; only -1 is
	 * also compared against fromPageType here.
	 */
	private final int UITYPE_PAGEAUTOLOGIN = -1;
	private final int UITYPE_PAGELOGINSELECT = 0;
	private final int UITYPE_PAGELOGININPUT = 1;
	private final int UITYPE_PAGEREGIST = 2;
	private final int UITYPE_FACEBOOK = 3;
	private final int UITYPE_CHANGEUSER = 4;
	private final int UITYPE_NOTICE_CONFIRM = 5;
	private final int UITYPE_NOTICE_ERROR = 6;
	private final int UITYPE_NOTICE_TOLOGININPUT = 7;
	private final int UITYPE_HISTORY_ACCOUNTS = 8;
	private final int UITYPE_CHANGEUSER_HISTORY_ACCOUNTS_LOAD = 9;
	/**
	 * Set by whichever button closes the error dialog, and read by its dismiss listener: true
	 * takes the quit branch, false takes the retry or redirect branch.
	 */
	boolean showAutoLoginExceptionHandlerFlag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// The login request starts as soon as the activity is created; there is no layout of its
		// own beyond the wait screen.
		loginByAuto();
	}

	public void loginByAuto() {
		setWaitScreen(true);
		// The previous user is dropped and the stored "currentuserinfos" is blanked before the
		// request, so no earlier session stays in GameState while the listener runs; it is kept
		// as the backup user, whom the network receiver logs in again if this login fails.
		if (GameState.currentUser != null) {
			GameState.backupUser = GameState.currentUser;
			GameState.currentUser = null;
		}
		SdkUtil.putValue("currentuserinfos", "");
		SdkUtils.trackStep("sdk_track_step2");
		ApiClient.getInstance().autoLogin(new LoginResultListener());
	}

	/**
	 * The dialog cannot be cancelled, so one of its two buttons must be pressed. Both buttons
	 * dismiss the loading indicator. The negative button opens the policy page, and the flow ends
	 * when that page closes. The positive button ends it at once.
	 */
	private void showPrivacyDialogForLogin() {
		SdkUtil.putValue("current_user_privacy_" + GameState.currentUser.uid, true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.oasisgames_sdk_login_accredit_title);
		builder.setMessage(getString(R.string.oasisgames_sdk_privacy_dialog_content));
		builder.setNegativeButton(getString(R.string.oasisgames_sdk_privacy_dialog_btn_1), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ApiClient.getInstance().dismissLoading();
				showUserRuleDialog("https://mobile.sdk.example/about/PrivacyPolicy.php?lang=");
			}
		});
		builder.setPositiveButton(getString(R.string.oasisgames_sdk_privacy_dialog_btn_2), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ApiClient.getInstance().dismissLoading();
				finishLoginFlow();
			}
		});
		builder.show();
	}

	private void showUserRuleDialog(String ruleUrl) {
		// With no URL there is nothing to show, so the flow ends directly instead of opening an
		// empty dialog.
		if (TextUtils.isEmpty(ruleUrl)) {
			finishLoginFlow();
			return;
		}

		ruleUrl += GlobalConfig.getInstance().language;
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(R.layout.oasisgames_sdk_login_userrule_dialog);

		final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.oasisgames_sdk_login_userrule_load_progress);
		final WebView rule = (WebView) dialog.findViewById(R.id.oasisgames_sdk_login_userrule_webview);
		rule.loadUrl(ruleUrl);
		rule.getSettings().setJavaScriptEnabled(true);
		rule.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});

		LinearLayout userruleClose = (LinearLayout) dialog.findViewById(SdkUtil.getResourceId("id", "oasisgames_sdk_login_userrule_close"));
		userruleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Every way of closing this dialog, whether the close button or otherwise, ends the login
		// flow. The WebView is then detached from its parent and destroyed so it is not kept alive
		// after the dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finishLoginFlow();
				try {
					if (rule != null) {
						rule.clearHistory();
						((ViewGroup) rule.getParent()).removeView(rule); // 移除使用的控件
						rule.destroy();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * fromPageType -1 means the request threw an exception, 0 means the server reported failure,
	 * and 1 selects the banned-account texts. autoLoginUIType 1 makes the inner button retry auto
	 * login. Any other value sends that button to the login screen. The dialog is skipped when the
	 * activity is null or finishing.
	 */
	private void showAutoLoginExceptionHandler(final int fromPageType, final int autoLoginUIType) {
		if (activity != null && !activity.isFinishing()) {
			final AlertDialog d = new AlertDialog.Builder(activity).create();
			d.show();
			d.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
			d.setCanceledOnTouchOutside(false);
			// The back key is consumed so the dialog can only close through its buttons, which is
			// what sets the flag the dismiss listener reads.
			d.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false; // 默认返回 false
					}
				}
			});
			/*----设置标题------*/
			TextView dialogTitle = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_title);
			dialogTitle.setText(getResources().getString(R.string.oasisgames_sdk_login_accredit_title));
			// 异常信息
			TextView notitle_content = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
			// 第一个按钮：确定、继续游戏
			TextView notitle_sure = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
			if (fromPageType == UITYPE_PAGEAUTOLOGIN) { // 自动登录异常
				notitle_content.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_exception));
				notitle_sure.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_exception_btn));
			} else if (fromPageType == 0) { // 自动登录失败
				if (autoLoginUIType == 1) {
					notitle_content.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_fail));
					notitle_sure.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_exception_btn));
				} else {
					notitle_content.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_fail));
					notitle_sure.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_fail_btn));
				}
			} else if (fromPageType == 1) { // 封号处理
				// Error "-13" shows its own text; every other case, including a null user, falls
				// back to the "-14" text.
				if (GameState.currentUser != null && "-13".equals(GameState.currentUser.error)) {
					notitle_content.setText(getResources().getString(R.string.oasisgames_sdk_common_errorcode_negative_13));
				} else {
					notitle_content.setText(getResources().getString(R.string.oasisgames_sdk_common_errorcode_negative_14));
				}

				notitle_sure.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_7));// 内侧
			}
			notitle_sure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clearing the flag makes the dismiss listener take the inner branch.
					showAutoLoginExceptionHandlerFlag = false;
					d.dismiss();
				}
			});

			TextView notitle_cancle = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
			notitle_cancle.setVisibility(View.GONE);
			TextView notitle_text = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_text);
			// In the banned case the outer link is hidden, leaving only the inner button, which
			// quits the app.
			if (fromPageType == 1) {
				notitle_text.setVisibility(View.GONE);
			} else {
				notitle_text.setVisibility(View.VISIBLE);
			}

			notitle_text.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_7));// 外侧
			notitle_text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Setting the flag makes the dismiss listener take the outer (quit) branch.
					showAutoLoginExceptionHandlerFlag = true;
					d.dismiss();
				}
			});

			d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (showAutoLoginExceptionHandlerFlag) { // 外侧逻辑
						// The flag is an instance field shared by every dialog this method
						// creates, so it is reset before the activity finishes.
						showAutoLoginExceptionHandlerFlag = false;
						setWaitScreen(false);
						GameState.sessionActive = true;
						SdkUtils.reportQuitApplication(1, "自动登录失败");
						finish();
					} else {
						if (fromPageType == 1) {
							// 封号处理中
							GameState.sessionActive = true;
							SdkUtils.reportQuitApplication(2, "账号或设备被封禁");
							activity.finish();
						} else {
							// Example: fail() with error "-5" and loginType 2 passes
							// autoLoginUIType 2, so this check is false and the login screen opens
							// with uitype "0". Any other fail passes 1 and retries auto login. An
							// exception passes -1 and also retries.
							if (fromPageType == UITYPE_PAGEAUTOLOGIN || autoLoginUIType == 1) {
								loginByAuto();
							} else {
								// 弹出登录界面
								Intent intent = new Intent();
								intent.setClass(activity, OasisSdkLoginActivity.class);
								intent.putExtra("uitype", UITYPE_PAGELOGINSELECT + "");
								activity.startActivity(intent);
								finish();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Shown after success for a user of type 1 whose tiplogin flag is set. The inner button opens
	 * the personal info screen for a result, and onActivityResult then finishes the flow. The back
	 * key and the outer link finish it immediately.
	 */
	private void showBindNotice() {
		if (activity != null && !activity.isFinishing()) {
			final AlertDialog d = new AlertDialog.Builder(activity).create();
			d.show();
			d.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
			d.setCanceledOnTouchOutside(false);
			d.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						d.dismiss();
						finishLoginFlow();
						return true;
					} else {
						return false; // 默认返回 false
					}
				}
			});
			/*----设置标题------*/
			TextView dialogTitle = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_title);
			dialogTitle.setText(getResources().getString(R.string.oasisgames_sdk_login_accredit_title));
			// 异常信息
			TextView notitle_content = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
			// 第一个按钮：确定、继续游戏
			TextView notitle_sure = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
			notitle_content.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_19));
			notitle_sure.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_20));// 内侧
			notitle_sure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.startActivityForResult(new Intent().setClass(activity, OasisSdkPersonalInfoActivity.class), REQUEST_CODE);
					d.dismiss();
				}
			});

			TextView notitle_cancle = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
			notitle_cancle.setVisibility(View.GONE);

			TextView notitle_text = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_text);
			notitle_text.setText(getResources().getString(R.string.oasisgames_sdk_bind_togame));// 外侧
			notitle_text.setVisibility(View.VISIBLE);
			notitle_text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					finishLoginFlow();
				}
			});
		}
	}

	/**
	 * Same dialog layout as the bind notice. Here the inner button opens OasisSdkWebActivity with
	 * type 1 for a result, and the flow finishes when that activity returns.
	 */
	private void showAddPersonalInfoNotice() {
		if (activity != null && !activity.isFinishing()) {
			final AlertDialog d = new AlertDialog.Builder(activity).create();
			d.show();
			d.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
			d.setCanceledOnTouchOutside(false);
			d.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						d.dismiss();
						finishLoginFlow();
						return true;
					} else {
						return false; // 默认返回 false
					}
				}
			});
			/*----设置标题------*/
			TextView dialogTitle = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_title);
			dialogTitle.setText(getResources().getString(R.string.oasisgames_sdk_login_accredit_title));
			// 异常信息
			TextView notitle_content = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
			// 第一个按钮：确定、继续游戏
			TextView notitle_sure = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
			notitle_content.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_addpersonalinfo));
			notitle_sure.setText(getResources().getString(R.string.oasisgames_sdk_common_btn_sure));// 内侧
			notitle_sure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.startActivityForResult(new Intent().setClass(activity.getApplicationContext(), OasisSdkWebActivity.class).putExtra("type", 1), REQUEST_CODE);
					d.dismiss();
				}
			});

			TextView notitle_cancle = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
			notitle_cancle.setVisibility(View.GONE);

			TextView notitle_text = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_text);
			notitle_text.setText(getResources().getString(R.string.oasisgames_sdk_bind_togame));// 外侧
			notitle_text.setVisibility(View.VISIBLE);
			notitle_text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					finishLoginFlow();
				}
			});
		}
	}

	/**
	 * Receives the three possible outcomes of ApiClient.autoLogin; each callback removes the wait
	 * screen before deciding what comes next.
	 */
	private class LoginResultListener implements RequestCallback {
		@Override
		public void success(Object object, String sid, String ticket) {
			SdkUtils.trackStep("sdk_track_step3");
			setWaitScreen(false);
			SdkUtil.showToast(activity, getResources().getString(R.string.oasisgames_sdk_login_result_1));

			// sandbox跳过以下管理直接返回游戏
			if (SdkUtil.isSandbox()) {
				finishLoginFlow();
				return;
			}

			ApiClient.getInstance().clearSession(null);
			// ---------add mdata collection
			try {
				Adjust.addSessionCallbackParameter("oasisuid", GameState.currentUser.uid);
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("login_type", GameState.currentUser.loginType + "");
				eventParams.put("adid", TextUtils.isEmpty(GlobalConfig.getInstance().adid) ? "" : GlobalConfig.getInstance().adid);
				eventParams.put("build", "Build/" + Build.ID);
				// The reported username depends on loginType: a fixed placeholder for type 1,
				// username for type 2 or a type 3 google login, and oasnickname otherwise.
				if (GameState.currentUser.loginType == 1) {
					eventParams.put("username", "\"");
				} else if (GameState.currentUser.loginType == 2 || (GameState.currentUser.loginType == 3 && "google".equalsIgnoreCase(GameState.currentUser.platform))) {
					eventParams.put("username", GameState.currentUser.username);
				} else {
					eventParams.put("username", GameState.currentUser.oasnickname);
				}
				eventParams.put("platform", GameState.currentUser.platform);
				eventParams.put("uid", GameState.currentUser.uid);
				AdjustAttribution attribution = Adjust.getAttribution();
				// Without an attribution yet, channel3 and channel4 are still sent, as empty
				// strings, so the event always carries both keys.
				if (attribution != null) {
					eventParams.put("channel3", TextUtils.isEmpty(attribution.adgroup) ? "" : attribution.adgroup);
					eventParams.put("channel4", TextUtils.isEmpty(attribution.creative) ? "" : attribution.creative);
				} else {
					eventParams.put("channel3", "");
					eventParams.put("channel4", "");
				}
				Map<String, String> attributeParams = new HashMap<>();
				attributeParams.put("login_type", GameState.currentUser.loginType + "");

				EventReporter.report("sdk_login", eventParams, attributeParams);
			} catch (Exception e) {
				SdkUtil.logError(TAG, "-> add mdata event fail by sdk_login");
			}

			SdkUtil.clearLoginState();
			// The checks run in order and show at most one prompt: the bind notice first, then for
			// loginType 2 on the "oas" platform the privacy dialog or personal-info notice. Every
			// other case finishes the flow.
			if (GameState.currentUser.type == 1&&GameState.currentUser.getTiplogin()) {
				showBindNotice();
			} else if (GameState.currentUser.loginType == 2) {
				if ("oas".equalsIgnoreCase(GameState.currentUser.platform)) {
					if (!GameState.controlInfo.getUserinfo_onoff_control()) {
						finishLoginFlow();
					} else {
						// The counter is stored per device, not per uid. It grows on every such
						// login while the control switch is on, even when no prompt results.
						int loginCount = (int) SdkUtil.getValue("OASIS_USERLOGIN_COUNT", 0);
						loginCount++;
						SdkUtil.putValue("OASIS_USERLOGIN_COUNT", loginCount);
						// 登录次数恰为pow中的值时提示完善个人信息
						boolean prePage = false;
						boolean tipShowenPrivacy = (boolean) SdkUtil.getValue("current_user_privacy_" + GameState.currentUser.uid, false);
						if (GameState.currentUser.getTip_perfect_userinfo()) {
							// pow is ascending, so the loop stops at the first value above the
							// count. Example: count 9 matches and sets prePage. Count 10 checks 1,
							// 3 and 9, then stops at 27 without a match. Counts past the last
							// entry never match.
							for (int power :
									pow) {
								if (power == loginCount) {
									prePage = true;
									break;
								} else if (power > loginCount) {
									break;
								}
							}
						}
						// The privacy dialog takes precedence; when it is shown, a matching
						// count's personal-info prompt is not shown for that login.
						if (!tipShowenPrivacy) {
							showPrivacyDialogForLogin();
						} else if (prePage) {
							showAddPersonalInfoNotice();
						} else {
							finishLoginFlow();
						}
					}
				} else {
					finishLoginFlow();
				}
			} else {
				finishLoginFlow();
			}
		}

		@Override
		public void exception(Exception e) {
			e.printStackTrace();
			setWaitScreen(false);
			showAutoLoginExceptionHandler(UITYPE_PAGEAUTOLOGIN, 1);
		}

		@Override
		public void fail(String error, String message) {

			SdkUtil.logError("auto_login", "fail:" + message);

			Intent intent = new Intent();
			setWaitScreen(false);
			if (SdkUtil.isSandbox()) {
				intent.setClass(activity, OasisSdkSandboxLoginActivity.class);
				intent.putExtra("from_type_sandbox", "auto_login");
				intent.putExtra("action_type_sandbox", "1");
				activity.startActivity(intent);
				finish();
			} else {
				SdkUtils.trackStep("sdk_track_step3");
				intent.setClass(activity, OasisSdkLoginActivity.class);

				// "-40" with a non-empty recent user list opens the login screen on the history
				// accounts page.
				if (GameState.currentUser != null && GameState.currentUser.recentUserList != null && !GameState.currentUser.recentUserList.recentUser.isEmpty() && "-40".equals(GameState.currentUser.error)) {
					intent.putExtra("uitype", UITYPE_HISTORY_ACCOUNTS + "");
					activity.startActivity(intent);
					finish();
					return;
				}

				// "-30" or "-31" with recent users opens the login screen in notice-confirm mode.
				if (GameState.currentUser != null && GameState.currentUser.recentUserList != null && !GameState.currentUser.recentUserList.recentUser.isEmpty() && ("-30".equals(GameState.currentUser.error) || "-31".equals(GameState.currentUser.error))) {
					intent.putExtra("uitype", UITYPE_NOTICE_CONFIRM + "");
					activity.startActivity(intent);
					finish();
					return;
				}

				if (GameState.currentUser != null && ("-13".equals(GameState.currentUser.error) || "-14".equals(GameState.currentUser.error))) {
					// A fresh Intent is needed because the previous one already targets
					// OasisSdkLoginActivity; the banned error code is forwarded to the feedback
					// screen.
					intent = new Intent();
					intent.setClass(activity, OasisSdkFeedbackActivity.class).putExtra("error", GameState.currentUser.error).putExtra("type", 0);

					activity.startActivity(intent);
					finish();
					return;
				}

                // The default of 1 makes the dialog's inner button retry auto login. Only error
                // "-5" replaces it with the user's loginType, which for values other than 1 sends
                // that button to the login screen.
                int uiTypeTemp = 1;
				if (GameState.currentUser != null && "-5".equals(GameState.currentUser.error)) {
					uiTypeTemp = GameState.currentUser.loginType;
				}

				showAutoLoginExceptionHandler(0, uiTypeTemp);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			finishLoginFlow();
		}
	}

	/**
	 * The game is reloaded and KtPlayManager relogged only when SdkUtil reports no login in
	 * progress. The login cache is cleared and the activity finished in every case, so this is the
	 * single exit for successful paths.
	 */
	private void finishLoginFlow() {
		if (!SdkUtil.isLoginInProgress()) {
			SdkUtil.clearLoginState();
			if (GameState.platformInterface != null) {
				GameState.platformInterface.reloadGame(GameState.currentUser);
				SdkUtils.logReloadGame();
			}
			if (SdkUtils.isKtPlayAvailable()) {
				KtPlayManager.logout();
				KtPlayManager.loginGameUser();
			}
		}
		SdkUtil.clearLoginCache();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always swallowed so the user cannot leave mid-login; exits go through the
		// dialogs or finishLoginFlow.
		return keyCode == KeyEvent.KEYCODE_BACK; // 屏蔽返回按钮
	}

}
