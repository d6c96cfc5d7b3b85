package com.android.http.callback;

/**
 * The server call's callback (com.android.a.a.a) under the name the pay screens use.
 */
public interface RequestCallback extends com.android.a.a.a {
}
