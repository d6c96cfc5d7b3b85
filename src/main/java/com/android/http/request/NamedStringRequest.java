package com.android.http.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A named Volley request that answers with text: a POST of form fields, or a GET without them.
 * The fields stay open until it is sent, so a listener may still add to them.
 */
public class NamedStringRequest extends Request<String> {
    private final String name;
    private final Map<String, String> params;
    private final NamedResultListener listener;

    public NamedStringRequest(String name, String url, Map<String, String> params, NamedResultListener listener, Response.ErrorListener errorListener) {
        super(params == null ? Method.GET : Method.POST, url, errorListener);
        this.name = name;
        this.params = params;
        this.listener = listener;
        // One try with a long wait: the server's calls are not safe to repeat.
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResult(name, response);
    }
}
