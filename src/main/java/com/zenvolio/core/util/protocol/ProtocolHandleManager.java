/*
 * Turns a banner action into a view intent for its url, or into a toast naming the action's id
 * when no url is given.
 */
package com.zenvolio.core.util.protocol;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvolio.core.bean.OperateMapAction;
import com.zenvolio.core.util.BaseUtils;

/**
 * Opens the link ("url" in the action's p) of a banner's action.
 */
public class ProtocolHandleManager {

    public static void handleEvent(Context context, OperateMapAction action) {
        // A missing p map and a missing url key both give null; the value is read as an Object and
        // turned to text with toString.
        Object url = action.getP() == null ? null : action.getP().get("url");
        if (url == null || TextUtils.isEmpty(url.toString())) {
            BaseUtils.showToast(context, "暂不支持该类型：" + action.getAid());
            return;
        }
        // Hands the link to whichever app handles ACTION_VIEW for its scheme.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
    }
}
