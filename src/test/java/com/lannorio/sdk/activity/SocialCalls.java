package com.lannorio.sdk.activity;

import android.Manifest;
import android.app.Activity;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.base.integration.GameState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's side for the social tests: each call the SDK makes to it, as "name [args]". */
public class SocialCalls {
    public static final List<String> calls = new ArrayList<>();

    public static void install() {
        OASISPlatform.init(Robolectric.buildActivity(Activity.class).get(), false, null);
        // granted at install on a device, as a normal permission
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        calls.clear();
        GameState.platformInterface = (OASISPlatformInterface) Proxy.newProxyInstance(
                OASISPlatformInterface.class.getClassLoader(), new Class<?>[]{OASISPlatformInterface.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                });
    }
}
