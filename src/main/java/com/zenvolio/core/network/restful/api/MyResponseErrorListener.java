/*
 * Shows one fixed network-error toast for every Volley error; subclasses call super and then add
 * their own handling.
 */
package com.zenvolio.core.network.restful.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvolio.core.util.BaseUtils;

public class MyResponseErrorListener implements Response.ErrorListener {
    private final Context activity;

    public MyResponseErrorListener(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        BaseUtils.showToast(activity, "网络错误，请稍后重试");
    }
}
