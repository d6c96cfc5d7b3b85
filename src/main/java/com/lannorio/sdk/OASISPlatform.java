package com.lannorio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.lannorio.sdk.activity.OasisSdkAutoLoginUtils;
import com.lannorio.sdk.activity.OasisSdkCheckPermissionsActivity;
import com.lannorio.sdk.activity.OasisSdkCustomerServiceListFixActivity;
import com.lannorio.sdk.activity.OasisSdkLoginActivity;
import com.lannorio.sdk.activity.OasisSdkPayGameShopActivity;
import com.lannorio.sdk.activity.OasisSdkSandboxLoginActivity;
import com.lannorio.sdk.activity.OasisSdkSandboxPayShopActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.SceneInfo;
import com.lannorio.sdk.base.integration.AdjustAttributionListener;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.KtPlayManager;
import com.lannorio.sdk.base.integration.RoleLogoutCache;
import com.lannorio.sdk.base.integration.SdkGlobals;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.lannorio.sdk.base.view.OGMenu;
import com.lannorio.sdk.receiver.ConnectionChangeReceiver;
import com.lannorio.sdk.service.RegistrationIntentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The SDK's public API, called by the game.
 */
public class OASISPlatform {
    private static final String TAG = "OASISPlatform";

    private static boolean adjustStarted;

