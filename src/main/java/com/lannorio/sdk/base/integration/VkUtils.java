/*
 * Helpers for the VK SDK. initVk initializes it with the Application, only logging any failure.
 * login starts VK login from an activity with the given scopes, and its exceptions are not caught.
 */
package com.lannorio.sdk.base.integration;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.vk.sdk.VKSdk;

class VkUtils {

    public static void initVk(Application application) {
        try {
            VKSdk.initialize(application);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OasisVKUtils", "VK 初始化失败：" + e.getMessage());
        }
    }

    public static void login(Activity context, String... scope) {
        VKSdk.login(context, scope);
    }
}
