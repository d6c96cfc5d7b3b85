/*
 * Asks at run time for the permissions named in the launching intent and reports the outcome to
 * the caller through the activity result. onCreate maps each permission to its notice text.
 * onResume picks a language context and, while requestPending is true, requests the permissions
 * not yet granted. onRequestPermissionsResult looks at the first denied permission: if the system
 * would still show a rationale the activity cancels, otherwise it opens a dialog leading to the
 * app's settings page. requestPending is shared across these steps, so the order of resume and
 * result callbacks decides whether a request is repeated.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.LocaleContextWrapper;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.callback.NotchReadyCallback;
import com.lannorio.sdk.base.notchfit.args.NotchProperty;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OasisSdkCheckPermissionsActivity extends AppCompatActivity {
	public static final String TAG = "OasisSdkCheckPermissionsActivity";

	Context context;

	HashMap<String, String> permissionMessages;
	/**
	 * Starts true so the first onResume issues the request. It goes back to true only when an
	 * "init" caller is sent to the settings page, so the check runs again on return.
	 */
	private boolean			requestPending	= true;

	String type;
	String language;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Orientation is forced only when no notch is found. Any failure while setting it is
		// printed and ignored.
		NotchFitManager.fitNotch(this, (View) null, null, NotchScreenType.FULL_SCREEN, new NotchReadyCallback() {
			@Override
			public void onNotchReady(NotchProperty notchProperty) {
				if (!notchProperty.hasNotch()) {
					try {
						setRequestedOrientation(GameState.screenOrientation);
					} catch (Exception e) { e.printStackTrace(); }
				}
			}
		});

		String[] permissions = getIntent().getStringArrayExtra("permissions");
		String[] notices = getIntent().getStringArrayExtra("notice");
		type = getIntent().getStringExtra("type");
		language = getIntent().getStringExtra("language");

		// Below API 23, permissions are granted at install time, so the activity succeeds at once
		// without asking.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (permissions != null && permissions.length > 0) {
			int perlength = permissions.length;

			permissionMessages = new HashMap<>();

			for (int i = 0; i < perlength; i++) {
				// Notices are paired with permissions by index. A missing or shorter array yields
				// empty text: with 3 permissions and 2 notices, the third maps to "".
				permissionMessages.put(permissions[i], (notices == null || i >= notices.length ? "" : notices[i]));
			}

		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}

	}

	/**
	 * The keys come from a HashMap, so the request order may differ from the intent's order.
	 * Request code 0 is the only code that onRequestPermissionsResult handles.
	 */
	private void requestMissingPermissions(HashMap<String, String> permissions) {
		List<String> unapprovedPermissions = collectDeniedPermissions(permissions);

		if (unapprovedPermissions != null && unapprovedPermissions.size() > 0) {
			String[] permissionArray = new String[unapprovedPermissions.size()];
			ActivityCompat.requestPermissions(this, unapprovedPermissions.toArray(permissionArray), 0);
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	private List<String> collectDeniedPermissions(HashMap<String, String> permissions) {
		List<String> deniedPermissions = new ArrayList<>();

		if (permissions == null || permissions.isEmpty()) return deniedPermissions;

		for (String permission : permissions.keySet()) {
			int perGranted = ContextCompat.checkSelfPermission(this, permission);

			if (perGranted != PackageManager.PERMISSION_GRANTED) deniedPermissions.add(permission);
		}
		return deniedPermissions;
	}

	/**
	 * Returns "" when every result is granted, and callers test for that with isEmpty. For
	 * example, results [0, -1] return the second permission, because PERMISSION_GRANTED is 0.
	 */
	private String findFirstDeniedPermission(@NonNull String[] permissions, @NonNull int[] grantResults) {
		int len = grantResults.length;
		String deniedPer = "";
		for (int i = 0; i < len; i++) {
			int state = grantResults[i];
			Log.d(TAG, "=========" + permissions[i] + ":" + state);
			if (state != PackageManager.PERMISSION_GRANTED) {
				deniedPer = permissions[i];
				break;
			}
		}
		return deniedPer;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 0) {
			String deniedPer = findFirstDeniedPermission(permissions, grantResults);

			if (grantResults.length == 0) {
				// An interrupted request gives empty arrays, which count as a cancel.
				requestPending = false;
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else if (!TextUtils.isEmpty(deniedPer)) {
				// A false rationale after a denial means the system will no longer show its
				// prompt. In that case the activity stays open behind the settings dialog instead
				// of finishing.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPer)) {
					requestPending = false;
					setResult(Activity.RESULT_CANCELED);
					finish();
				} else {
					Log.d(TAG, "=========不再提示的权限：" + deniedPer);
					showPermissionSettingDialog(permissionMessages.get(deniedPer));
					// Clearing the flag keeps the next onResume from asking again while the dialog
					// is showing.
					requestPending = false;
				}

			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	private void showPermissionSettingDialog(String message) {
		final AlertDialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		mDialog.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);

		TextView textview = (TextView) mDialog.findViewById(R.id.oasisgames_sdk_common_dialog_title);
		// Uses the language-wrapped context set in onResume when a language code is found, else
		// the activity itself.
		textview.setText(context.getString(R.string.oasisgames_sdk_login_accredit_title));
		textview = (TextView) mDialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
		textview.setText(message);

		textview = (TextView) mDialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
		textview.setText(context.getResources().getString(R.string.oasisgames_sdk_permissions_setting));
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);

				// For "init", the pending flag makes onResume re-check after the user returns from
				// settings. Other types finish with result 1, which differs from RESULT_OK (-1)
				// and RESULT_CANCELED (0).
				if ("init".equals(type)) {
					requestPending = true;
				} else {
					requestPending = false;
					setResult(1);
					finish();
				}
			}
		});
		textview = (TextView) mDialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
		textview.setText(context.getResources().getString(R.string.oasisgames_sdk_common_btn_cancle));
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestPending = false;
				setResult(Activity.RESULT_CANCELED);

				mDialog.dismiss();
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		String languageCode = "";
		if (!TextUtils.isEmpty(language)) {
			try {
				// The language extra must match an enum constant name exactly. Otherwise the
				// exception is caught and the code falls back to GlobalConfig's language.
				OASISPlatformConstant.Language item = Enum.valueOf(OASISPlatformConstant.Language.class, language);
				languageCode = GlobalConfig.getInstance().getLanguageCode(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(TextUtils.isEmpty(languageCode)){
			languageCode = GlobalConfig.getInstance().language;
		}
		if(!TextUtils.isEmpty(languageCode)){
			// The wrapped context is used only to read the dialog's strings. The activity itself
			// is still used for showing views and checking permissions.
			context = LocaleContextWrapper.wrapWithLanguage(getBaseContext(),languageCode);
		}

		// Runs on every resume, including the return from the system prompt or from settings.
		// Because of this, the flag alone decides whether another request is sent.
		if (requestPending) {
			requestMissingPermissions(permissionMessages);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map exists only when the intent supplied permissions, hence the null check.
		if (null != permissionMessages) {
			permissionMessages.clear();
			permissionMessages = null;
		}
	}

}
