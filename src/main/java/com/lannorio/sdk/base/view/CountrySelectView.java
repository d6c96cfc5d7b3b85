/*
 * Shows the phone country code and swaps it for the one picked on the country list screen, which
 * it starts for a result and reads back through handleActivityResult.
 */
package com.lannorio.sdk.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.lannorio.sdk.activity.OasisSdkCountryListActivity;
import com.lannorio.sdk.base.integration.SdkUtils;

/**
 * 显示手机区号（如"+86"），点击打开国家列表，所在页面需把onActivityResult交给handleActivityResult
 */
public class CountrySelectView extends AppCompatTextView {

    public static final int REQUEST_CODE = 65100;

    public CountrySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(SdkUtils.getCountryCode());
        // The click casts the context to Activity, so the view only works when inflated in an
        // activity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(new Intent(getContext(), OasisSdkCountryListActivity.class), REQUEST_CODE);
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // An OK result with data but no country_number extra sets null, which shows empty
            // text.
            setText(data.getStringExtra("country_number"));
        }
    }
}
