/*
 * Base activity that requests orientation once the notch check reports its result.
 * NotchFitManager.fitNotch runs the check and calls the callback. On screens without a notch, the
 * orientation is chosen from GameState.loginStatus. Screens with a notch keep their current
 * orientation.
 */
package com.lannorio.sdk.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.notchfit.callback.NotchReadyCallback;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchProperty;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;

public class OasisSdkBaseActivity extends OasisSdkBasesActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotchFitManager.fitNotch(this, (View) null, null, NotchScreenType.FULL_SCREEN, new NotchReadyCallback() {
			@Override
			public void onNotchReady(NotchProperty notchProperty) {
				if (!notchProperty.hasNotch()) {
					try {
						int loginstatus = GameState.loginStatus;
						// Status values 0, 6, 8 and 11 get sensor landscape; every other status is
						// forced to portrait. Exceptions are only printed.
						if (loginstatus == 0 || loginstatus == 6 || loginstatus == 8
								|| loginstatus == 11) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
