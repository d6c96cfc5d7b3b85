/*
 * Loads a remote image into one ImageView through the shared Volley request queue. It falls back
 * to a default drawable resource when the URL is empty, the response is null or the request fails.
 * The view, size limits, URL and default resource are fixed at construction, and each load call
 * queues at most one request.
 */
package com.lannorio.sdk.base.integration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

/**
 * imageview 加载器
 */
public class ImageViewLoader
{
    private ImageView imageView;
    private int width;
    private int height;
    private String url;
    /**
     * Zero means no default image, and every fallback path checks for it.
     */
    private int defaultImageResId;

    public ImageViewLoader(ImageView imageView,int width,int height,String url,int defId)
    {
        this.imageView = imageView;
        this.width = width;
        this.height = height;
        this.url = url;
        this.defaultImageResId = defId;
    }

    public void load()
    {
        if(null == imageView)
            return ;

        // The URL is set as the view's tag, and the callbacks below apply only while it is still
        // there, so a reused view does not show the result of an older request.
        imageView.setTag(url);
        // An empty URL still replaces the tag, so an earlier request still in flight for this view
        // is ignored when it completes.
        if(TextUtils.isEmpty(url))
        {
            if(defaultImageResId != 0)
            {
                imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(),defaultImageResId));
            }
            return ;
        }


        // width and height are Volley's maximum decode size, and CENTER_INSIDE keeps the aspect
        // ratio inside that box.
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if(null == imageView || !url.equals(imageView.getTag()))
                            return ;

                        if (response == null)
                        {
                            if(defaultImageResId != 0)
                            {
                                imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(), defaultImageResId));
                            }
                        }
                        else
                        {
                            imageView.setImageBitmap(response);
                            imageView.postInvalidate();
                        }
                    }
                }, width,height,
                ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        if(null == imageView || !url.equals(imageView.getTag()))
                            return ;

                        if(defaultImageResId != 0)
                        {
                            imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(),defaultImageResId));
                        }
                    }
                });

        // The first attempt gets a 60-second timeout and up to 2 retries follow. With a multiplier
        // of 1.0, DefaultRetryPolicy adds the current timeout to itself per retry, giving 60, 120
        // and 240 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 2, 1.0f));
        SdkGlobals.getRequestQueue().add(request);
    }
}
