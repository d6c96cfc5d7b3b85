/*
 * Resolves a host address on a worker thread, passes the result to a listener under a name, then
 * queues the given Volley string request.
 */
package com.lannorio.sdk.base.integration;

import android.os.AsyncTask;
import com.android.http.request.NamedResultListener;
import com.android.http.request.NamedStringRequest;

/**
 * 在后台处理数据，将结果交给监听器后把请求加入队列
 */
public class StringRequestTask extends AsyncTask<String, Integer, String> {
    private NamedStringRequest request;// 请求任务
    private NamedResultListener listener;
    private String name;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public StringRequestTask(NamedStringRequest request, NamedResultListener listener, String name) {
        super();
        this.request = request;
        this.listener = listener;
        this.name = name;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first parameter is used; executing with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        return SdkUtil.resolveHostAddress(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread. The listener sees the result before the request is queued, and
        // the request goes to the shared foreground queue with caching turned off.
        listener.onResult(name, result);
        request.setShouldCache(false);
        SdkGlobals.getRequestQueue().add(request);
    }

}
