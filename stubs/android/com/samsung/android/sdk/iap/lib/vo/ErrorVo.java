package com.samsung.android.sdk.iap.lib.vo;

/**
 * Stand-in for Samsung IAP 5's ErrorVo: 0 is success, anything else an error.
 */
public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
