package com.android.http.callback;

/**
 * The server call's callback (RequestCallback) under the name the push service uses.
 */
public interface ApiCallback extends RequestCallback {
}
