package com.lannorio.sdk.base.notchfit.args;

/**
 * What the display cutout of a screen looks like: whether there is one, on which edge, and how far
 * the content must keep away from it.
 */
public class NotchProperty {

    public enum CutOutLocation {
        TOP, BOTTOM, LEFT, RIGHT
    }

    private boolean notch;
    private CutOutLocation cutOutLocation;
    private int notchSize;
    private int sideInset;
    private int bottomInset;

    /**
     * Builds the property from the safe insets of the cutout. The edge with the largest inset is the
     * cutout's location; all insets 0 means no notch.
     */
    public NotchProperty(int left, int top, int right, int bottom) {
        notchSize = Math.max(Math.max(left, top), Math.max(right, bottom));
        notch = notchSize > 0;
        sideInset = Math.max(left, right);
        bottomInset = bottom;
        if (!notch) {
            cutOutLocation = null;
        } else if (notchSize == top) {
            cutOutLocation = CutOutLocation.TOP;
        } else if (notchSize == left) {
            cutOutLocation = CutOutLocation.LEFT;
        } else if (notchSize == right) {
            cutOutLocation = CutOutLocation.RIGHT;
        } else {
            cutOutLocation = CutOutLocation.BOTTOM;
        }
    }

    public boolean hasNotch() {
        return notch;
    }

    public CutOutLocation getCutOutLocation() {
        return cutOutLocation;
    }

    public int getNotchSize() {
        return notchSize;
    }

    public int getSideInset() {
        return sideInset;
    }

    public int getBottomInset() {
        return bottomInset;
    }
}
