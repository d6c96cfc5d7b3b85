/*
 * Base activity that requests orientation once the notch check reports its result.
 * NotchFitManager.fitNotch runs the check and calls the callback. On screens without a notch, the
 * orientation is chosen from GameState.screenOrientation. Screens with a notch keep their current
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
						int orientation = GameState.screenOrientation;
						// A landscape orientation gets sensor landscape; every other one is forced
						// to portrait. Exceptions are only printed.
						if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
								|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
								|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
								|| orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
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
