/*
 * Adapts the game's common SDK interface to the OASIS platform SDK. init, reached through
 * onCreate, takes the activity from SdkManager, fills the pay-key-to-product map, starts the
 * platform in the chosen language and registers the inner callback object. login, logout and pay
 * are posted to the UI thread, and their results come back later through OasisInterfaceImpl, which
 * reports them to the game through UnityPipe. The user info and new-token flag set by reloadGame
 * are read by getUserID, getSessionID and setUserInfo, and m_ext saved by pay is handed back in
 * getExtendValue. Activity lifecycle calls become platform tracking calls, and track events go to
 * Track.
 */
package com.zaltanix.oassdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.lannorio.sdk.CurrencyCode;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.RoleInfo;
import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.FriendInfo;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.zaltanix.comsdk.PlayerInfo;
import com.zaltanix.comsdk.SdkInterface;
import com.zaltanix.comsdk.SdkManager;
import com.zaltanix.comsdk.UnityPipe;

import java.util.HashMap;

public class OasisSdk implements SdkInterface {
    static final String TAG = "OasisSdk";
    private String m_ext;        //用于透传支付时的自定义字段,在getExtendValue回调时原样返回
    //选择语言,默认使用EN语言
    private OASISPlatformConstant.Language m_currentGameLanguage=OASISPlatformConstant.Language.EN;
    private final int PRODUCT_MAP_CAPACITY=9;     //产品Map的初始容量
    private HashMap<String,String> m_productMap;    //Oasis支付产品Map,key为产品索引如1001 value为产品id
    private Activity m_activity;
    /**
     * Set only by reloadGame after a successful login, and null until then.
     */
    private UserInfo m_userInfo;
    /**
     * Set by initOasisSDK. Until it is true, setLanguage only stores the choice, and initOasisSDK
     * applies it later.
     */
    private boolean m_isInited;
    /**
     * Raised by each successful login in reloadGame and cleared by setUserInfo, so role info is
     * reported once per login.
     */
    private boolean m_isNewToken;
    /**
     * Records whether the menu was last shown, so a repeated hideMenu call does nothing.
     */
    private boolean m_isShowMenu;

    public OasisSdk(){
        m_productMap=new HashMap<>(PRODUCT_MAP_CAPACITY);
        m_isInited=false;
        m_isNewToken=false;
        m_isShowMenu=false;
    }

    private void initProductMap(){           //注：这里的key值一定要与支付产品表中的key一一对应！
        // The keys are the pay keys the game passes to pay. A key missing here makes pay look up
        // null and pass null to purchase.
        m_productMap.put("1001","mcard.mdszgja.275.102488");
        m_productMap.put("1002","mcard.mdszgja.110.102487");
        m_productMap.put("1003","oas.mdszgja.55.102453");
        m_productMap.put("1004","oas.mdszgja.110.102454");
        m_productMap.put("1005","oas.mdszgja.275.102455");
        m_productMap.put("1006","oas.mdszgja.550.102456");
        m_productMap.put("1007","oas.mdszgja.735.102457");
        m_productMap.put("1008","oas.mdszgja.825.102458");
        m_productMap.put("1009","oas.mdszgja.1100.102459");
        m_productMap.put("1010","oas.mdszgja.1560.102460");
        m_productMap.put("1011","oas.mdszgja.2600.102461");
        m_productMap.put("1012","oas.mdszgja.2750.102462");
        m_productMap.put("1013","oas.mdszgja.4035.102463");
        m_productMap.put("1014","oas.mdszgja.5500.102464");
        m_productMap.put("1015","prop.mdszgja.825.102489");
        m_productMap.put("1016","prop.mdszgja.1605.102490");
        m_productMap.put("1017","prop.mdszgja.549.102492");
        m_productMap.put("1018","prop.mdszgja.55.104161");
        m_productMap.put("1019","prop.mdszgja.110.104162");
        m_productMap.put("1020","prop.mdszgja.275.104163");
        m_productMap.put("1021","prop.mdszgja.550.104164");
        m_productMap.put("1022","prop.mdszgja.735.104165");
        m_productMap.put("1023","prop.mdszgja.824.104166");
        m_productMap.put("1024","prop.mdszgja.1100.104167");
        m_productMap.put("1025","prop.mdszgja.1560.104168");
        m_productMap.put("1026","prop.mdszgja.2600.104169");
        m_productMap.put("1027","prop.mdszgja.2750.104170");
        m_productMap.put("1028","prop.mdszgja.4035.104171");
        m_productMap.put("1029","prop.mdszgja.5500.104172");
    }

