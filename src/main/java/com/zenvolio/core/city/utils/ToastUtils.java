/*
 * Shows a toast by calling BaseUtils.showToast with the same context and message.
 */
package com.zenvolio.core.city.utils;

import android.content.Context;

import com.zenvolio.core.util.BaseUtils;

public class ToastUtils {

    public static void showToast(Context context, String msg) {
        BaseUtils.showToast(context, msg);
    }
}
