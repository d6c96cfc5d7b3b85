package com.lannorio.sdk.base.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannorio.sdk.activity.OasisSdkPersonalInfoActivity;

/**
 * The floating game menu: a small button laid over an activity's content, at the left edge.
 */
public class OGMenu {
    private final Activity activity;
    private TextView button;

    public OGMenu(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        TextView view = getButton();
        if (view.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
        }
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    /** Takes the menu off the activity. */
    public void clear() {
        if (button != null && button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        button = null;
    }

    private TextView getButton() {
        if (button == null) {
            button = new TextView(activity);
            button.setText("OG");
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.rgb(0x1e, 0x6f, 0xd9));
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            button.setPadding(pad, pad, pad, pad);
            // A tap opens the player's centre, the account info screen.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, OasisSdkPersonalInfoActivity.class));
                }
            });
        }
        return button;
    }
}
