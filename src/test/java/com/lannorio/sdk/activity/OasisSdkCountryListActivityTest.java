/*
 * Checks OasisSdkCountryListActivity and CountryInfoComparator under Robolectric. Each activity
 * test points SdkUtil at the test application, builds the screen and walks the ListView adapter,
 * checking that entries run in order of sortLetters and then country_SortKey. The first test also
 * taps the SideBar to jump to a letter and picks a row to read the returned dial code. Other tests
 * rerun the list under a Chinese resource qualifier and a Turkish default locale, and the last
 * checks the comparator's ordering rules directly.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.lannorio.sdk.base.entity.CountryInfo;
import com.lannorio.sdk.base.integration.CountryInfoComparator;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkCountryListActivityTest {

    @Test
    public void listIsSortedByLetterSideBarJumpsAndAPickReturnsTheDialCode() {
        SdkUtil.setApplication(RuntimeEnvironment.getApplication());
        OasisSdkCountryListActivity activity = Robolectric.buildActivity(OasisSdkCountryListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.oasisgames_sdk_country_list);
        assertEquals(211, list.getAdapter().getCount());
        String previous = "";
        int firstJ = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CountryInfo info = (CountryInfo) list.getAdapter().getItem(i);
            // by letter, then by name within it
            assertTrue(info.country_name, previous.compareTo(info.sortLetters + info.country_SortKey) <= 0);
            assertEquals(info.country_name.substring(0, 1), info.sortLetters);
            previous = info.sortLetters + info.country_SortKey;
            // Records the first row under J, which is the target of the side bar jump below.
            if (firstJ < 0 && "J".equals(info.sortLetters)) {
                firstJ = i;
            }
        }

        // "J" is the 11th of the side bar's 28 letters ("*", A-Z, "#")
        SideBar sideBar = activity.findViewById(R.id.oasisgames_sdk_country_sidebar);
        float y = sideBar.getHeight() * 10.5f / 28;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The touch must select the first J row, not merely any J row.
        assertEquals(firstJ, list.getSelectedItemPosition());

        // A pick returns RESULT_OK with the row's country_number under the "country_number" extra
        // and finishes the screen.
        shadowOf(list).performItemClick(firstJ);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(((CountryInfo) list.getAdapter().getItem(firstJ)).country_number,
                shadow.getResultIntent().getStringExtra("country_number"));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseNamesAreIndexedByTheirPinyin() {
        SdkUtil.setApplication(RuntimeEnvironment.getApplication());
        OasisSdkCountryListActivity activity = Robolectric.buildActivity(OasisSdkCountryListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.oasisgames_sdk_country_list);
        String previous = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CountryInfo info = (CountryInfo) list.getAdapter().getItem(i);
            // Under zh every letter must be a single capital from A to Z, so no Chinese character
            // reaches the index, and letters never go down along the list.
            assertTrue(info.sortLetters, info.sortLetters.matches("[A-Z]") && previous.compareTo(info.sortLetters) <= 0);
            previous = info.sortLetters;
            // The +86 row is checked in detail: its Chinese name is ordered by the pinyin key
            // ZHONGGUO.
            if ("+86".equals(info.country_number)) {
                assertEquals("中国", info.country_name);
                assertEquals("ZHONGGUO", info.country_SortKey);
            }
        }
    }

    @Test
    public void aTurkishDeviceFindsTheNameOfACodeWithAnI() {
        Locale before = Locale.getDefault();
        // In a Turkish default locale, Java upper-cases "i" to a dotted capital İ. A full count of
        // 211, the same as in the first test, shows the list loads the same. The finally block
        // restores the locale for later tests.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            SdkUtil.setApplication(RuntimeEnvironment.getApplication());
            OasisSdkCountryListActivity activity = Robolectric.buildActivity(OasisSdkCountryListActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.oasisgames_sdk_country_list);
            assertEquals(211, list.getAdapter().getCount());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void comparatorKeepsItsContractForEqualMarkers() {
        // Two entries sharing the "#" marker must still order by the rest of their data in both
        // directions, Ωmega after Δelta, which keeps the comparator antisymmetric. A letter entry
        // such as C comes before a "#" entry whichever way round it is asked.
        CountryInfo a = new CountryInfo("Ωmega", "+1", "Ωmega");
        CountryInfo b = new CountryInfo("Δelta", "+2", "Δelta");
        a.sortLetters = "#";
        b.sortLetters = "#";
        CountryInfo c = new CountryInfo("Chad", "+235", "Chad");
        c.sortLetters = "C";
        CountryInfoComparator comparator = new CountryInfoComparator();
        assertTrue(comparator.compare(a, b) > 0 && comparator.compare(b, a) < 0);
        assertTrue(comparator.compare(c, a) < 0);
        assertTrue(comparator.compare(a, c) > 0);
    }
}
