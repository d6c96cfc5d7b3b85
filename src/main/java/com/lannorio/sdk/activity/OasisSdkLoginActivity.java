/*
 * Drives the SDK login screen: onCreate reads the uitype code, copies the recent users from
 * GameState, builds the views, then shows the account form or the select page and may start a
 * third-party sign-in or a notice. Every login path ends in login() or the register call; both run
 * beforeLogin() first and report to a LoginCallback, whose success hands the new user to the game
 * through handleResultForActivity(). Third-party sign-ins are separate activities started for a
 * result with REQUEST_CODE_THIRD, and thirdPlatform remembers which one so onActivityResult knows
 * which extras to read. The select and input views share one screen, switched by showSelect() and
 * showInput().
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.callback.RequestCallback;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.lannorio.sdk.base.adapter.RecentUserAdapter;
import com.lannorio.sdk.base.adapter.RecentUserGameAdapter;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.RecentUser;
import com.lannorio.sdk.base.entity.RecentUserGameInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.KtPlayManager;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;
import com.lannorio.sdk.base.view.LoginHistoryListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The login screen that the auto login and OASISPlatform open with the "uitype" extra (the codes
 * of OasisSdkAutoLoginUtils): account login and register, guest login, and the recent accounts
 * with their roles; a third-party account, new or recent, signs in through its platform's screen.
 */
public class OasisSdkLoginActivity extends OasisSdkBaseActivity {

    /**
     * Request code of the third-party sign-in activities; onActivityResult ignores every other
     * code.
     */
    private final int REQUEST_CODE_THIRD = 65000;

    /**
     * Parsed from the "uitype" extra: 1 and 2 open the account form in that mode, 3 starts the
     * Facebook sign-in, 4 and 9 mark a user change, 5 to 7 show the server notice, and any other
     * value just shows the select page.
     */
    private int uitype = 0;
    // Opened to change the user: back returns to the game until a new login is sent.
    private boolean changeUser = false;
    // 1 login, 2 register, on the account page.
    private int loginMode = 1;
    /**
     * Set just before a third-party activity is started, and read when its result comes back.
     */
    private String thirdPlatform;

    private List<RecentUser> recentUsers = new ArrayList<RecentUser>();
    /**
     * The history entry last tapped; its roles fill the role list and the history submit button
     * logs in with it. While it is null, that button does nothing.
     */
    private RecentUser selectedUser;

