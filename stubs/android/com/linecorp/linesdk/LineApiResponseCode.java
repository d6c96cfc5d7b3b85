package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's response code of a LINE login.
 */
public enum LineApiResponseCode {
    SUCCESS, CANCEL, SERVER_ERROR, NETWORK_ERROR, INTERNAL_ERROR
}
