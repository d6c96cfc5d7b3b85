/*
 * Checks the picture picker. Pictures are inserted into the MediaStore of the Robolectric
 * application, the picker lists them, taps toggle selection, and send returns the chosen entries
 * as the activity's result. setDevicePictures and cell are static and package-visible.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannorio.sdk.base.integration.SdkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkPictureListActivityTest {

    /** Puts pictures into the device's MediaStore. */
    static void setDevicePictures(String... names) {
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    static View cell(RecyclerView list, int position) {
        // Lays the list out first, since view holders exist only for laid-out rows and
        // findViewHolderForAdapterPosition gives null otherwise.
        LoginSupport.layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tapsSelectAndDeselectPicturesAndSendHandsThemBack() {
        // SdkUtil gets the application before the picker activity is built.
        SdkUtil.setApplication(RuntimeEnvironment.getApplication());
        setDevicePictures("a.jpg", "b.jpg", "c.jpg");
        OasisSdkPictureListActivity activity = Robolectric.buildActivity(OasisSdkPictureListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.oasisgames_sdk_pictrue_list);
        LoginSupport.layOut(list);
        assertEquals(3, list.getAdapter().getItemCount());
        View send = activity.findViewById(R.id.oasisgames_sdk_pictrue_list_send);
        // Send stays disabled while nothing is selected.
        assertFalse(send.isEnabled());

        // Taps on 2, 0 and 2 select picture 2, select picture 0, then deselect picture 2, so only
        // picture 0 remains selected.
        cell(list, 2).performClick();
        cell(list, 0).performClick();
        cell(list, 2).performClick();
        // The expected entry is read from pictures rather than assumed from a file name, since the
        // list's order and form come from the activity.
        String first = activity.pictures.get(0);
        assertEquals(Arrays.asList(first), activity.selectedPictures);
        assertEquals(View.VISIBLE, cell(list, 0)
                .findViewById(R.id.oasisgames_sdk_pictrue_list_item_selected).getVisibility());
        assertEquals(View.INVISIBLE, cell(list, 2)
                .findViewById(R.id.oasisgames_sdk_pictrue_list_item_selected).getVisibility());

        send.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The selection is handed back under "pictures" as a string array list.
        assertEquals(Arrays.asList(first), shadow.getResultIntent().getStringArrayListExtra("pictures"));
        assertTrue(activity.isFinishing());
    }
}
