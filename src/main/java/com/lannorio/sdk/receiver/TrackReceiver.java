/*
 * Handles install-referrer broadcasts by passing each one to Adjust's receiver first, then
 * URL-decoding the referrer extra and storing it in the global config.
 */
package com.lannorio.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.lannorio.sdk.base.integration.GlobalConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TrackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        new AdjustReferrerReceiver().onReceive(context, intent);

        String referrerString = intent.getStringExtra("referrer");

        if(referrerString == null ) return;

        String report;
        try {
            report = URLDecoder.decode(referrerString, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            report = "malformed";
        }

        GlobalConfig.getInstance().setReferrer(report);
    }

}
