/*
 * Decodes image files into memory-bounded bitmaps, straightens them by their EXIF orientation and
 * can mask them to rounded corners. decodeSampledBitmap reads the file's bounds first, uses
 * calculateInSampleSize to pick a downsampling factor, then decodes. loadTargetImage and
 * loadProcessedBitmap add readExifRotation and toRoundedBitmap on top of it. Every method is
 * static and keeps no state, but toRoundedBitmap recycles the bitmap it is given, so a caller must
 * use only the returned one afterwards.
 */
package com.lannorio.sdk.base.integration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.lannorio.sdk.base.entity.TargetImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 */
public class BitmapUtils
{
    // 根据规定宽高提取缩略图
    public static Bitmap extractThumbnail(Bitmap source,int width,int height)
    {
        // ThumbnailUtils scales source and crops its center to exactly width by height.
        return ThumbnailUtils.extractThumbnail(source,width,height);
    }

    // 处理图像为圆角
    public static Bitmap toRoundedBitmap(Bitmap data, int width, int height, int radius) {
        // One paint does two jobs: first it draws an anti-aliased opaque mask, then with SRC_IN it
        // lets the source show only where that mask has coverage, so the corners outside the arcs
        // come out transparent.
        Paint p = new Paint();
        p.setAntiAlias(true);

        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(ret);

        RectF r = new RectF(0, 0, width, height);

        c.drawRoundRect(r, radius, radius, p);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is drawn unscaled at the top-left, so a source larger than width by height is
        // clipped and a smaller one leaves transparent area.
        c.drawBitmap(data, 0, 0, p);

        if(null != data && !data.isRecycled())
        {
            // The input is recycled once its pixels are copied into ret, so callers must not read
            // or draw data after this call.
            data.recycle();
        }

        return ret;
    }

    // 根据位图计算采样比例
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight)
    {
        // The sizes must come from a bounds-only decode. outHeight is compared with reqWidth and
        // outWidth with reqHeight. Example: a 4000-wide, 3000-high image with a request of 1000 by
        // 800 takes the landscape branch and gets round(3000 / 1000) = 3. A 3000-wide, 4000-high
        // one gets round(3000 / 800) = round(3.75) = 4.
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize;

        if (height <= reqWidth && width <= reqHeight) {
            inSampleSize = 1;
        } else if (width > height) {
            inSampleSize = Math.round((float) height / (float) reqWidth);
        } else {
            inSampleSize = Math.round((float) width / (float) reqHeight);
        }

        // A ratio under 0.5 rounds to 0, which is raised to 1, so the decoder is never asked for a
        // factor below one.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    // 解析位图
    public static Bitmap decodeSampledBitmap(String imagePath,int reqWidth,int reqHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode returns no bitmap and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // A zero in either size means the native size. The smaller-over-larger side ratio is then
        // at most 1, rounds to 0 or 1 and is raised to 1, so the sample size always ends up 1.
        if(reqHeight == 0 || reqWidth == 0)
        {
            reqHeight = options.outHeight;
            reqWidth = options.outWidth;
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    // 加载目标图像
    public static Bitmap loadTargetImage(String imagePath, TargetImageOptions options)
    {
        Bitmap bm = null;
        // 加载位图
        bm = decodeSampledBitmap(imagePath, options.getTargetWidth(), options.getTargetHeight());
        if(null == bm)
            return null;

        if(options.isAdjustOrientation())
        {
            // 矫正方向
            int degree = readExifRotation(imagePath);
            if(degree != 0)
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // The rotation matrix yields a new, filtered bitmap, and for 90 or 270 degrees its
                // sides swap, so 4000 by 3000 becomes 3000 by 4000.
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            }

            // 压缩质量
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality starts at 70 and each pass lowers it by 15 (55, 40, 25, 10). The loop ends
            // when quality drops below zero or when the bitmap's in-memory byte count is 800 KB or
            // less.
            int quality = 70;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            while (bm.getByteCount() / 1024 > 800)
            {
                try
                {
                    stream.reset();
                    quality -= 15;
                    if (quality < 0)
                        break;

                    bm.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                }
                finally
                {
                    try
                    {
                        stream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }


        // Rounding uses the target size; a zero in either size means the native size, as in
        // decodeSampledBitmap, so the bitmap's own size is used then.
        boolean nativeSize = options.getTargetWidth() == 0 || options.getTargetHeight() == 0;
        return options.isRoundCorner() ?
                toRoundedBitmap(bm, nativeSize ? bm.getWidth() : options.getTargetWidth(),
                        nativeSize ? bm.getHeight() : options.getTargetHeight(), options.getRadius())
                : bm;
    }

    // 读取exif矫正角度
    public static int readExifRotation(String path)
    {
        // 调整方向
        ExifInterface exif = null;
        int degree = 0;
        try
        {
            // An unreadable path makes the constructor throw; the exception is logged, exif stays
            // null and 0 is returned.
            exif = new ExifInterface(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if(null != exif)
        {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,0);//获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
            // Only the three plain rotation values map to an angle. A missing tag (read as 0) and
            // the mirrored or transposed orientations fall to default and give 0.
            switch(orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        }

        return degree;
    }

    // 加载处理过的图像
    public static Bitmap loadProcessedBitmap(String imagePath,int reqWidth, int reqHeight,boolean adjustOrientation,int round)
    {
        Bitmap bm = null;
        // Without orientation correction the decoded bitmap is returned as is, so round is not
        // applied on this path.
        if(!adjustOrientation)
        {
            bm = decodeSampledBitmap(imagePath,reqWidth,reqHeight);

            return bm;
        }

        // 加载位图
        bm = decodeSampledBitmap(imagePath, reqWidth, reqHeight);
        if(null == bm)
            return null;

        // 矫正方向
        int degree = readExifRotation(imagePath);
        if(degree != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }

        // 压缩质量
        ByteArrayOutputStream stream = null;
        try
        {
            stream = new ByteArrayOutputStream();
            int quality = 70;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        finally
        {
            try
            {
                if(null!= stream)
                    stream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // 转换圆角
        if(round > 0)
        {
            bm = toRoundedBitmap(bm,bm.getWidth(),bm.getHeight(),round);
        }

        return bm;
    }

    public static int multiplyRounded(float f1, float f2)
    {
        // Adding 0.5 before the truncating cast rounds half up for non-negative products: 2.5 × 3
        // = 7.5 gives 8. A product of -1.2 gives 0.
        return (int) (0.5F + f1 * f2);
    }

    public static int multiplyRoundedCopy(float f1, float f2)
    {
        // Computes the same value as multiplyRounded.
        return (int) (0.5F + f1 * f2);
    }
}
