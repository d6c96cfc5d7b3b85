package com.lannorio.sdk;

import android.app.Application;

import com.lannorio.sdk.base.integration.SdkUtils;

/**
 * The app's Application, named in the manifest: VK's SDK must be started from Application.onCreate.
 */
public class OasisSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkUtils.initVkSdk(this);
    }
}
