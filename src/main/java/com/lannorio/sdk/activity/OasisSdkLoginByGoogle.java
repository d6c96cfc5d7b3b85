/*
 * Runs a Google sign-in as its own activity and returns name, email and ID token to the caller in
 * the result intent. onCreate first checks Google Play services: if they are missing it shows the
 * error dialog, which finishes with code 3 when dismissed, and leaves the client null. Otherwise
 * it builds a client for the sign-in API that asks for an email and an ID token. Connecting leads
 * through onStart or onConnected to a sign-out followed by the sign-in intent, whose result
 * onActivityResult reads. The signingIn flag is shared by these callbacks, so callbacks that
 * arrive while a resolution or sign-in screen is showing do not launch another.
 */
package com.lannorio.sdk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lannorio.sdk.base.integration.SdkUtil;

public class OasisSdkLoginByGoogle extends OasisSdkBaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Result codes sent back besides RESULT_OK: 2 when the user cancels, 3 when Play services or
     * the connection fail, 4 when the sign-in ends in an error, and 5 when the account lacks an
     * email or an ID token.
     */
    private final int resultCodeCancelled = 2;
    private final int resultCodeFailed = 3;
    private final int resultCodeError = 4;
    private final int resultCodeInvalid = 5;

    private GoogleApiClient apiClient;
    /**
     * Set when the sign-in intent or a connection resolution is launched, and cleared on the
     * failure paths and when a resolution ends OK. While it is set, onStart and onConnected start
     * nothing.
     */
    private Boolean signingIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWaitScreen(true);

        // 檢查有無安裝
        int checkResult = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        if (checkResult != ConnectionResult.SUCCESS) {

            Dialog dialog = GoogleApiAvailability.getInstance()
                    .getErrorDialog(this, checkResult, 10002);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    SdkUtil.logInfo("OasisSdkLoginByGoogle", "onDismiss:GooglePlayServicesUtil.showErrorDialogFragment");
                    dialog.dismiss();
                    signingIn = false;
                    setResult(resultCodeFailed);
                    finish();
                }
            });
            dialog.show();
        } else {
            // 要求Email
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(SdkUtil.getResourceId("string", "default_web_client_id"))).build();

            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // apiClient is still null when Play services were unavailable in onCreate; the error
        // dialog's dismiss listener then finishes the activity.
        if (apiClient == null)
            return;

        // onStart also runs when the sign-in screen returns; with signingIn set, nothing new is
        // started then.
        if (!signingIn) {
            if (!apiClient.isConnected()) {
                apiClient.connect();
            } else {
                // 直接進行登入
                signOutThenSignIn();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the sign-in intent, 9002 a connection resolution: once resolved, connecting
        // again goes on to the sign-in; a resolution that did not end OK ends like the sign-in.
        if (requestCode == 9002 && resultCode == RESULT_OK) {
            signingIn = false;
            apiClient.connect();
        } else if (requestCode == 9001 || requestCode == 9002) {
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK reaches this branch, and the first branch already takes 9002 with
                // OK, so here it parses the result of the 9001 sign-in intent.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else if (resultCode == RESULT_CANCELED) {
                setResult(resultCodeCancelled);
                finish();
            } else {
                setResult(resultCodeError);
                finish();
            }
        }
    }


    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            // Both email and ID token are required, but the display name is optional: an account
            // with an empty display name returns its email as "name".
            if (TextUtils.isEmpty(account.getEmail())
                    || TextUtils.isEmpty(account.getIdToken())) {
                setResult(resultCodeInvalid);
            } else {
                Intent data = new Intent();
                data.putExtra("name", !TextUtils.isEmpty(account.getDisplayName()) ?
                        account.getDisplayName() : account.getEmail());
                data.putExtra("email", account.getEmail());
                data.putExtra("token", account.getIdToken());

                setResult(RESULT_OK, data);
            }
        } else {
            setResult(resultCodeError);
        }

        finish();
    }

    private void startSignIn() {
        signingIn = true;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        startActivityForResult(signInIntent, 9001);
    }


    /**
     * Signs out the current account, then starts the sign-in whatever status comes back. Does
     * nothing while the client is not connected, which leaves the sign-in to onConnected.
     */
    private void signOutThenSignIn() {
        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }
        Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(
                new ResultCallback<Status>() {

                    @Override
                    public void onResult(Status status) {
                        startSignIn();
                    }
                });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure after sign-in began is treated as final; one before it (also after a
        // resolution ended OK) tries a resolution or an update dialog.
        if (!signingIn) {
            if (connectionResult.hasResolution()) {
                SdkUtil.logInfo("OasisSdkLoginByGoogle", connectionResult.getErrorCode() + "\n" + connectionResult.getErrorMessage() + "\n" + connectionResult.toString());

                try {
                    connectionResult.startResolutionForResult(this, 9002);
                    // Set only after the resolution screen has started, so onConnected stays idle
                    // until onActivityResult clears the flag on a 9002 OK and reconnects.
                    signingIn = true;
                } catch (IntentSender.SendIntentException e) {
                    signingIn = false;
                    setResult(resultCodeFailed);
                    finish();
                }
            } else {
                // Without a resolution, an outdated Play services version still gets the update
                // dialog; any other error code ends the activity at once with code 3.
                if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    Dialog dialog = GoogleApiAvailability.getInstance()
                            .getErrorDialog(this, connectionResult.getErrorCode(), 10002);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            SdkUtil.logInfo("OasisSdkLoginByGoogle", "onDismiss:GooglePlayServicesUtil.showErrorDialogFragment");
                            dialog.dismiss();
                            signingIn = false;
                            setResult(resultCodeFailed);
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    signingIn = false;
                    setWaitScreen(false);
                    setResult(resultCodeFailed);
                    finish();
                }
            }
        } else {
            signingIn = false;
            setWaitScreen(false);
            setResult(resultCodeFailed);
            finish();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (!signingIn) {
            if (apiClient != null && apiClient.isConnected()) {
                signOutThenSignIn();
            } else {
                startSignIn();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting after a suspension leads back to onConnected, which starts a sign-in only
        // while signingIn is false.
        apiClient.connect();
    }
}
