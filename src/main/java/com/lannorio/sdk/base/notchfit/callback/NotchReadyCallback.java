package com.lannorio.sdk.base.notchfit.callback;

import com.lannorio.sdk.base.notchfit.args.NotchProperty;

/**
 * Called once the cutout of the screen is known and the views are fitted.
 */
public interface NotchReadyCallback {
    void onNotchReady(NotchProperty notchProperty);
}