    /**
     * Starts the SDK once per application: state, database and prefs, the Trackinfo.xml
     * settings, the language, Adjust when an app token is configured, and KTPlay where present.
     * Later calls do nothing.
     */
    public static void init(Activity activity, Boolean flag, OASISPlatformConstant.Language language) {
        if (GameState.initFlag.get() && SdkGlobals.getContext() == activity.getApplicationContext()) {
            return;
        }
        SdkGlobals.initialize(activity.getApplication());
        SdkGlobals.init();
        SdkUtils.trackStep("sdk_track_step1");
        activity.registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setLanguage(activity, language);
        String token = GlobalConfig.getInstance().adjustAppToken;
        if (!TextUtils.isEmpty(token)) {
            AdjustConfig config = new AdjustConfig(activity.getApplicationContext(), token,
                    SdkUtil.isSandbox() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
            config.setOnAttributionChangedListener(new AdjustAttributionListener());
            Adjust.onCreate(config);
            adjustStarted = true;
        }
        KtPlayManager.startKtPlay(activity);
        // The push token is handed to the game and reported at each start.
        activity.startService(new Intent(activity, RegistrationIntentService.class));
    }

    public static void setLanguage(Activity activity, OASISPlatformConstant.Language language) {
        if (language != null) {
            GlobalConfig.getInstance().language = GlobalConfig.getInstance().getLanguageCode(language);
        }
    }

    public static void setOASISPlatformInterfaceImpl(OASISPlatformInterface platformInterface) {
        GameState.platformInterface = platformInterface;
    }

    public static void setOASISPlatformInterfaceImpl(OASISPlatformInterfaceForPayment paymentInterface) {
        GameState.paymentInterface = paymentInterface;
    }

    public static void setRoleInfo(RoleInfo roleInfo) {
        SdkUtils.setRoleInfo(roleInfo);
    }

    /** A game event, queued for upload; type is its report type. */
    public static void logEvent(String eventName, Map<String, String> params, int type) {
        SdkUtil.logEvent(eventName, params, null, type);
    }

    public static void trackOnCreate(Activity activity) {
        SdkUtil.logDebug(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    /** The activity's time in front is timed as a scene named after it. */
    public static void trackOnStart(Activity activity) {
        new SceneInfo(activity, activity.getClass().getSimpleName(), SceneInfo.ISSTART);
    }

    public static void trackOnRestart(Activity activity) {
        SdkUtil.logDebug(TAG, "onRestart " + activity.getClass().getSimpleName());
    }

    /** Adjust's and KTPlay's sessions resume; the role's play time is refreshed, or reported once stale. */
    public static void trackOnResume(Activity activity) {
        if (adjustStarted) {
            Adjust.onResume();
        }
        KtPlayManager.onResume(activity);
        RoleLogoutCache.reportPendingLogouts();
    }

    public static void trackOnPause(Activity activity) {
        if (adjustStarted) {
            Adjust.onPause();
        }
        KtPlayManager.onPause(activity);
        RoleLogoutCache.reportPendingLogouts();
    }

    public static void trackOnStop(Activity activity) {
        new SceneInfo(activity, activity.getClass().getSimpleName(), SceneInfo.ISEND);
    }

    /**
     * Shows or hides the floating menu over the activity. The game may call from its own thread.
     */
    public static void showMenu(final Activity activity, int position, final boolean show) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (GameState.gameMenu == null) {
                        GameState.gameMenu = new OGMenu(activity);
                    }
                    GameState.gameMenu.show();
                } else if (GameState.gameMenu != null) {
                    GameState.gameMenu.hide();
                }
            }
        });
    }

    /**
     * Asks for the required and optional permissions until they are granted or the player
     * leaves; the result comes back to the activity for requestCode.
     */
    public static void checkPermissions(Activity activity, int requestCode, String[] required, String[] optional,
                                        OASISPlatformConstant.Language language) {
        List<String> permissions = new ArrayList<>(Arrays.asList(required));
        permissions.addAll(Arrays.asList(optional));
        String[] notices = new String[permissions.size()];
        Arrays.fill(notices, activity.getString(R.string.oasisgames_sdk_permissions_notice));
        startPermissionCheck(activity, requestCode, permissions.toArray(new String[0]), notices, "init",
                language == null ? "" : language.name());
    }

    /** Asks for one permission, with the notice shown if the player has turned it down for good. */
    public static void checkPermissions(Activity activity, int requestCode, String permission, String notice) {
        startPermissionCheck(activity, requestCode, new String[]{permission}, new String[]{notice}, "", "");
    }

    private static void startPermissionCheck(Activity activity, int requestCode, String[] permissions, String[] notices,
                                             String type, String language) {
        Intent intent = new Intent(activity, OasisSdkCheckPermissionsActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("notice", notices);
        intent.putExtra("type", type);
        intent.putExtra("language", language);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the login: uitype -1 is the auto login, which itself goes on to the sandbox or the
     * login screen when it fails; any other uitype opens the login screen on that page, or in
     * sandbox mode the sandbox login screen. The game may call from its own thread.
     */
    public static void login(final Activity activity, final int uitype) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                if (uitype == -1) {
                    intent.setClass(activity, OasisSdkAutoLoginUtils.class);
                } else if (SdkUtil.isSandbox()) {
                    // opened by the game, the sandbox screen lets the player go back
                    intent.setClass(activity, OasisSdkSandboxLoginActivity.class)
                            .putExtra("action_type_sandbox", "1").putExtra("from_type_sandbox", "game");
                } else {
                    intent.setClass(activity, OasisSdkLoginActivity.class).putExtra("uitype", uitype + "");
                }
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Opens the login screen for changing the user (uitype 4), in sandbox mode the sandbox login
     * screen; the old session ends (GameState.clear()) when the new login is sent.
     */
    public static void switchUser(Activity activity) {
        login(activity, 4);
    }

    /**
     * 购买商品：打开商城（沙箱模式下为沙箱商城），结果通过paymentCallback返回
     */
    public static void purchase(Activity activity, String productId, double revenue, int coins, CurrencyCode currency) {
        Intent intent = new Intent(activity, SdkUtil.isSandbox() ? OasisSdkSandboxPayShopActivity.class : OasisSdkPayGameShopActivity.class);
        intent.putExtra("inAppProductID", productId);
        intent.putExtra("revenue", String.valueOf(revenue));
        intent.putExtra("coins", String.valueOf(coins));
        intent.putExtra("currency", currency.name());
        activity.startActivity(intent);
    }

    /** Opens the customer-service screen: the player's questions, and asking a new one. */
    public static void contactCustomerService(Activity activity) {
        activity.startActivity(new Intent(activity, OasisSdkCustomerServiceListFixActivity.class));
    }
}
