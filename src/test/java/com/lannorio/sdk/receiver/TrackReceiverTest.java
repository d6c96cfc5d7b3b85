package com.lannorio.sdk.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannorio.sdk.base.integration.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TrackReceiverTest {

    @Test
    public void installReferrerReachesGlobalConfigDecoded() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source%3Dgoogle%26utm_campaign%3Dspring"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=google&utm_campaign=spring", GlobalConfig.getInstance().referrer);
    }
}
