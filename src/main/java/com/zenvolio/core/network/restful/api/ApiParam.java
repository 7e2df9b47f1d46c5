/*
 * Collects the relative URL, the response class and the form fields for one ApiRequest.
 */
package com.zenvolio.core.network.restful.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiParam {
    private String url;
    private Class<?> responseClazz;
    /**
     * Insertion order is kept, a repeated key replaces the earlier value, and putParam stores
     * String.valueOf(value), so null becomes the text null.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setResponseClazz(Class<?> responseClazz) {
        this.responseClazz = responseClazz;
    }

    public Class<?> getResponseClazz() {
        return responseClazz;
    }

    public void putParam(String key, Object value) {
        params.put(key, String.valueOf(value));
    }

    public Map<String, String> getParams() {
        return params;
    }
}
