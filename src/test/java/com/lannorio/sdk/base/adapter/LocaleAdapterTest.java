/*
 * Tests that tapping a row of LocaleAdapter hands its listener the region code of that row. The
 * tap helper builds one PayInfoList per code, puts the adapter in a RecyclerView sized to five
 * rows and lays it out, then clicks the row's view and returns the code the listener received. One
 * activity is reused for two lists, so the second list is built after the first has already been
 * tapped.
 */
package com.lannorio.sdk.base.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.PayInfoList;
import com.lannorio.sdk.base.integration.SdkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocaleAdapterTest {

    /** Shows the regions in a dialog's list five rows high, taps the row and gives the code the listener got. */
    static String tap(Activity activity, int row, String... codes) {
        List<PayInfoList> data = new ArrayList<>();
        for (String code : codes) {
            PayInfoList region = new PayInfoList();
            region.country_code2 = code;
            data.add(region);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        LocaleAdapter adapter = new LocaleAdapter(activity, data);
        // A one-element array lets the listener lambda store its result, since a captured local
        // must be effectively final.
        final String[] picked = {null};
        adapter.setListener((code, position) -> picked[0] = code);
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.round(5 * 48 * SdkUtil.getDensity()), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // findViewHolderForAdapterPosition only finds rows that are laid out, so row must fall
        // within the first five visible rows.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.oasisgames_sdk_pay_selectlocale_rv).performClick();
        return picked[0];
    }

    @Test
    public void aTapPicksItsRegionThoughAnEarlierListPickedThatRowAndTheCurrentOneLiesBelow() {
        // SdkUtil is given the application before tap calls SdkUtil.getDensity.
        SdkUtil.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Row 2 of DE, US, FR is FR.
        assertEquals("FR", tap(activity, 2, "DE", "US", "FR"));
        // Ten regions, more than the five rows shown; row 2 again, now IT, must win even though
        // the earlier list also picked row 2.
        assertEquals("IT", tap(activity, 2, "DE", "FR", "IT", "ES", "GB", "JP", "KR", "BR", "CA", "US"));
    }
}
