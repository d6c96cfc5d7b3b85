/*
 * Tests the VK friends request screen, which starts OasisSdkLoginByVK for a result. One instance
 * gets a friends.get answer fed straight to its friendsListener, and a second instance has its
 * login cancelled. The game must receive both outcomes in that order: -1 with the JSON, then 0
 * with an error message.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkVKRequestActivityTest {

    @Before
    public void start() {
        SocialCalls.install();
        VKSdk.logout();
    }

    @Test
    public void friendsReachTheGameAndAFailedLoginReports0() throws Exception {
        Intent request = new Intent().putExtra("from_type", 2).putExtra("request_type", "friends")
                .putExtra("friend_count", 10).putExtra("friend_offset", 0);
        OasisSdkVKRequestActivity activity = Robolectric.buildActivity(OasisSdkVKRequestActivity.class, request).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The login screen is the first thing the activity starts, before any friends request can
        // be made.
        assertEquals(OasisSdkLoginByVK.class.getName(), login.getComponent().getClassName());
        // VK's answer to friends.get (VK itself can't be reached from here)
        VKResponse response = new VKResponse();
        response.json = new JSONObject("{\"response\":{\"count\":1,\"items\":[{\"id\":7,\"first_name\":\"Ivan\"}]}}");
        // The response is handed straight to the listener, so this path runs even though the login
        // started above never answered.
        activity.friendsListener.onComplete(response);

        OasisSdkVKRequestActivity noLogin = Robolectric.buildActivity(OasisSdkVKRequestActivity.class, request).setup().get();
        // A second instance whose login is cancelled must report the failure itself instead of
        // waiting.
        shadowOf(noLogin).receiveResult(shadowOf(noLogin).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals("vkFriendsListCallback [-1, friends, " + response.json + ", ]", SocialCalls.calls.get(0));
        // Code 0, an empty data field and the message that VK login failed so the friends could
        // not be fetched.
        assertEquals("vkFriendsListCallback [0, friends, , VK登录失败，无法获取好友]", SocialCalls.calls.get(1));
    }
}
