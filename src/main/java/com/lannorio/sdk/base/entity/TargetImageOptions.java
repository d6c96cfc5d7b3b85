/*
 * Holds the settings for one target image: width, height, corner radius, and three flags for
 * orientation adjustment, rounded corners and isThumbinal. Values are only stored and returned;
 * nothing here checks ranges or links the radius to roundCorner.
 */
package com.lannorio.sdk.base.entity;

public class TargetImageOptions {

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    private int radius;
    private int targetWidth;
    public int getTargetWidth() {
        return targetWidth;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    private int targetHeight;

    /**
     * This is the only constructor, so all six values must be given up front; the setters can
     * change any of them later.
     */
    public TargetImageOptions(int targetWidth, int targetHeight, int radius, boolean adjustOrientation, boolean roundCorner, boolean isThumbinal) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.radius = radius;
        this.adjustOrientation = adjustOrientation;
        this.roundCorner = roundCorner;
        this.isThumbinal = isThumbinal;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public boolean isAdjustOrientation() {
        return adjustOrientation;
    }

    public void setAdjustOrientation(boolean adjustOrientation) {
        this.adjustOrientation = adjustOrientation;
    }

    public boolean isRoundCorner() {
        return roundCorner;
    }

    public void setRoundCorner(boolean roundCorner) {
        this.roundCorner = roundCorner;
    }

    private boolean adjustOrientation;
    private boolean roundCorner;

    public boolean isThumbinal() {
        return isThumbinal;
    }

    /**
     * Bean-style setter for the isThumbinal field, whose getter is isThumbinal().
     */
    public void setThumbinal(boolean thumbinal) {
        isThumbinal = thumbinal;
    }

    private boolean isThumbinal;


}
