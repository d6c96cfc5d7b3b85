/*
 * Resizes an activity's root content view so it ends where the soft keyboard begins. attach takes
 * the first child of android.R.id.content and listens for global layout passes. Each pass compares
 * the window's visible frame height with the root view height to tell whether the keyboard is
 * showing.
 */
package com.lannorio.sdk.base.integration;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘位置矫正器，键盘弹出时调整内容布局高度
 */
public class SoftKeyboardResizer
{
    private View contentView;
    private int visibleHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    // 附加到activity上
    public void attach(Activity act)
    {
        FrameLayout parent = (FrameLayout)act.findViewById(android.R.id.content);
        contentView = parent.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                onLayoutChanged();
            }
        });

        contentLayoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    // 布局改变回调
    private void onLayoutChanged()
    {
        // 获取当前可视高度
        int visibleHeight = getVisibleHeight();
        // visibleHeight starts at 0, so the first pass always sets a height, and later passes do
        // nothing unless the visible height changed.
        if(visibleHeight !=  this.visibleHeight)
        {
            // 如果根布局高度与可视高度之差大于根布局高度的1/4，说明键盘是打开的，否则关闭
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight;
            // Example: a root of 1920 with 1100 visible differs by 820 > 480, so the content is
            // cut to 1100. With 1800 visible the difference of 120 is under a quarter, so the
            // height is set back to 1920.
            if(heightDifference > rootViewHeight / 4)
            {
                contentLayoutParams.height = rootViewHeight - heightDifference;
            }
            else
            {
                contentLayoutParams.height = rootViewHeight;
            }
            contentView.requestLayout();
            this.visibleHeight = visibleHeight;
        }
    }

    // 获取可视高度
    private int getVisibleHeight()
    {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        // The frame leaves out system decorations and the area the keyboard covers.
        return r.bottom - r.top;
    }
}
