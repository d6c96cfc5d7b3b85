/*
 * Lays a floating OG button over an activity's content frame and, on tap, opens a dialog of four
 * entries that start SDK screens or the forum. One lazily built button backs show, hide and clear:
 * show attaches it once and makes it visible, hide only sets it GONE while it stays attached, and
 * clear detaches and forgets it so the next show builds and attaches a fresh one.
 */
package com.lannorio.sdk.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannorio.sdk.activity.OasisSdkPayActivity;
import com.lannorio.sdk.activity.OasisSdkPayHistoryActivity;
import com.lannorio.sdk.activity.OasisSdkPersonalInfoActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.integration.KtPlayManager;

/**
 * The floating game menu: a small button laid over an activity's content, at the left edge.
 */
public class OGMenu {
    private final Activity activity;
    /**
     * Null until the first show and again after clear; getButton creates it on demand.
     */
    private TextView button;

    public OGMenu(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        TextView view = getButton();
        // Only a detached button is added, so repeated show calls never add a second copy to the
        // content frame.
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
            // Converts 12 dp to pixels; at density 2.0 the padding is 24 px on every side.
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEntries();
                }
            });
        }
        return button;
    }

    /**
     * The menu's entries: the player's centre (the account info screen), top up, pay history and
     * the forum, each opening its screen.
     */
    private void showEntries() {
        // A new dialog is built on each tap, so the entries are inflated afresh every time.
        final Dialog dialog = new Dialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View popView = inflater.inflate(R.layout.oasisigames_sdk_ogmenu_bottompop_window, null);
        ViewGroup popLayout = popView.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_poplayout);
        int[] names = {R.string.oasisgames_sdk_account_info, R.string.oasisgames_sdk_head_title_charge,
                R.string.oasisgames_sdk_pcenter_notice_4, R.string.oasisgames_sdk_ogmenu_forum};
        // Index-aligned with names; the null slot marks the forum entry, which has no screen of
        // its own and goes through KtPlayManager instead.
        Class<?>[] screens = {OasisSdkPersonalInfoActivity.class, OasisSdkPayActivity.class, OasisSdkPayHistoryActivity.class, null};
        for (int i = 0; i < names.length; i++) {
            final Class<?> screen = screens[i];
            // Inflated against popLayout for its layout params but not attached; addView below
            // attaches it.
            View item = inflater.inflate(R.layout.oasisigames_sdk_ogmenu_bottompop_window_item, popLayout, false);
            ((TextView) item.findViewById(R.id.oasisgames_sdk_ogmenu_bottom_item_text)).setText(names[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the next screen or the forum opens.
                    dialog.dismiss();
                    if (screen == null) {
                        KtPlayManager.showForum(activity);
                    } else {
                        activity.startActivity(new Intent(activity, screen));
                    }
                }
            });
            popLayout.addView(item);
        }
        dialog.setContentView(popView);
        dialog.show();
    }
}
