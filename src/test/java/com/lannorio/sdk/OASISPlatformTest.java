/*
 * Starts the SDK on a Robolectric activity and checks what init sets up: configuration values,
 * preferences storage, database tables, language codes and the routing of pay results to the
 * payment interface. startSdk and row are public static helpers.
 */
package com.lannorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkGlobals;
import com.lannorio.sdk.base.integration.SdkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OASISPlatformTest {

    /** The SDK started as the game starts it, on a started activity. */
    public static Activity startSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OASISPlatform.init(activity, false, OASISPlatformConstant.Language.EN);
        return activity;
    }

    /** The first row, in that order, of table where the one ? of where is arg, as strings; null when there is none. */
    public static String[] row(String table, String[] columns, String where, String arg, String order) {
        // Asks the helper for at most one row; the null group and having leave the rows ungrouped.
        Cursor cursor = SdkGlobals.getDbHelper().queryFull(table, columns, where, new String[]{arg}, null, null, order, "1");
        try {
            // No matching row yields null rather than an empty array.
            if (cursor.getCount() == 0) {
                return null;
            }
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Read without moveToFirst, relying on queryFull returning a cursor already on its
                // first row.
                values[i] = cursor.getString(i);
            }
            return values;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void initOnAStartedActivityReadsTrackinfoAndOpensTheStore() {
        Activity activity = startSdk();
        // Touches the database helper before the second init runs.
        SdkGlobals.getDbHelper();
        // Passing JA here lets the assertions below show which call's language stuck.
        OASISPlatform.init(activity, false, OASISPlatformConstant.Language.JA);

        GlobalConfig config = GlobalConfig.getInstance();
        assertEquals("mdszgja", config.gameCode);
        assertEquals("mdszgja", config.appId);
        assertEquals("http://localhost:8080/", config.apiUrl);
        assertEquals("online", GameState.environment);
        assertFalse(SdkUtil.isSandbox());
        assertEquals(activity.getPackageName(), config.packageName);
        assertFalse(config.deviceId.isEmpty());
        // the second call (OasisSdk makes two) changed nothing
        assertEquals("en", config.language);

        assertNotNull(GameState.userPrefs);
        // A stored int reads back as stored, and an unset key returns the given default.
        SdkUtil.putValue("OASIS_USERLOGIN_COUNT", 3);
        assertEquals(3, SdkUtil.getValue("OASIS_USERLOGIN_COUNT", 0));
        assertEquals(false, SdkUtil.getValue("isShowVK", false));

        Set<String> tables = new HashSet<String>();
        Cursor cursor = SdkGlobals.getDbHelper().queryFull("sqlite_master", new String[]{"name"}, "type=?",
                new String[]{"table"}, null, null, null, null);
        // The do-while reads the first row before moving, assuming the cursor arrives positioned
        // and non-empty.
        do {
            tables.add(cursor.getString(0));
        } while (cursor.moveToNext());
        cursor.close();
        // containsAll lets the database hold further tables without failing the test.
        assertTrue(tables.containsAll(java.util.Arrays.asList("googleorder", "mdata_events", "samsungorder", "scenes")));
    }

    @Test
    public void setLanguageChangesTheLanguageCode() {
        Activity activity = startSdk();
        OASISPlatform.setLanguage(activity, OASISPlatformConstant.Language.ZH);
        // Each Language value maps to a lower-case code: ZH to zh, TW to tw.
        assertEquals("zh", GlobalConfig.getInstance().language);
        OASISPlatform.setLanguage(activity, OASISPlatformConstant.Language.TW);
        assertEquals("tw", GlobalConfig.getInstance().language);
    }

    @Test
    public void payResultsGoToThePaymentInterfaceFirst() {
        startSdk();
        final StringBuilder got = new StringBuilder();
        OASISPlatform.setOASISPlatformInterfaceImpl(new OASISPlatformInterfaceForPayment() {
            public void paymentCallback(String result, int code, String msg) {
                got.append(code).append(msg);
            }

            public void decideProductsVisibility(java.util.Map<String, Boolean> map, OasisCallback cb) {
            }

            public void getExtendValue(String a, String b, String c, String d, OasisCallback cb) {
            }
        });
        // The null first argument still reaches the interface; paymentCallback appends code then
        // message, so 4 and cancel give 4cancel.
        SdkUtil.notifyPayResult(null, 4, "cancel");
        assertEquals("4cancel", got.toString());
        // Resetting the static interface keeps it from leaking into later tests in the same
        // process.
        GameState.paymentInterface = null;
    }
}
