package com.android.http.callback;

/**
 * The server call's callback (com.android.a.a.a) under the name the push service uses.
 */
public interface ApiCallback extends com.android.a.a.a {
}
