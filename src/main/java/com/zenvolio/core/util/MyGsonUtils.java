/*
 * Parses JSON into a given class through one shared, public Gson instance.
 */
package com.zenvolio.core.util;

import com.google.gson.Gson;

public class MyGsonUtils {
    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
