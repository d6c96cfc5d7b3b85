/*
 * Turns an Adjust attribution change into channel analytics events. The ad group and creative go
 * out as channel3 and channel4 under an init event, and again under login and user-info events
 * once a current user exists and the SDK is ready.
 */
package com.lannorio.sdk.base.integration;

import android.text.TextUtils;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

import java.util.HashMap;
import java.util.Map;

public class AdjustAttributionListener implements OnAttributionChangedListener {
    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        if (attribution == null) {
            return;
        }

        Map<String, String> moreParams = new HashMap<String, String>();
        moreParams.put("channel3", attribution.adgroup);
        moreParams.put("channel4", attribution.creative);
        SdkUtil.logEvent("sdk_channel_init", moreParams, null, 16);
        // With no signed-in user only the init event is sent; the later events also need a
        // non-empty uid or role ID respectively.
        if (GameState.currentUser == null) {
            return;
        }
        if (SdkUtil.isSdkReady() && !TextUtils.isEmpty(GameState.currentUser.uid)) {
            SdkUtil.logEvent("sdk_channel_login", moreParams, null, 16);
        }
        if (SdkUtil.isSdkReady() && !TextUtils.isEmpty(GameState.currentUser.roleID)) {
            SdkUtil.logEvent("sdk_channel_setuserinfo", moreParams, null, 16);
            SdkUtil.logEvent("sdk_channel_setuserinfo_roleid", moreParams, null, 16);
        }
    }
}