    @Override
    public void login(){
        // Runs the platform login on the activity's UI thread. The outcome is not returned here
        // but arrives later in reloadGame. m_activity is null until init has run.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OASISPlatform.login(m_activity, -1);
            }
        });
    }

    @Override
    public void logout(){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logout is carried out as a platform user switch, the same call switchUser makes
                // directly.
                OASISPlatform.switchUser(m_activity);
            }
        });
    }

    @Override
    public void init() {
        // The order matters: m_activity must be set before initOasisSDK passes it to the platform,
        // and the product map must be filled before pay looks it up.
        m_activity = SdkManager.instance().getActivity();
        initProductMap();
        initOasisSDK();
    }


    @Override
    public void setLanguage(int language) {
        //设置语言
        if (language == 1) {
            m_currentGameLanguage = OASISPlatformConstant.Language.ZH;
        } else if (language == 2) {
            m_currentGameLanguage = OASISPlatformConstant.Language.JA;
        } else {
            //其它默认语言
            m_currentGameLanguage = OASISPlatformConstant.Language.JA;
        }

        // Before init the choice is only kept in m_currentGameLanguage, which initOasisSDK passes
        // to both init and setLanguage.
        if(m_isInited){
            OASISPlatform.setLanguage(m_activity, m_currentGameLanguage);
        }
    }

    @Override
    public String getGameID(){
        //返回meta-data中配置的gameID
        return SdkManager.instance().getStrFromMetaData("gameID");
    }


    @Override
    public String getUserID(){
        // Needs a successful login first, because m_userInfo is null until reloadGame stores a
        // user, so this throws NullPointerException before that.
        return m_userInfo.getUid();
    }

    @Override
    public String getSessionID(){
        return m_userInfo.getToken();
    }

    /**
     * 支付api
     * param payKey 支付产品索引
     * param payId 支付id
     * param payData SDK支付数据
     * param ext 自定义透传字段
     */
    @Override
    public void pay(String payKey,String payId,String payData, String ext) {
        // For example, pay key "1003" resolves through m_productMap to its product id. An unknown
        // key gives null.
        final String productId = m_productMap.get(payKey);
        // Kept so the platform's later getExtendValue callback can return it. A second pay before
        // that callback replaces it.
        m_ext=ext;
        Log.e("oasis", "pay..."+productId);
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The product id goes with price 0.0 and JPY, and the result comes back through
                // paymentCallback.
                OASISPlatform.purchase(
                        m_activity,
                        productId, 0.0,
                        0, CurrencyCode.JPY);
            }
        });
    }

    @Override
    public void setUserInfo(){
        //玩家信息上报
        if(m_isNewToken){
            PlayerInfo playerInfo=SdkManager.instance().getPlayerInfo();
            RoleInfo info = new RoleInfo();
            info.level = playerInfo.level;//角色等级
            info.roleId = playerInfo.roleId;//角色id
            info.roleName = playerInfo.userName;//角色名
            info.serverId = playerInfo.serverId;//服务器id
            info.serverName = playerInfo.serverName;//服务器名
            info.serverType = "all";
            info.vipLevel = playerInfo.vip;//vip等级
            OASISPlatform.setRoleInfo(info);
            m_isNewToken=false;
        }

    }

    @Override
    public void switchUser() { //　切换帐号
        OASISPlatform.switchUser(m_activity);
    }

    @Override
    public void quitGame(){
        // Reports FAILED_CODE to the game at once, without calling the platform.
        UnityPipe.onSdkQuitCallBack(UnityPipe.FAILED_CODE);
    }

    @Override
    public void contactCustomService(){
        //联系客服
        OASISPlatform.contactCustomerService(m_activity);
    }

    private void initOasisSDK(){
        // Platform init, language, callback registration and create-time tracking run in this
        // order. Registering OasisInterfaceImpl here is what lets login and pay results reach
        // UnityPipe.
        OASISPlatform.init(m_activity, false, m_currentGameLanguage);
        OASISPlatform.setLanguage(m_activity, m_currentGameLanguage);
        OASISPlatform.setOASISPlatformInterfaceImpl(new OasisSdk.OasisInterfaceImpl());
        OASISPlatform.trackOnCreate(m_activity);
        m_isInited=true;
    }

    @Override
    public void hideMenu(){
        if(m_isShowMenu){
            Log.e("oasis", "hide og menu");
            // The same call as showMenu with false hides the menu. Clearing the flag lets the next
            // showMenu display it again.
            OASISPlatform.showMenu(m_activity, 1, false);
            m_isShowMenu=false;
        }
    }

    @Override
    public void showMenu(){
        // A logout or switch (GameState.clear()) takes the menu away: it shows again.
        if(!m_isShowMenu || GameState.gameMenu == null){
            Log.e("oasis", "show og menu");
            OASISPlatform.showMenu(m_activity, 1, true);
            m_isShowMenu=true;
        }
    }

    @Override
    public void track(String eventName,HashMap<String,String> params){
        // Track handles only the login and levelUp event names and logs any other name.
        Track.play(eventName,params);
    }

    private void oasCheckPermissions(){
        // Both permission lists are empty. Request code 1103 is the code onActivityResult watches
        // to repeat the check.
        String[] requirePermissions = new String[]{};
        String[] optionPermissions = new String[]{};
        OASISPlatform.checkPermissions(m_activity, 1103, requirePermissions, optionPermissions, m_currentGameLanguage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("unity", "result" + requestCode+" resultCode:"+resultCode);
        // A permission result other than RESULT_OK starts the check again, so it repeats until
        // RESULT_OK comes back.
        if(requestCode==1103)
        {
            if(resultCode!=Activity.RESULT_OK){
                oasCheckPermissions();
            }
        }
        // Request code 0 carries the OBB download result. UNITY_MSG -1 reports success, other
        // values do nothing, and a null Intent reports dispose. The return ends handling for this
        // code.
        if (requestCode == 0) {
            if (data != null) {
                int result = data.getIntExtra("UNITY_MSG", 0);
                if (result == -1)//下载成功
                {
                    UnityPipe.onDownLoadObbSuccess();
                }
            } else {
                UnityPipe.onDownLoadObbDispose();
            }
            return;
        }

    }


    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart() {
        OASISPlatform.trackOnStart(m_activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        init();
    }



    @Override
    public void onDestroy() {
        // OASIS活跃的的Track -- 结束Activity
        OASISPlatform.trackOnStop(m_activity);
    }

    @Override
    public void onPause() {
        // OASIS活跃的的Track --暂停Activity
        OASISPlatform.trackOnPause(m_activity);
    }

    @Override
    public void onResume() {
        // OASIS活跃的的Track -- resume Activity
        OASISPlatform.trackOnResume(m_activity);
    }

    @Override
    public void onStop() {
        // OASIS活跃的的Track -- 结束Activity
        OASISPlatform.trackOnStop(m_activity);
    }

    @Override
    public void onRestart() {
        // OASIS活跃的的Track -- 重启Activity
        OASISPlatform.trackOnRestart(m_activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        // Reports every permission as granted without checking.
        return PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean hasAccountSystem(){
        return true;
    }

    @Override
    public int getLogicId(){
        return 2;
    }

    @Override
    public int getChannelId(){
        return 9999;
    }

    @Override
    public String getGameCode(){
        return "mdszgja";
    }

    /**
     * Receives the platform's asynchronous results and turns them into UnityPipe callbacks. It
     * reads and writes fields of the outer OasisSdk instance.
     */
    class OasisInterfaceImpl implements OASISPlatformInterface {

        @Override
        public void quitApplication(int code, String message) {

        }

        @Override
        public void paymentCallback(String purchaseResult, int code, String message) {
            Log.i("oasis", "pay call back"+code);
            //-1回调"0"，0、1、2、11回调"1"，其它状态码不回调
            switch (code) {
                case -1:
                    UnityPipe.onPayResultCallBack(UnityPipe.SUCCESS_CODE);
                    break;
                case 0:
                case 1:
                case 2:
                case 11:
                    UnityPipe.onPayResultCallBack(UnityPipe.FAILED_CODE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void reloadGame(UserInfo userInfo) {
            // A null user reports login failure. Otherwise the user and the new-token flag are
            // stored before success is reported, so getUserID and setUserInfo already see the new
            // login when the game handles the callback.
            if (userInfo == null) {
                UnityPipe.onSdkLoginCallBack(UnityPipe.FAILED_CODE);
            } else {
                m_isNewToken = true;
                m_userInfo = userInfo;
                UnityPipe.onSdkLoginCallBack(UnityPipe.SUCCESS_CODE);
            }
        }

        @Override
        public void deviceTokenCallback(String deviceToken) {

        }

        @Override
        public void shareCallback(String platform, int code, String result,
                                  String errorMsg) {

        }

        @Override
        public void getExtendValue(String payWay, String id,
                                   String productId, String packageType,
                                   OasisCallback listener) {
            // Returns the ext string saved by the latest pay call, or null if pay has not run.
            listener.success(m_ext);
        }

        @Override
        public void connectCallback(String platform, int code,
                                    String entry, UserInfo userInfo, String errorMsg) {

        }

        @Override
        public void fbFriendsListCallback(int requestCode, int resultCode,
                                          FBPageInfo pageInfo) {
            // Only resultCode -1 with page data is handled. Request codes 1100 and 1101 set
            // friendType 1 and 2 on the Intent.
            if (resultCode == -1 && pageInfo != null) {
                for (FriendInfo info : pageInfo.data) {
                    System.out.println("id=" + info.id + "  name=" + info.name
                            + " \n " + info.picture);
                }
                Intent intent = new Intent();
                intent.putExtra("fbpageinfo", pageInfo);
                if (requestCode == 1100) {
                    intent.putExtra("friendType", 1);
                } else if (requestCode == 1101) {
                    intent.putExtra("friendType", 2);
                }
            }
        }

        @Override
        public void fbRequestCallback(int requestCode, int resultCode,
                                      String contactId) {
            Log.d("MainActvity", "动作：" + requestCode + "   resultCode："
                    + resultCode);
        }

        @Override
        public void fbShareCallback(int requestCode, int resultCode, String result) {

        }

        @Override
        public void vkFriendsListCallback(int requestCode, String result, String data,
                                          String errorMsg) {

        }
    }
}
