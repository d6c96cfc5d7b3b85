package com.android.http.request;

/**
 * Receives a named text result: the answer of a request, or a value worked out before it is sent.
 */
public interface NamedResultListener {
    void onResult(String name, String result);
}
