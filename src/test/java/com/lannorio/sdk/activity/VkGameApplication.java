package com.lannorio.sdk.activity;

import android.app.Application;

import com.lannorio.sdk.base.integration.SdkUtils;

/** The game's Application for the VK tests: VK's SDK must be started from Application.onCreate. */
public class VkGameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkUtils.initVkSdk(this);
    }
}
