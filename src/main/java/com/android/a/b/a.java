package com.android.a.b;

/**
 * Receives a named text result: the answer of a request, or a value worked out before it is sent.
 */
public interface a {
    void a(String name, String result);
}
