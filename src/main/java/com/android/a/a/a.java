package com.android.a.a;

/**
 * The answer of a server call: success with the parsed result and two texts, fail with the
 * server's code and message, or exception when no answer arrived.
 */
public interface a {
    void success(Object result, String s1, String s2);

    void fail(String code, String msg);

    void exception(Exception e);
}
