/*
 * Sets up a Wi-Fi connection and a login against a local GameServer, then runs
 * ConnectivityCheckTask until an sdk_ping event reaches the server. The login's control data names
 * the hosts to ping. The check must also record the network type and mark connectivity as checked.
 * The server is stopped in finally, so a failing assertion does not leave it running.
 */
package com.lannorio.sdk.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.activity.LoginSupport;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.server.GameServer;
import com.zaltanix.comsdk.SdkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PingReportTest {

    @Test
    public void connectivityCheckAndPingOfTheControlHostsReachTheServer() throws Exception {
        GameServer server = GameServer.start();
        try {
            SdkActivity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
            // the device is on Wi-Fi
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // ShadowNetworkInfo.newInstance takes no type name, so the field is set by reflection;
            // the test later expects netType to read WIFI.
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(wifi);
            // Tells SdkUtil about the Wi-Fi network made active just above.
            SdkUtil.onNetworkChanged(activity);
            OASISPlatform.init(activity, false, OASISPlatformConstant.Language.EN);
            // Set after init so the login below reaches the local server.
            GlobalConfig.getInstance().apiUrl = server.url();
            // the login's control data names the hosts to ping
            ApiClient.getInstance().autoLogin(null);

            JSONObject[] ping = {null};
            LoginSupport.waitFor(() -> {
                // what the events timer runs each minute
                new ConnectivityCheckTask().run();
                // Keeps the last matching server event; the loop stops once any sdk_ping has
                // arrived.
                server.events().stream().filter(event -> event.toString().contains("sdk_ping")).forEach(event -> ping[0] = event);
                return ping[0] != null;
            });
            assertTrue(SdkUtil.isConnectivityChecked());
            assertEquals("WIFI", GlobalConfig.getInstance().netType);
            // The pinged host is localhost, the local server named in the control data.
            assertTrue(ping[0] != null && ping[0].toString().contains("localhost"));
        } finally {
            server.stop();
        }
    }
}
