package com.zenvolio.app.util.protocol;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvolio.app.bean.Bubble;
import com.zenvolio.app.config.Url;
import com.zenvolio.core.util.BaseUtils;

/**
 * Opens the content page of a bubble (aid 100) on the server. A local bubble not yet sent has did "-1".
 */
public class MapProtocolHandler {

    public static void handleEvent(Context context, Bubble bubble) {
        if ("-1".equals(bubble.getDid())) {
            BaseUtils.showToast(context, "动态正在发送中");
            return;
        }
        String url = com.zenvolio.core.config.Url.HOST + Url.MAP_CONTENT + "?did=" + bubble.getDid() + "&dtype=" + bubble.getDtype();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
