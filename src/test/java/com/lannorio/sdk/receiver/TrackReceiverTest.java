/*
 * Sends an install-referrer broadcast to the app and reads the referrer stored in GlobalConfig. A
 * percent-encoded value is decoded; one that cannot be decoded is stored as malformed.
 */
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
    public void installReferrerReachesGlobalConfigDecodedOrMalformed() {
        // %3D decodes to = and %26 to &.
        assertEquals("utm_source=google&utm_campaign=spring", receive("utm_source%3Dgoogle%26utm_campaign%3Dspring"));
        // %ZZ is not a valid percent escape.
        assertEquals("malformed", receive("utm_source%ZZ"));
    }

    private static String receive(String referrer) {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", referrer));
        // The receiver runs on the main looper, so it is idled before the stored value is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return GlobalConfig.getInstance().referrer;
    }
}
