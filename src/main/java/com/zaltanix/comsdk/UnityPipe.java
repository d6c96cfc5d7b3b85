/*
 * Sends results from Java to Unity scripts with UnitySendMessage, which takes a GameObject name, a
 * method name and one string. Login, pay and quit results go to the "Client" object under fixed
 * method names, and the text is passed as given. OBB fetch results go to "GoogleObb" as "0" for
 * success or "-1" otherwise.
 */
package com.zaltanix.comsdk;

import com.unity3d.player.UnityPlayer;

public class UnityPipe {

    /**
     * Result strings that callers pass as the message text, for example UnitySdk.quitGame sends
     * FAILED_CODE.
     */
    public static final String SUCCESS_CODE = "0";
    public static final String FAILED_CODE = "1";

    private static final String SDK_LOGIN_CALLBACK = "OnSdkLoginCallBack";
    private static final String SDK_PAY_CALLBACK = "OnPayResultCallBack";
    private static final String SDK_QUIT_CALLBACK = "OnSdkQuitCallBack";
    private static final String SDK_CALLBACK_GAMEOBJECT = "Client";

    /**
     * The object and method names must match the Unity side exactly, because the call is resolved
     * only by these strings.
     */
    private static void callUnityMethod(String methodName, String params) {
        UnityPlayer.UnitySendMessage(SDK_CALLBACK_GAMEOBJECT, methodName, params);
    }

    public static void onSdkLoginCallBack(String ret) {
        callUnityMethod(SDK_LOGIN_CALLBACK, ret);
    }

    public static void onPayResultCallBack(String ret) {
        callUnityMethod(SDK_PAY_CALLBACK, ret);
    }

    public static void onSdkQuitCallBack(String ret) {
        callUnityMethod(SDK_QUIT_CALLBACK, ret);
    }

    public static void onDownLoadObbSuccess() {
        UnityPlayer.UnitySendMessage("GoogleObb", "FetchObbRet", "0");
    }

    public static void onDownLoadObbDispose() {
        UnityPlayer.UnitySendMessage("GoogleObb", "FetchObbRet", "-1");
    }
}
