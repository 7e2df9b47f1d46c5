/*
 * Volley request that posts an ApiParam's fields to Url.HOST plus the param's URL, then turns the
 * JSON reply into the param's response class with Gson.
 */
package com.zenvolio.core.network.restful.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.util.MyGsonUtils;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A form POST of the params to the server; the JSON answer is read into the param's response class.
 */
public class ApiRequest<T> extends Request<T> {
    private final ApiParam param;
    private final Response.Listener<T> listener;

    public ApiRequest(ApiParam param, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, Url.HOST + param.getUrl(), errorListener);
        this.param = param;
        this.listener = listener;
        // Replies are never stored in Volley's cache.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map as the POST body.
        return param.getParams();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 when none is named.
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            T result = (T) MyGsonUtils.fromJson(json, param.getResponseClazz());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Called by Volley with the parsed object, only after parsing has succeeded.
        listener.onResponse(response);
    }
}
