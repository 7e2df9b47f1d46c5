/*
 * Base reply listener that subclasses extend, calling super first, so refusals get a toast without
 * each caller writing one.
 */
package com.zenvolio.core.network.restful.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.zenvolio.core.util.BaseUtils;

/**
 * Shows the server's message when it refuses a request.
 */
public class MyResponseListener<T extends BaseResponse> implements Response.Listener<T> {
    private final Context activity;

    public MyResponseListener(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(T response) {
        // A successful reply, or a refused one with an empty message, shows nothing.
        if (!response.isSuccess() && !TextUtils.isEmpty(response.getMsg())) {
            BaseUtils.showToast(activity, response.getMsg());
        }
    }
}
