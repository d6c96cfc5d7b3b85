package com.lannorio.sdk.activity;

import com.lannorio.sdk.base.integration.SdkGlobals;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test, cancels the server calls that the test before left in flight, so that their
 * answers reach no screen of this one (Volley hands a cancelled call's answer to no one).
 */
public class CancelLeftRequests implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (SdkGlobals.getContext() != null) {
            SdkGlobals.getRequestQueue().cancelAll(request -> true);
        }
    }
}
