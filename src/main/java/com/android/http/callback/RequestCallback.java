package com.android.http.callback;

/**
 * The answer of a server call: success with the parsed result, the server's message and its extra
 * text, fail with the server's code and message, or exception when no answer arrived.
 */
public interface RequestCallback {
    void success(Object result, String msg, String extra);

    void fail(String code, String msg);

    void exception(Exception e);
}
