/*
 * Static helpers that the SDK's public API routes through. They cover the region setting, token
 * validation, step-timing and ping events, country lookup, reflection checks for optional
 * libraries, VK and Twitter actions started as activities, a bottom share menu, and debug logging
 * of API calls and callbacks. Most methods only read or write shared state in the GlobalConfig
 * singleton, the static GameState fields and the SdkUtil key-value store, then hand off to
 * ApiClient, EventReporter or SdkUtil. Every callback-logging helper funnels into the
 * five-argument logApiCall, which always writes to logcat and uploads only in sandbox mode.
 */
package com.lannorio.sdk.base.integration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.RoleInfo;
import com.lannorio.sdk.activity.OasisSdkShareActivity;
import com.lannorio.sdk.activity.OasisSdkShareByTwitterActivity;
import com.lannorio.sdk.activity.OasisSdkShareByVKActivity;
import com.lannorio.sdk.activity.OasisSdkVKRequestActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.CountryUtils;
import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchProperty;
import com.lannorio.sdk.base.task.EventReporter;
import com.lannorio.sdk.base.api.ApiClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {

    /**
     * Copies a non-empty "area" value into GlobalConfig; a null map, a missing key or an empty
     * value leaves the current area unchanged.
     */
    public static void applyArea(Map<String, String> params) {
        if (params == null) {
            return;
        }
        if (params.containsKey("area")) {
            String area = params.get("area");
            if (!TextUtils.isEmpty(area)) {
                GlobalConfig.getInstance().area = area;
            }
        }
    }

    /**
     * 服务端验证token的有效性
     */
    public static void validateToken(final String token, final String account_id, final OasisCallback callback) {
        // Nothing is returned here; the outcome reaches the caller only through the callback
        // handed to ApiClient.
        ApiClient.getInstance().validateToken(token, account_id, callback);
    }

    /*******************ping与延迟统计START*****************/
    public static void trackStep(String stepName) {
        //下面这种情况是不会再统计了
        int step = (int) SdkUtil.getValue("sdk_step_key", 0);
        // sdk_key_step becomes 1 only after sdk_track_step3 has been logged, so from then on every
        // call returns before logging anything.
        if (step == 1) {
            return;
        }

        long now = System.currentTimeMillis();

        Map<String, String> params = new HashMap<String, String>();
        // Milliseconds since GameState.lastSyncTime, e.g. lastSyncTime 1000 and now 4500 give
        // "3500".
        params.put("from_origin", "" + (now - GameState.lastSyncTime));

        // The first step has no predecessor, so it reports 0; later steps measure from the
        // previous call, e.g. lastPingTime 4500 and now 6000 give "1500".
        if ("sdk_track_step1".equalsIgnoreCase(stepName)) {
            params.put("from_prev", "0");
        } else {
            params.put("from_prev", "" + (now - GameState.lastPingTime));
        }

        SdkUtil.logEvent(stepName, params, null, 16);

        // Updated only after logging, so this event still uses the previous step's time and the
        // next event measures from this one.
        GameState.lastPingTime = now;

        // Logging step3 sets the stop flag checked at the top of this method.
        if ("sdk_track_step3".equalsIgnoreCase(stepName)) {
            SdkUtil.putValue("sdk_step_key", 1);
        }
    }

    /**
     * Runs the system ping on a new thread, because waitFor blocks until every packet has been
     * sent; the caller gets no result, only a possible sdk_ping event.
     */
    public static void pingHost(final String host, final int time) {
        final String command = "ping -c " + time + " " + host;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                // PING
                try {
                    Process process = Runtime.getRuntime().exec(command);
                    // The exit status decides everything below; any non-zero status means nothing
                    // is parsed or reported.
                    int status = process.waitFor();

                    InputStream input = process.getInputStream();
                    // readLine strips line breaks and lines are appended with no separator, so the
                    // parsing below searches one long string.
                    BufferedReader buffRead = new BufferedReader(new InputStreamReader(input));
                    StringBuffer buff = new StringBuffer();

                    String lineStr;
                    while ((lineStr = buffRead.readLine()) != null) {
                        buff.append(lineStr);
                    }
                    buffRead.close();
                    process.destroy();

                    if (status == 0) {
                        String result = buff.toString();

                        //丢包率
                        int index_begin = result.lastIndexOf("received,");
                        // Loss is the text between the last "received," and two characters before
                        // the last "packet", which drops the percent sign: " 25% packet loss"
                        // gives substring " 25", trimmed to "25".
                        int index_end = result.lastIndexOf("packet") - 2;
                        params.put("net_type", GlobalConfig.getInstance().netType.toLowerCase());
                        params.put("net_subtype", GlobalConfig.getInstance().netSubtype);
                        if (index_begin != -1 && index_end != -1) {
                            params.put("loss", result.substring(index_begin + "received,".length(), index_end).trim());
                        }

                        //时间
                        index_begin = result.lastIndexOf("=");
                        index_end = result.lastIndexOf("ms");
                        // Takes the text between the last "=" and the last "ms", e.g.
                        // "min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" gives "10.1/12.3/15.0/1.2".
                        String timeText = result.substring(index_begin + 1, index_end).trim();

                        // The ping summary order is min/avg/max, so index 0 is min, index 1 is avg
                        // and index 2 is max; fewer than three parts adds none of them.
                        String[] timeArr = timeText.split("/");
                        if (timeArr != null && timeArr.length > 2) {
                            params.put("min", timeArr[0]);
                            params.put("max", timeArr[2]);
                            params.put("avg", timeArr[1]);
                        }
                        params.put("time", time + "");
                        params.put("target", host);

                        //数量一致才保存
                        if (params.size() == 8) {
                            // Sent only when all eight keys are present: net_type, net_subtype,
                            // loss, min, max, avg, time and target. A missing loss or an
                            // incomplete timing line suppresses the event.
                            EventReporter.report("sdk_ping", params, null);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, whether from exec, an interrupted wait or the string slicing,
                    // is only printed, and no event is sent.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取国家码
     */
    public static String getCountryCode() {
        // Precedence is the configured country, then defaultCountry, then "US". Each is converted
        // through CountryUtils.getCode, unlike getCountry2, which returns the raw upper-case name.
        if (!TextUtils.isEmpty(GlobalConfig.getInstance().country)) {
            return CountryUtils.getCode(GlobalConfig.getInstance().country);
        } else if (!TextUtils.isEmpty(GlobalConfig.getInstance().defaultCountry)) {
            return CountryUtils.getCode(GlobalConfig.getInstance().defaultCountry);
        } else {
            return CountryUtils.getCode("US");
        }
    }

    /**
     * 去掉+号
     */
    public static String stripPlusPrefix(String str) {
        // Null and empty input both return "" rather than null.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.startsWith("+")) {
            // replace removes every "+", not only the leading one, so "+1+2" becomes "12". Input
            // without a leading "+", such as "1+2", is returned unchanged.
            return str.replace("+", "");
        }
        return str;
    }

    /**-----------判断功能的可用性 START---------**/
    public static boolean isLineShown(final Activity activity) {
        // Reads the flag stored by setPlatformShown("line", ...); it defaults to false when that
        // was never called.
        return (boolean) SdkUtil.getValue("isShowLine", false);
    }

    public static boolean isVkShown(final Activity activity) {
        // Reads the flag stored by setPlatformShown("vk", ...); it defaults to false when that was
        // never called.
        return (boolean) SdkUtil.getValue("isShowVK", false);
    }

    /**
     * 判断KTPlay是否可用
     */
    public static boolean isKtPlayAvailable() {
        try {
            // Checks only whether the class can be loaded; a missing library is logged as a
            // warning and reported as false, never thrown.
            Class.forName("com.ktplay.open.KTPlay");
            return true;
        } catch (ClassNotFoundException cnf) {
            SdkUtil.logWarning("SDKUtils", "未接入KTPlay");
        }
        return false;
    }

    /**
     * 判断LINE是否可用
     */
    public static boolean isLineSdkAvailable() {
        try {
            // Same class-presence probe as above, but it also prints the stack trace and logs the
            // likely setup causes.
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            SdkUtil.logWarning("SDKUtils", "可能原因：1、没有关联 line-sdk-*.aar\n" + "2、trackinfo.xml中没有配置line_app_channelId参数\n" + e.toString());
        }
        return false;
    }

    /**
     * 三星SDK是否可用
     */
    public static boolean isSamsungSdkAvailable() {
        try {
            // Class-presence probe; absence only produces a warning and false.
            Class.forName("com.samsung.android.sdk.iap.lib.helper.IapHelper");
            return true;
        } catch (ClassNotFoundException cnf) {
            SdkUtil.logWarning("SDKUtils", "未接入Samsung");
        }
        return false;
    }

    /**
     * 检查VK的准备情况
     */
    public static boolean isVkSdkAvailable() {
        try {
            // Each VK entry point below calls this first, so a build without the VK library
            // degrades to warnings instead of a NoClassDefFoundError.
            Class.forName("com.vk.sdk.VKSdk");
            return true;
        } catch (ClassNotFoundException cnf) {
            SdkUtil.logWarning("SDKUtils", "未接入VK");
            return false;
        }
    }
    /**
     * 初始化VK SDK
     */
    public static void initVkSdk(Application application) {
        // Without the library, VkUtils is never touched, which keeps its VK classes from being
        // loaded.
        if (isVkSdkAvailable()) {
            VkUtils.initVk(application);
        }
    }
    /**
     * 初始化VK的登录功能
     *
     * @param activity
     * @param scope    VK权限范围参数
     */
    public static void loginByVk(Activity activity, String... scope) {
        if (!isVkSdkAvailable()) {
            SdkUtil.logWarning("", "如需使用VK相关功能，请参考文档添加vk的相关库");
            return;
        }
        // The scope varargs are passed through unchanged; an empty array is allowed here.
        VkUtils.login(activity, scope);
    }
    /**
     * 使用VK的好友列表功能
     *
     * @param activity
     * @param request_type 请求类型
     * @param friend_count 请求的好友数量
     * @param friend_offset 表示结果应跳过多少个用户。
     */
    public static void getFriendsByVK(Activity activity, String request_type, int friend_count, int friend_offset) {
        if (!isVkSdkAvailable()) {
            SdkUtil.logWarning("", "如需使用VK相关功能，请参考文档添加vk的相关库");
            // Without the library, the game is still answered through vkFriendsListCallback with
            // result 0 and the same request_type, provided an interface is registered.
            if (GameState.platformInterface != null) {
                GameState.platformInterface.vkFriendsListCallback(0, request_type, "", "未接入VK库，无法执行");
            }
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, OasisSdkVKRequestActivity.class);
        // The paging values travel to OasisSdkVKRequestActivity as intent extras together with
        // from_type 2.
        intent.putExtra("from_type", 2);
        intent.putExtra("request_type", request_type);
        intent.putExtra("friend_count", friend_count);
        intent.putExtra("friend_offset", friend_offset);
        activity.startActivity(intent);
    }
    public static void sendMessageByVK(Activity activity, String uid, String... messageStrs) {
        if (!isVkSdkAvailable()) {
            SdkUtil.logWarning("", "如需使用VK相关功能，请参考文档添加vk的相关库");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, OasisSdkVKRequestActivity.class);
        // The activity is started with from_type 2 as its only extra.
        intent.putExtra("from_type", 2);
        activity.startActivity(intent);
    }
    /**
     * VK的分享功能
     */
    private static void shareByVk(Activity activity, String shareText, String shareImgUrl, String share_link) {
        // When the library is missing, the game gets shareCallback("vk", 0, ...) if an interface
        // is registered, and no activity is started.
        if (!isVkSdkAvailable()) {
            SdkUtil.logWarning("", "如需使用VK相关功能，请参考文档添加vk的相关库");
            if (GameState.platformInterface != null) {
                GameState.platformInterface.shareCallback("vk", 0, "", "未接入VK库，无法执行");
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("share_text", shareText);
        params.put("share_img_path", shareImgUrl);
        params.put("share_link",share_link);
        // The log map uses the key share_img_path, while the intent below carries the same value
        // as share_img_url.
        SdkUtils.logApiCall("OASISPlatform.shareByVK", params, "API调用成功");

        Intent intent = new Intent();
        intent.putExtra("share_text", shareText);
        intent.putExtra("share_img_url", shareImgUrl);
        intent.putExtra("share_link",share_link);
        intent.setClass(activity, OasisSdkShareByVKActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Logs the call (uploaded in sandbox mode), then hands the text, image and link to
     * OasisSdkShareByTwitterActivity. It makes no library check.
     */
    private static void shareByTwitter(Activity activity, String shareText, String shareImgUrl, String share_link) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("share_text", shareText);
        params.put("share_img_path", shareImgUrl);
        params.put("share_link",share_link);
        SdkUtils.logApiCall("OASISPlatform.shareWithTextByTwitter", params, "API调用成功");
        Intent intent = new Intent();
        intent.putExtra("share_text", shareText);
        intent.putExtra("share_img_url", shareImgUrl);
        intent.putExtra("share_link", share_link);
        intent.setClass(activity, OasisSdkShareByTwitterActivity.class);
        activity.startActivity(intent);
    }

    public static void showShareMenu(final Activity activity, String[] mediaName, final String shareText, final String shareImgUrl, final String share_link) {
        //设置默认展示的平台
        if (mediaName == null || mediaName.length == 0) {
            if (isVkSdkAvailable()) {
                mediaName = new String[] {
                        "facebook",
                        "vk",
                        "twitter"};
            }else {
                mediaName = new String[] {
                        "facebook",
                        "twitter"};
            }
        }

        //如果只提供一个分享类型
        if (mediaName.length == 1 && !"facebook".equalsIgnoreCase(mediaName[0])) {
            // A single non-Facebook entry skips the popup and shares directly. An unrecognized
            // single name does nothing, and a single "facebook" still opens the popup.
            if ("twitter".equalsIgnoreCase(mediaName[0])) {
                shareByTwitter(activity, shareText, shareImgUrl, share_link);
            } else if ("vk".equalsIgnoreCase(mediaName[0])) {
                shareByVk(activity, shareText, shareImgUrl, share_link);
            }
            return;
        }

        final PopupWindow popupWindow = new PopupWindow(activity);
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popView = layoutInflater.inflate(R.layout.oasisigames_sdk_ogmenu_bottompop_window, null);
        LinearLayout popLayout = popView.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_poplayout);

        // Builds one row per name, in the given order. The name is stored as the row's tag for the
        // click handler and is also used to look up the drawable and string, e.g. "vk" looks up
        // oasisgames_sdk_common_share_vk and oasisgames_sdk_share_vk.
        for (String item : mediaName) {
            View inflate = layoutInflater.inflate(R.layout.oasisigames_sdk_ogmenu_bottompop_window_item, null);
            inflate.setTag(item);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    // Reporting the event is wrapped so that a reporting failure cannot stop the
                    // Facebook link share from opening.
                    if ("facebook".equalsIgnoreCase(tag)) {
                        try {
                            EventReporter.report("sdk_fbsharelink", null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(activity, OasisSdkShareActivity.class);
                        activity.startActivity(intent);
                    } else if ("twitter".equalsIgnoreCase(tag)) {
                        SdkUtils.shareByTwitter(activity, shareText, shareImgUrl, share_link);
                    } else if ("vk".equalsIgnoreCase(tag)) {
                        SdkUtils.shareByVk(activity, shareText, shareImgUrl, share_link);
                    }
                    popupWindow.dismiss();
                }
            });
            ImageView imageView = inflate.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_item_image);
            TextView textView = inflate.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_item_text);
            imageView.setImageResource(SdkUtil.getResourceId("drawable", "oasisgames_sdk_common_share_" + item));
            textView.setText(SdkUtil.getResourceId("string", "oasisgames_sdk_share_" + item));
            popLayout.addView(inflate);

            // The extra picture row is added right after the Facebook row only when the name is
            // exactly "facebook" (case-sensitive here, unlike the click checks), the Facebook app
            // is installed and controlInfo allows picture upload.
            if (item.equals("facebook") && SdkUtil.isAppInstalled(activity, "com.facebook.katana")&&GameState.controlInfo!=null&&GameState.controlInfo.getPicture_upload_control()) {
                final View inflate_pic = layoutInflater.inflate(R.layout.oasisigames_sdk_ogmenu_bottompop_window_item, null);
                ImageView imageView_pic = inflate_pic.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_item_image);
                TextView textView_pic = inflate_pic.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_item_text);
                imageView_pic.setImageResource(R.drawable.oasisgames_sdk_common_share_facebook);
                textView_pic.setText(R.string.oasisgames_sdk_share_facebook_picture);
                inflate_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            EventReporter.report("sdk_fbsharepic", null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.setClass(activity, OasisSdkShareActivity.class);
                        // The image URL goes out under the "bitmaps" key, with action 2, to the
                        // same share activity used for link shares.
                        intent.putExtra("bitmaps", shareImgUrl);
                        intent.putExtra("action", 2);
                        activity.startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
                popLayout.addView(inflate_pic);
            }
        }
        popupWindow.setContentView(popView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The popup fills the screen with a translucent dark background, so taps outside the menu
        // land on popView and reach the touch handler below.
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.BottomPopWindowAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //关闭弹窗
                int popLayoutTop = popView.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_poplayout).getTop();
                // Only ACTION_UP above the menu's top edge dismisses the popup. Returning true
                // consumes every touch, so nothing passes through to the activity.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int y = (int) event.getY();
                    if (y < popLayoutTop) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // Clipping is off so the full-screen popup can extend under system bars and cutouts.
        popupWindow.setClippingEnabled(false);
        ViewGroup viewGroup = popView.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_poplayout);
        NotchProperty notchProperty = NotchFitManager.getNotchProperty(activity);
        // Left or right cutouts pad both sides by the side inset. A bottom cutout pads the right
        // side by the side inset and adds the bottom inset to the existing bottom padding.
        if(null != notchProperty && notchProperty.hasNotch()){
            if (notchProperty.getCutOutLocation() == NotchProperty.CutOutLocation.LEFT
                    || notchProperty.getCutOutLocation() == NotchProperty.CutOutLocation.RIGHT) {
                popView.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_poplayout).setPadding(notchProperty.getSideInset(), viewGroup.getPaddingTop(), notchProperty.getSideInset(), viewGroup.getPaddingBottom());
            }
            if (notchProperty.getCutOutLocation() == NotchProperty.CutOutLocation.BOTTOM) {
                popView.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_poplayout).setPadding(viewGroup.getPaddingLeft(), viewGroup.getPaddingTop(), notchProperty.getSideInset(), viewGroup.getPaddingBottom() + notchProperty.getBottomInset());
            }
        }
        // Padding is read back from the same view, so adjustments stack: a bottom cutout in
        // portrait at rotation 0 gets both the bottom inset and the navigation bar height added.
        if ((activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) && activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
            popView.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_poplayout).setPadding(viewGroup.getPaddingLeft(), viewGroup.getPaddingTop(), viewGroup.getPaddingRight(), viewGroup.getPaddingBottom() + SdkUtil.getNavigationBarHeight(activity));
        }
        // Anchored to the content view at the bottom centre; with full-screen size, the menu's
        // position comes from the layout and padding.
        popupWindow.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 设置平台显示
     */
    public static void setPlatformShown(String platform, boolean isShow) {
        // Only "line" and "vk" are stored; any other name is ignored, and a null name throws
        // NullPointerException from the string switch.
        switch (platform) {
            case "line":
                SdkUtil.putValue("isShowLine", isShow);
                break;
            case "vk":
                SdkUtil.putValue("isShowVK", isShow);
                break;
        }
    }

    /**
     * Precedence is the configured country, then the device locale (the first LocaleList entry on
     * Android N and above), then defaultCountry, then "US". Any result is upper-cased.
     */
    public static String getCountry2() {
        String country = GlobalConfig.getInstance().country;

        if (!TextUtils.isEmpty(country)) {
            return country.toUpperCase();
        }

        try {
            // Any exception from the locale lookup is printed and falls through to defaultCountry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                country = LocaleList.getDefault().get(0).getCountry();
            } else {
                country = Locale.getDefault().getCountry();
            }

            if (!TextUtils.isEmpty(country)) {
                return country.toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(country)) {
            country = GlobalConfig.getInstance().defaultCountry;
        }

        if (!TextUtils.isEmpty(country)) {
            return country.toUpperCase();
        } else {
            return "US";
        }
    }

    public static void reportQuitApplication(int exitCode, String msg) {
        // Nothing is logged unless an interface is registered. The log is not uploaded even in
        // sandbox mode.
        if (GameState.platformInterface != null) {
            GameState.platformInterface.quitApplication(exitCode, msg);
            SdkUtils.logApiCall(false, "OasisPlatformInterface.quitApplication", null, "SDK已回调OasisPlatformInterface.quitApplication");
        }
    }

    /**
     * 标记API调用，调试功能使用
     */
    public static void logApiCall(String api_name, Map<String, String> params, String message) {
        // This shorthand uploads by default (sandbox only) and logs at INFO.
        logApiCall(true, api_name, params, message);
    }

    public static void logApiCall(boolean upload, String api_name, Map<String, String> params, String message) {
        logApiCall(Log.INFO, upload, api_name, params, message);
    }

    /**
     * Builds both a JSON object for upload and a "key=value;" string for logcat, with null keys
     * and values turned into "". For example, {a=1} gives "api, msg\n参数：a=1;". Entry order follows
     * the map's iteration.
     */
    public static void logApiCall(int level, boolean upload, String api_name, Map<String, String> params, String message) {
        String paramsJoin = "";
        JSONObject obj = null;
        if (params != null) {
            obj = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    String key = entry.getKey() == null ? "" : entry.getKey().toString();
                    String value = entry.getValue() == null ? "" : entry.getValue().toString();
                    obj.put(key, value);
                    paramsJoin = paramsJoin + key + "=" + value + ";";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String text = api_name + ", " + (TextUtils.isEmpty(message) ? "" : message) + (TextUtils.isEmpty(paramsJoin) ? "" : ("\n参数：" + paramsJoin));
        String TAG = "OasisSdk";
        if (SdkUtil.isSandbox()) {
            TAG = "Oasis-SandBox";
        }

        // ERROR and WARN map to their logcat calls; every other level, including DEBUG or VERBOSE,
        // is logged as INFO.
        if (level == Log.ERROR) {
            Log.e(TAG, text);
        } else if (level == Log.WARN) {
            Log.w(TAG, text);
        } else {
            Log.i(TAG, text);
        }

        // Uploads only when both upload is true and the SDK is in sandbox mode; null params upload
        // an empty string.
        if (upload && SdkUtil.isSandbox()) {
            ApiClient.getInstance().sendApiLog(api_name, obj == null ? "" : obj.toString());
        }
    }

    public static void logReloadGame() {
        Map<String, String> params = new HashMap<String, String>();
        // GameState.currentUser is dereferenced without a check, so it must be set before this is
        // called.
        params.put("登录UID", GameState.currentUser.uid);
        params.put("登录Token", GameState.currentUser.token);
        params.put("平台类型", GameState.currentUser.platform);
        SdkUtils.logApiCall(false, "OasisPlatformInterface.reloadGame", params, "SDK已回调OasisPlatformInterface.reloadGame");
    }

    /**
     * 支付完成回调
     *
     * @param payment  渠道
     * @param results  结果
     * @param errorMsg 错误消息
     */
    public static void logPaymentCallback(String payment, int results, String errorMsg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("支付渠道", payment);
        params.put("支付结果", results + "");
        params.put("错误消息", errorMsg);
        // Like the other callback-log helpers below, this passes upload false, so it only writes
        // to logcat.
        SdkUtils.logApiCall(false, "OasisPlatformInterface.paymentCallback", params, "SDK已回调OasisPlatformInterface.paymentCallback");
    }

    /**
     * FB请求回调
     *
     * @param requestAction :请求动作
     * @param resultCode  :请求结果
     * @param requestID   :FB返回ID
     */
    public static void logFbRequestCallback(int requestAction, int resultCode, String requestID) {
        Map<String, String> params = new HashMap<>();
        params.put("请求动作", requestAction + "");
        params.put("请求结果", resultCode + "");
        params.put("FB返回ID", requestID);
        SdkUtils.logApiCall(false, "OasisPlatformInterface.fbRequestCallback", params, "SDK已回调OasisPlatformInterface.fbRequestCallback");
    }

    /**
     * FB分享回调
     *
     * @param type        :分享类型(1:分享为图片;其他:分享为Link)
     * @param resultCode  :请求结果
     * @param requestID   :FB返回ID
     */
    public static void logFbShareCallback(int type, int resultCode, String requestID) {
        Map<String, String> params = new HashMap<>();
        // Type 1 is logged as a picture share; every other value is logged as a link.
        params.put("分享类型", type == 1 ? "图片" : "Link");
        params.put("请求结果", resultCode + "");
        params.put("FB返回ID", requestID);
        SdkUtils.logApiCall(false, "OasisPlatformInterface.fbShareCallback", params, "SDK已回调OasisPlatformInterface.fbShareCallback");
    }

    /**
     * 游戏获取FB好友数据回调
     *
     * @param friendListType   :好友列表类型
     * @param resultCode       :请求结果
     * @param friendDataEntity :好友列表数据
     */
    public static void logFbFriendsCallback(int friendListType, int resultCode, FBPageInfo friendDataEntity) {
        Map<String, String> params = new HashMap<>();
        params.put("好友类型", friendListType + "");
        params.put("请求结果", resultCode + "");
        // A null entity, null data or an empty list all log a count of 0; three entries log
        // "共查询到3个好友".
        params.put("好友数据", "共查询到" + ((friendDataEntity != null && friendDataEntity.data != null && !friendDataEntity.data.isEmpty()) ? friendDataEntity.data.size() : "0") + "个好友");
        SdkUtils.logApiCall(false, "OasisPlatformInterface.fbFriendsListCallback", params, "SDK已回调OasisPlatformInterface.fbFriendsListCallback");
    }

    /**
     * 获取扩展参数回调
     *
     * @param channel       :支付渠道
     * @param productId     :支付平台商品编号
     * @param productTier   :商品档位
     * @param productType   :商品类型
     */
    public static void logExtendValueCallback(String channel, String productId, String productTier, String productType) {
        Map<String, String> params = new HashMap<>();
        params.put("支付渠道", channel);
        // Concatenating with "" turns a null id or tier into the text "null" instead of a null
        // value.
        params.put("支付平台商品编号", productId + "");
        params.put("商品档位", productTier + "");
        // Empty type logs as a normal item, "prop" (any case) as a prop, and any other value as a
        // monthly or weekly card.
        params.put("商品类型", TextUtils.isEmpty(productType) ? "普通商品" : (productType.equalsIgnoreCase("prop") ? "道具" : "月卡或周卡"));
        SdkUtils.logApiCall(false, "OasisPlatformInterface.getExtendValue", params, "SDK已回调OasisPlatformInterface.getExtendValue");
    }

    /**
     * 关联平台回调
     *
     * @param accountType :关联平台类型
     * @param resultCode  :结果码
     * @param bindEntry   :绑定入口
     * @param remarks     :描述
     */
    public static void logConnectCallback(String accountType, int resultCode, String bindEntry, String remarks) {
        Map<String, String> params = new HashMap<>();
        params.put("关联平台类型", accountType);
        params.put("结果码", resultCode + "");
        params.put("绑定入口", bindEntry);
        params.put("描述", remarks);
        SdkUtils.logApiCall(false, "OasisPlatformInterface.connectCallbak", params, "SDK已回调OasisPlatformInterface.connectCallbak");
    }

    public static void logLevelUp(String old_level, String level, String vip_level) {
        // Only non-empty values overwrite the current user's fields. The event and the cache
        // update below still run when no user is set and still receive the raw values, empty ones
        // included.
        if (GameState.currentUser != null) {
            if (!TextUtils.isEmpty(level)) {
                GameState.currentUser.level = level;
            }

            if (!TextUtils.isEmpty(vip_level)) {
                GameState.currentUser.vip_level = vip_level;
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("vip_level", vip_level);
        params.put("level", level);
        params.put("old_level", old_level);
        SdkUtil.logEvent("levelup", params, null, 16);
        // The role cache receives the same level and VIP values as the event, so both stay in
        // step.
        RoleLogoutCache.updateRoleLevel(level,vip_level);
    }

    public static void logVipLevelUp(String old_vip_level, String vip_level, String level) {
        if (GameState.currentUser != null) {
            if (!TextUtils.isEmpty(level)) {
                GameState.currentUser.level = level;
            }

            if (!TextUtils.isEmpty(vip_level)) {
                GameState.currentUser.vip_level = vip_level;
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("vip_level", vip_level);
        params.put("level", level);
        params.put("old_vip_level", old_vip_level);
        // Mirrors logLevelUp but sends old_vip_level under the vip_levelup event name.
        SdkUtil.logEvent("vip_levelup", params, null, 16);
        RoleLogoutCache.updateRoleLevel(level, vip_level);
    }

    /**
     * roleInfo must be non-null. The call is logged (uploaded in sandbox mode) before the same
     * fields are reported, with roleName sent under the key "username".
     */
    public static void setRoleInfo(RoleInfo roleInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("serverId", roleInfo.serverId);
        params.put("serverName", roleInfo.serverName);
        params.put("serverType", roleInfo.serverType);
        params.put("username",roleInfo.roleName);
        params.put("roleId",roleInfo.roleId);
        params.put("level", roleInfo.level);
        params.put("vipLevel", roleInfo.vipLevel);

        SdkUtils.logApiCall("OASISPlatform.setUserInfo", params, "API调用成功");
        SdkUtil.reportRoleInfo(roleInfo.serverId,roleInfo.serverName,roleInfo.serverType,roleInfo.roleName,roleInfo.roleId,roleInfo.level,roleInfo.vipLevel);
    }
}
