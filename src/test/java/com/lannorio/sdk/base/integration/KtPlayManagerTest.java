package com.lannorio.sdk.base.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTPlay;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.base.entity.UserInfo;
import com.zaltanix.comsdk.SdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KtPlayManagerTest {

    @Test
    public void startLoginOfTheGameUserAndShow() {
        SdkActivity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        OASISPlatform.init(activity, false, OASISPlatformConstant.Language.EN);
        assertEquals("localktplaykey", KTPlay.appKey);

        UserInfo user = new UserInfo();
        user.uid = "20001";
        GameState.currentUser = user;
        KtPlayManager.loginGameUser();
        assertEquals(GlobalConfig.getInstance().gameCode + "_20001", KTAccountManager.currentUser.gameUserId);

        final List<Boolean> news = new ArrayList<>();
        KtPlayManager.setOnStatusChangedListener(news::add);
        KtPlayManager.showForum(activity);
        assertTrue(KTPlay.shown);
        assertEquals(1, news.size());
        assertFalse(news.get(0));
    }
}
