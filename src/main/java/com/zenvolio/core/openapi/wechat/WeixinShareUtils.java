/*
 * Shares a bitmap to WeChat through one lazily created SDK client registered with the app id from
 * resources. shareImage builds an image message with a JPEG thumbnail and sends it to a chat or to
 * moments. It then tells the single registered callback whether the SDK accepted the request.
 */
package com.zenvolio.core.openapi.wechat;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;

import java.io.ByteArrayOutputStream;

/**
 * Shares images to WeChat through the WeChat SDK.
 */
public class WeixinShareUtils {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private static WeixinShareUtils instance;
    private final IWXAPI api;
    /**
     * Holds one callback at a time; setCallback replaces the previous one, which stays set after a
     * share.
     */
    private Callback callback;

    private WeixinShareUtils() {
        BaseApplication app = BaseApplication.getInstance();
        String appId = app.getString(R.string.wx_app_id);
        api = WXAPIFactory.createWXAPI(app, appId, false);
        api.registerApp(appId);
    }

    public static synchronized WeixinShareUtils getInstance() {
        if (instance == null) {
            instance = new WeixinShareUtils();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * scene 0: a friend's chat, 1: moments. The callback hears whether WeChat took the request.
     */
    public void shareImage(Bitmap thumb, Bitmap image, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(image));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The thumbnail is compressed to JPEG at quality 80, while the full image goes into the
        // WXImageObject as given.
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        msg.thumbData = out.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time keeps transaction strings distinct between shares made in different
        // milliseconds.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // Only 1 selects moments; 0 and any other value send to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        // With no callback set, the outcome of sendReq is dropped.
        if (callback != null) {
            if (sent) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }
}