    private View selectView;
    private View inputView;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button submitButton;
    private ListView roleListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_login_view);
        // An absent or empty extra leaves uitype at 0; Integer.parseInt throws
        // NumberFormatException on text that is not a number.
        String type = getIntent().getStringExtra("uitype");
        if (!TextUtils.isEmpty(type))
            uitype = Integer.parseInt(type);
        changeUser = uitype == 4 || uitype == 9;
        // A copy, because GameState.clear() empties the user's own list.
        if (GameState.currentUser != null && GameState.currentUser.recentUserList != null
                && GameState.currentUser.recentUserList.recentUser != null)
            recentUsers.addAll(GameState.currentUser.recentUserList.recentUser);
        // Must run after recentUsers is filled, since initViews() hides the history section when
        // the list is empty.
        initViews();

        NotchFitManager.fitNotch(this, findViewById(R.id.oasisgames_sdk_login_view_notch_content), mToolbar, NotchScreenType.FULL_SCREEN, null);

        // Example: uitype "2" opens the register form directly, while uitype "3" shows the select
        // page and at once starts the Facebook sign-in on top of it.
        if (uitype == 1 || uitype == 2) {
            showInput(uitype);
        } else {
            showSelect();
            if (uitype == 3)
                loginByThird("facebook");
            else if (uitype == 5 || uitype == 6 || uitype == 7)
                showNotice();
        }
    }

    private void initViews() {
        selectView = findViewById(R.id.oasisgames_sdk_login_select);
        inputView = findViewById(R.id.oasisgames_sdk_login_input);
        usernameInput = (EditText) findViewById(R.id.oasisgames_sdk_login_username);
        passwordInput = (EditText) findViewById(R.id.oasisgames_sdk_login_password);
        submitButton = (Button) findViewById(R.id.oasisgames_sdk_login_submit);
        roleListView = (ListView) findViewById(R.id.oasisgames_sdk_login_history_roles);

        findViewById(R.id.oasisgames_sdk_login_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput(1);
            }
        });
        findViewById(R.id.oasisgames_sdk_login_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput(2);
            }
        });
        View guestView = findViewById(R.id.oasisgames_sdk_login_guest);
        // As in the sandbox screen: a user of type 1 does not get the guest login.
        if (GameState.currentUser != null && GameState.currentUser.type == 1)
            guestView.setVisibility(View.GONE);
        guestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest login sends login type 1 on platform "auto" with empty credentials,
                // the same call a recent guest entry makes in loginByRecentUser().
                login(1, "auto", "", "", "", "");
            }
        });
        // The third-party sign-ins that the account info screen offers, each with its logo.
        List<String> platforms = new ArrayList<String>(Arrays.asList("facebook", "google", "twitter"));
        // With both checks true the row holds five entries; each gets width 0 and weight 1 below,
        // so they share the row width equally.
        if (SdkUtils.isLineShown(this))
            platforms.add("line");
        if (SdkUtils.isVkShown(this))
            platforms.add("vk");
        ViewGroup thirdView = (ViewGroup) findViewById(R.id.oasisgames_sdk_login_third);
        for (final String platform : platforms) {
            TextView entry = new TextView(this);
            entry.setGravity(Gravity.CENTER);
            // Label and icon are looked up by name, e.g. "vk" reads string
            // oasisgames_sdk_pcenter_vk and drawable oasisgames_sdk_common_logo_vk.
            entry.setText(SdkUtil.getResourceId("string", "oasisgames_sdk_pcenter_" + platform));
            entry.setCompoundDrawablesWithIntrinsicBounds(0, SdkUtil.getResourceId("drawable", "oasisgames_sdk_common_logo_" + platform), 0, 0);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginByThird(platform);
                }
            });
            thirdView.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before validation, so leading or trailing spaces never
                // reach the server, and the space check in validateInput() only catches inner
                // spaces.
                String username = usernameInput.getText().toString().trim();
                String passwd = passwordInput.getText().toString().trim();
                if (!validateInput(username, passwd))
                    return;
                // Register calls beforeLogin() itself because it does not go through login(); the
                // account login sends type 2 on platform "oas" with the username also as the
                // nickname.
                if (loginMode == 2) {
                    beforeLogin();
                    ApiClient.getInstance().register(username, passwd, new LoginCallback());
                } else {
                    login(2, "oas", username, passwd, username, "");
                }
            }
        });

        View historyView = findViewById(R.id.oasisgames_sdk_login_history);
        // Without recent users the history section is hidden, and the rest of the method, which
        // only wires that section, is skipped.
        if (recentUsers.isEmpty()) {
            historyView.setVisibility(View.GONE);
            return;
        }
        LoginHistoryListView historyList = (LoginHistoryListView) findViewById(R.id.oasisgames_sdk_login_history_list);
        // The server hands all recent users at once: one page, loaded in full.
        historyList.setLoadFull(true);
        historyList.setAdapter(new RecentUserAdapter(this, recentUsers, 1, null));
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past the list size maps to no user and is ignored.
                if (position >= recentUsers.size())
                    return;
                selectedUser = recentUsers.get(position);
                // A user without a role list gets an empty adapter, which clears the roles shown
                // for the previous selection.
                List<RecentUserGameInfo> roles = selectedUser.list == null ? new ArrayList<RecentUserGameInfo>() : selectedUser.list;
                roleListView.setAdapter(new RecentUserGameAdapter(OasisSdkLoginActivity.this, roles, 1, null));
            }
        });
        findViewById(R.id.oasisgames_sdk_login_history_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedUser != null)
                    loginByRecentUser(selectedUser);
            }
        });
    }

    /**
     * The toolbar arrow calls exitActivity(), which closes the screen only while changeUser is
     * still true.
     */
    private void showSelect() {
        selectView.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.GONE);
        initializeToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        }, R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        // As in the sandbox screen opened by the auto login: no way back without a login.
        if (!changeUser)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle(getString(R.string.oasisgames_sdk_login_title));
    }

    /**
     * Mode 1 is the login form, whose toolbar gets an extra button that switches to register; mode
     * 2 has none. The password is cleared on every switch but the username is kept, so
     * loginByRecentUser() can fill it in right after this call.
     */
    private void showInput(int mode) {
        // Read by the submit button: 2 registers, any other value logs in.
        loginMode = mode;
        selectView.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
        initializeToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelect();
            }
        }, R.drawable.oasisgames_sdk_common_head_sysback, mode == 1 ? R.drawable.oasisgames_sdk_history_change_user : 0, mode == 1 ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput(2);
            }
        } : null);
        setTitle(getString(mode == 1 ? R.string.oasisgames_sdk_login_account : R.string.oasisgames_sdk_login_regist));
        submitButton.setText(mode == 1 ? R.string.oasisgames_sdk_login_account : R.string.oasisgames_sdk_login_regist);
        passwordInput.setText("");
    }

    /**
     * uitype 5 (errors -30/-31), 6 and 7 first show the server's message; 7 then asks for the
     * account and password.
     */
    private void showNotice() {
        // A missing user or an empty err_msg falls back to the generic auto-login failure text.
        String message = GameState.currentUser == null ? "" : GameState.currentUser.err_msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through its button, which is where uitype 7
        // moves on to the login form.
        builder.setCancelable(false);
        builder.setTitle(R.string.oasisgames_sdk_login_accredit_title);
        builder.setMessage(TextUtils.isEmpty(message) ? getString(R.string.oasisgames_sdk_login_notice_autologin_fail) : message);
        builder.setPositiveButton(getString(R.string.oasisgames_sdk_common_btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (uitype == 7)
                    showInput(1);
            }
        });
        builder.show();
    }

    // Same rules as the other account screens: a valid account name, a password of 6 to 20
    // characters without the forbidden ones.
    private boolean validateInput(String username, String passwd) {
        // Checks run in order and stop at the first failure, each with its own toast; e.g.
        // password "abc" fails the length check (3 < 6) before the character checks run.
        if (TextUtils.isEmpty(username) || !SdkUtil.isValidUsername(username)) {
            SdkUtil.showToast(this, getString(R.string.oasisgames_sdk_login_username_notice_error));
            return false;
        } else if (passwd.length() < 6 || passwd.length() > 20) {
            SdkUtil.showToast(this, getString(R.string.oasisgames_sdk_login_password_notice_error));
            return false;
        } else if (!SdkUtil.isPasswordValid(passwd) || passwd.contains(" ")) {
            SdkUtil.showToast(this, getString(R.string.oasisgames_sdk_login_password_notice_error3));
            return false;
        }
        return true;
    }

    /**
     * A guest logs in again as the guest; an account fills in its name and asks for the
     * password; a third-party account signs in through its platform's screen.
     */
    private void loginByRecentUser(RecentUser user) {
        // An entry on platform "auto" logs in as a guest whatever its loginType.
        if (user.loginType == 1 || "auto".equals(user.platform)) {
            login(1, "auto", "", "", "", "");
        } else if (user.loginType == 2) {
            showInput(1);
            usernameInput.setText(user.username);
        } else {
            // Every other type goes to loginByThird(), which does nothing for a platform it does
            // not know.
            loginByThird(user.platform);
        }
    }

    /**
     * An unknown or null platform name returns without starting anything and leaves thirdPlatform
     * unchanged.
     */
    private void loginByThird(String platform) {
        Class<?> cls = null;
        if ("google".equals(platform)) {
            cls = OasisSdkLoginByGoogle.class;
        } else if ("facebook".equals(platform)) {
            cls = OasisSdkLoginByFacebook.class;
        } else if ("twitter".equals(platform)) {
            cls = OasisSdkLoginByTwitter.class;
        } else if ("line".equals(platform)) {
            cls = OasisSdkLoginByLine.class;
        } else if ("vk".equals(platform)) {
            cls = OasisSdkLoginByVK.class;
        }
        if (cls == null)
            return;
        thirdPlatform = platform;
        startActivityForResult(new Intent().setClass(this, cls), REQUEST_CODE_THIRD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are left to the base class alone.
        if (requestCode != REQUEST_CODE_THIRD)
            return;
        if (resultCode != Activity.RESULT_OK) {
            // 2 is the user's own cancel; anything else failed.
            if (resultCode != 2)
                SdkUtil.showToast(this, getString(R.string.oasisgames_sdk_error_exception));
            return;
        }
        // The extras of each platform's screen, sent as the bind screen sends them.
        if ("facebook".equals(thirdPlatform)) {
            // Facebook's token and name come from the Facebook SDK's current AccessToken and
            // Profile, not from the result intent; a missing profile sends an empty nickname.
            login(3, "facebook", "", AccessToken.getCurrentAccessToken().getToken(),
                    Profile.getCurrentProfile() == null ? "" : Profile.getCurrentProfile().getName(), "");
        } else if ("line".equals(thirdPlatform)) {
            // The Line screen uses its own extra names for the token and the display name.
            login(3, "line", "", data.getStringExtra("accessToken"), data.getStringExtra("display_name"), "");
        } else {
            // Google, Twitter and VK send the email as username and the token as password; the
            // nickname falls back to the email when name is empty, and secret is passed as extra
            // only when present, else as an empty string.
            String name = data.getStringExtra("name");
            login(3, thirdPlatform, data.getStringExtra("email"), data.getStringExtra("token"),
                    TextUtils.isEmpty(name) ? data.getStringExtra("email") : name,
                    data.hasExtra("secret") ? data.getStringExtra("secret") : "");
        }
    }

    /**
     * Changing the user ends the old session (GameState.clear()) before the first new login.
     */
    private void beforeLogin() {
        // The wait screen stays up until one of the LoginCallback methods removes it.
        setWaitScreen(true);
        if (changeUser) {
            // Reset before clearing, so a retry after a failed login does not clear GameState
            // again, and from then on back no longer closes the screen.
            changeUser = false;
            GameState.clear();
        }
    }

    private void login(int loginType, String platform, String username, String passwd, String nickname, String extra) {
        beforeLogin();
        ApiClient.getInstance().login(loginType, platform, username, passwd, nickname, extra, new LoginCallback());
    }

    /**
     * Shared by login and register; each outcome removes the wait screen first.
     */
    private class LoginCallback implements RequestCallback {
        @Override
        public void success(Object obj, String code, String msg) {
            setWaitScreen(false);
            SdkUtil.showToast(OasisSdkLoginActivity.this, getString(R.string.oasisgames_sdk_login_result_1));
            handleResultForActivity();
        }

        @Override
        public void exception(Exception e) {
            setWaitScreen(false);
            SdkUtil.showToast(OasisSdkLoginActivity.this, getString(R.string.oasisgames_sdk_login_notice_autologin_exception));
        }

        @Override
        public void fail(String code, String msg) {
            setWaitScreen(false);
            // Only -13 and -14 open the ban notice, with type 0; every other code is shown by
            // SdkUtil.showErrorCode().
            if ("-13".equals(code) || "-14".equals(code)) {
                startActivity(new Intent().setClass(OasisSdkLoginActivity.this, OasisSdkFeedbackActivity.class)
                        .putExtra("error", code).putExtra("type", 0));
            } else {
                SdkUtil.showErrorCode(OasisSdkLoginActivity.this, code);
            }
        }
    }

    /**
     * Ends as the auto login does: the game is reloaded with the new user, who is logged into KTPlay.
     */
    private void handleResultForActivity() {
        // While SdkUtil reports a login in progress the screen just closes, with no result set and
        // no reload. Otherwise the opener gets RESULT_OK, the game is reloaded with
        // GameState.currentUser when a platform interface is set, and KTPlay logs out and back in
        // when available.
        if (!SdkUtil.isLoginInProgress()) {
            setResult(Activity.RESULT_OK);
            SdkUtil.clearLoginState();
            if (GameState.platformInterface != null) {
                GameState.platformInterface.reloadGame(GameState.currentUser);
                SdkUtils.logReloadGame();
            }
            if (SdkUtils.isKtPlayAvailable()) {
                KtPlayManager.logout();
                KtPlayManager.loginGameUser();
            }
        }
        finish();
    }

    /**
     * Does nothing unless changeUser is true, so a screen opened without a user cannot be left by
     * back or by the toolbar arrow.
     */
    private void exitActivity() {
        if (changeUser)
            finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves the account page; the screen itself closes only while changing the user,
            // since without a login the game has no user.
            if (inputView.getVisibility() == View.VISIBLE)
                showSelect();
            else
                exitActivity();
            // Back is always consumed, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
