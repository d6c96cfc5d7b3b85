package com.lannorio.sdk.activity;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Base of every SDK screen: puts the shared toolbar above the screen's layout and offers a wait
 * screen that blocks the screen while a request runs.
 */
public class OasisSdkBasesActivity extends AppCompatActivity {

    protected Toolbar mToolbar;

    private View waitView;

    /**
     * The layout goes below the toolbar, which stays hidden until initializeToolbar is called.
     */
    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mToolbar = (Toolbar) getLayoutInflater().inflate(R.layout.oasisgames_sdk_common_head, root, false);
        root.addView(mToolbar);
        getLayoutInflater().inflate(layoutResID, root, true);
        super.setContentView(root);
    }

    /**
     * Shows the toolbar: nav is the navigation icon's click (icon 0 = none), and the action icon
     * (0 = none) calls action.
     */
    public void initializeToolbar(View.OnClickListener nav, int navIconRes, int actionIconRes,
                                  View.OnClickListener action) {
        if (mToolbar == null) {
            return;
        }
        mToolbar.setVisibility(View.VISIBLE);
        if (navIconRes != 0) {
            mToolbar.setNavigationIcon(navIconRes);
        }
        // once: after a second setSupportActionBar, setTitle no longer reaches the toolbar
        if (getSupportActionBar() == null) {
            setSupportActionBar(mToolbar);
        }
        mToolbar.setNavigationOnClickListener(nav);
        ImageView actionIcon = mToolbar.findViewById(R.id.oasisgames_sdk_common_head_function_icon2);
        if (actionIconRes != 0) {
            actionIcon.setImageResource(actionIconRes);
            actionIcon.setOnClickListener(action);
            actionIcon.setVisibility(View.VISIBLE);
        } else {
            actionIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The navigation icon works as back (a shop's back tells the game of the cancel).
     */
    public void initializeToolbar(int navIconRes, int actionIconRes, View.OnClickListener action) {
        initializeToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, navIconRes, actionIconRes, action);
    }

    public void setWaitScreen(boolean show) {
        if (waitView == null || waitView.getParent() == null) {
            if (!show) {
                return;
            }
            FrameLayout cover = new FrameLayout(this);
            cover.setBackgroundColor(Color.parseColor("#66000000"));
            // Clickable, so no touch reaches the screen below while waiting.
            cover.setClickable(true);
            cover.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addContentView(cover, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            waitView = cover;
        }
        waitView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the wait screen again for a new request.
     */
    public void resetWaitScreen() {
        setWaitScreen(true);
    }

    public boolean isPageClose() {
        return isFinishing() || isDestroyed();
    }
}
