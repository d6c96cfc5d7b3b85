package com.lannorio.sdk.base.notchfit.args;

/**
 * How a screen lays itself out around a display cutout. FULL_SCREEN hides the status bar and lets
 * the window extend into the cutout area.
 */
public enum NotchScreenType {
    FULL_SCREEN
}
