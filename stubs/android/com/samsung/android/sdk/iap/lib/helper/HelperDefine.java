package com.samsung.android.sdk.iap.lib.helper;

/**
 * Stand-in for Samsung IAP 5's HelperDefine: the operation modes the billing screen picks from.
 */
public class HelperDefine {
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION,
        OPERATION_MODE_TEST
    }
}
