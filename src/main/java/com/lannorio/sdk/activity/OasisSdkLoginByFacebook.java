/*
 * Runs a Facebook login as its own activity and reports the outcome only through its result code,
 * with no data intent. onCreate builds the helper, attaches the callback, calls the helper's
 * static logout and then starts the login. onActivityResult passes every result on to the helper.
 * The callback ends the activity with RESULT_OK on success, 2 on cancel and RESULT_FIRST_USER (1)
 * on error.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.lannorio.sdk.activity.helper.FacebookLoginHelper;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.lang.ref.WeakReference;

public class OasisSdkLoginByFacebook extends OasisSdkBaseActivity {
    private final String TAG = "OasisSdkLoginByFragmentFacebook";

    private FacebookLoginHelper loginHelper;

    public OasisSdkLoginByFacebook() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before onActivityResult can forward to it, because that method
        // skips forwarding while the field is null.
        loginHelper = new FacebookLoginHelper(this);
        loginHelper.setLoginListener(new FacebookLoginCallback(this));
        FacebookLoginHelper.logout();
        loginHelper.login(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginHelper != null) {
            loginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Holds the activity weakly so a pending login does not keep a finished activity alive; once
     * the activity has been collected, each callback only logs.
     */
    static class FacebookLoginCallback implements
        FacebookLoginHelper.FacebookLoginListener {

        private WeakReference<OasisSdkLoginByFacebook> mOuter = null;

        public FacebookLoginCallback(OasisSdkLoginByFacebook activity) {
            mOuter = new WeakReference<OasisSdkLoginByFacebook>(activity);
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            SdkUtil.logDebug("123", "============FB login onSuccess()");
            if (mOuter.get() != null) {
                mOuter.get().setResult(RESULT_OK);
                mOuter.get().finish();
            }
        }

        @Override
        public void onCancel() {
            SdkUtil.logDebug("123", "============FB login onCancel()");
            if (mOuter.get() != null) {
                mOuter.get().setResult(2);
                mOuter.get().finish();
            }
        }

        @Override
        public void onError(FacebookException error) {
            SdkUtil.logDebug("123", "============FB login onError()");
            error.printStackTrace();
            if (mOuter.get() != null) {
                mOuter.get().setResult(RESULT_FIRST_USER);
                mOuter.get().finish();
            }
        }
    }
}
