package com.lannorio.sdk.activity.helper;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook login through the Facebook SDK's LoginManager: after a successful login
 * AccessToken.getCurrentAccessToken() holds the new token.
 */
public class FacebookLoginHelper {

    private final CallbackManager callbackManager;

    public FacebookLoginHelper(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
    }

    public void setLoginListener(FacebookLoginListener listener) {
        LoginManager.getInstance().registerCallback(callbackManager, listener);
    }

    /**
     * Ends the Facebook session; before the Facebook SDK is started in this process there is none.
     */
    public static void logout() {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Asks for the profile and the email, which the bind screen reads through the Graph API.
     */
    public void login(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface FacebookLoginListener extends FacebookCallback<LoginResult> {
    }
}
