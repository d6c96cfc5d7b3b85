/*
 * Callbacks the game implements to receive the SDK's results. The setter stores the object in the
 * single static field GameState.platformInterface, so a later call replaces the earlier instance.
 */
package com.lannorio.sdk;

import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.UserInfo;

/**
 * The game's side of the SDK: every result the SDK hands back to the game comes through here.
 * Set with OASISPlatform.setOASISPlatformInterfaceImpl.
 */
public interface OASISPlatformInterface {

    void quitApplication(int code, String message);

    void paymentCallback(String purchaseResult, int code, String message);

    void reloadGame(UserInfo userInfo);

    void deviceTokenCallback(String deviceToken);

    void shareCallback(String platform, int code, String result, String errorMsg);

    /**
     * This method returns nothing; the game hands its answer back through listener.
     */
    void getExtendValue(String payWay, String id, String productId, String packageType, OasisCallback listener);

    void connectCallback(String platform, int code, String entry, UserInfo userInfo, String errorMsg);

    void fbFriendsListCallback(int requestCode, int resultCode, FBPageInfo pageInfo);

    void fbRequestCallback(int requestCode, int resultCode, String contactId);

    void fbShareCallback(int requestCode, int resultCode, String result);

    void vkFriendsListCallback(int requestCode, String result, String data, String errorMsg);
}
