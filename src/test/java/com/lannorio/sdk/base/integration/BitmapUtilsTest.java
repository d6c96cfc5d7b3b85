/*
 * Writes a blank 40 by 30 PNG to a temporary file and loads it through
 * BitmapUtils.loadTargetImage. The test expects these options to return a bitmap of the same 40 by
 * 30 size.
 */
package com.lannorio.sdk.base.integration;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.lannorio.sdk.base.entity.TargetImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    public void aRoundCorneredTargetOfNativeSizeKeepsThePicturesSize() throws Exception {
        File file = File.createTempFile("shot", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 has no effect.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Bitmap bitmap = BitmapUtils.loadTargetImage(file.getPath(), new TargetImageOptions(0, 0, 4, false, true, false));
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
    }
}
