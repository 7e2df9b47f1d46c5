/*
 * Builds the shareable app card by first requesting the share policy of type 7 for the bound item.
 * On success it parses the policy's itemSubject as JSON, loads the poster into shareIv, and fills
 * in avatar, name and title. It also draws a QR code for a share link carrying the item id and the
 * user's role id. Everything after the request runs from the response callback, so views and data
 * stay null until then. The host activity reads getPolicyRules for the rules screen and calls
 * createShareBitmap, which renders linearLayout5 into a bitmap; a delayed call to it also runs 800
 * ms after setup.
 */
package com.zenvolio.app.module.operation.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.operation.bean.Policy;
import com.zenvolio.app.module.operation.bean.response.PolicyListResponse;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.image.glide.transformation.TransformationUtils;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.GuestUtils;
import com.zenvolio.core.util.LogUtils;
import com.zenvolio.core.view.CircleImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppShare
 */
public class AppShareBmFragment extends SuperFragment {
    /**
     * Poster target. The poster load listener hides it once the image is ready, and
     * createShareBitmap makes it visible again before each capture.
     */
    private ImageView shareIv;
    /**
     * Parsed itemSubject of the chosen policy; it is null before the response, which is why
     * getPolicyRules falls back to an empty string.
     */
    private JSONObject jsonObject;
    private CircleImageView ivAvatar, ivAvatar1;
    private TextView tvContent, tvContent2, userName, userName1;
    private ImageView scanImage;
    /**
     * Built in showView and encoded by createQRBitmap, which showView calls only after setting it.
     */
    private String shareUrl;
    private LinearLayout llTop;
    /**
     * Rounds only the poster's top corners, using 5.3 dp converted to pixels.
     */
    private RoundedCornersTransformation transformationTop;
    /**
     * First response entry with policyType 7; while it is null, initView never runs.
     */
    private Policy policy;
    /**
     * The view whose drawing becomes the share image; it stays null until initView, so
     * createShareBitmap uses it as its ready check.
     */
    private View linearLayout5;

    /**
     * Returns a new instance with no arguments; all data comes from the host activity's bound item
     * id and the network.
     */
    public static AppShareBmFragment getShareBmFragment() {
        return new AppShareBmFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created here, where the activity's Glide bitmap pool is reachable, and reused by
        // initView for the poster.
        transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(),
                DeviceUtils.dip2px(5.3f),
                TransformationUtils.CornerType.TOP);
        rootView = layoutInflater.inflate(R.layout.fragment_app_share, container, false);
        // Views are looked up only after the policy response arrives. Until then shareIv and
        // linearLayout5 are null, and createShareBitmap shows its failure toast and returns null.
        getPolicy();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public String getPolicyRules() {
        // optString gives "" for a missing key, so callers get a non-null string in both branches.
        if (jsonObject != null)
            return jsonObject.optString("ruleText");
        return "";
    }

    private void getPolicy() {
        ApiParam apiParam = new ApiParam();
        apiParam.setResponseClazz(PolicyListResponse.class);
        apiParam.setUrl(Url.APP_SHARE_POLICY);
        apiParam.putParam("itemId", activity.getBindIid());
        // The request asks for type 7, and the response is filtered for type 7 again below.
        apiParam.putParam("policyType", 7);

        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<PolicyListResponse>(activity) {
            @Override
            public void onResponse(PolicyListResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Picks the first entry of type 7: for types [3, 7, 7] index 1 is taken and
                    // the loop stops. An empty list, no match or an unsuccessful response leaves
                    // policy null and the card unbuilt.
                    if (response.getT() != null && response.getT().size() > 0) {
                        for (int i = 0; i < response.getT().size(); i++) {
                            if (response.getT().get(i).getPolicyType() == 7) {
                                policy = response.getT().get(i);
                                break;
                            }
                        }
                    }
                    if (policy != null)
                        initView();
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go only to the base listener; the card stays unbuilt, and later captures
                // show the failure toast.
                super.onErrorResponse(error);
            }
        });
        executeRequest(apiRequest);
    }

    private void initView() {
        llTop = rootView.findViewById(R.id.llTop);
        userName = rootView.findViewById(R.id.userName);
        userName1 = rootView.findViewById(R.id.userName1);
        scanImage = rootView.findViewById(R.id.scan_image);
        shareIv = rootView.findViewById(R.id.shareIv);
        ivAvatar = rootView.findViewById(R.id.ivAvatar);
        ivAvatar1 = rootView.findViewById(R.id.ivAvatar1);
        linearLayout5 = rootView.findViewById(R.id.linearLayout5);
        tvContent = rootView.findViewById(R.id.tvContent);
        tvContent2 = rootView.findViewById(R.id.tvContent2);
        // A fixed invitation line with the app name; the second line takes the policy title in
        // showView.
        tvContent.setText("快来和我一起使用" + getString(R.string.app_name));
        try {
            // itemSubject holds JSON; its "poster" key is read below and its "ruleText" key by
            // getPolicyRules.
            jsonObject = new JSONObject(policy.getItemSubject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DrawableRequestBuilder<String> requestBuilder = Glide.with(this).load(jsonObject.optString("poster"));
        // Both callbacks return false, so Glide still sets the image or error drawable itself; the
        // listener only adds the log and the hiding of shareIv.
        requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model,
                                           Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                LogUtils.e(TAG, "onResourceReady");
                shareIv.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        requestBuilder.centerCrop();
        requestBuilder.placeholder(R.drawable.placeholder_rounded_corners_16px);
        requestBuilder.bitmapTransform(transformationTop);
        requestBuilder.into(shareIv);
        // showView runs before the delayed capture, so names, title and QR code are set when the
        // card is drawn.
        showView();

        // Runs once, 800 ms after setup, on the looper of the thread that ran the response
        // callback. The returned bitmap is not kept; what remains is shareIv made visible or, if
        // capture fails, the toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createShareBitmap();
            }
        }, 800);
    }

    private void showView() {
        // Bound item 12 and role id 34 give App_SHARE_URL + "?iid=12&rid=34"; this string is what
        // the QR code encodes.
        shareUrl = com.zenvolio.core.config.Url.App_SHARE_URL + "?iid=" + activity.getBindIid() + "&rid=" + BaseApplication.getCurrentUserRole(activity.getBindIid()).getId();
        if (TextUtils.isEmpty("") || TextUtils.isEmpty("")) {
            // Guests get the launcher icon and the app name. Other users get their current role's
            // avatar, requested at 44 by 44 through transformImageUrl, and their nickname. Both
            // avatar views receive the same circle-cropped, disk-cached image, with the avatar
            // placeholder shown while loading.
            if (GuestUtils.isGuest()) {
                if (ivAvatar != null) {
                    DrawableRequestBuilder<Integer> requestBuilder = Glide.with(this).load(R.drawable.ic_launcher);
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                    requestBuilder.placeholder(R.drawable.placeholder_me_avatar);
                    requestBuilder.centerCrop();
                    requestBuilder.bitmapTransform(new CircleCropTransformation(activity));
                    requestBuilder.into(ivAvatar);
                }

                DrawableRequestBuilder<Integer> requestBuilder2 = Glide.with(this).load(R.drawable.ic_launcher);
                requestBuilder2.diskCacheStrategy(DiskCacheStrategy.ALL);
                requestBuilder2.placeholder(R.drawable.placeholder_me_avatar);
                requestBuilder2.centerCrop();
                requestBuilder2.bitmapTransform(new CircleCropTransformation(activity));
                requestBuilder2.into(ivAvatar1);
                userName.setText(getString(R.string.app_name));
                if (userName1 != null)
                    userName1.setText(getString(R.string.app_name));
            } else {
                if (ivAvatar != null) {
                    DrawableRequestBuilder<String> requestBuilder = Glide.with(this).load(BaseUtils.transformImageUrl(BaseApplication.getCurrentUserRole(activity.getBindIid()).getImgPath(), 44, 44));
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                    requestBuilder.placeholder(R.drawable.placeholder_me_avatar);
                    requestBuilder.centerCrop();
                    requestBuilder.bitmapTransform(new CircleCropTransformation(activity));
                    requestBuilder.into(ivAvatar);
                }
                DrawableRequestBuilder<String> requestBuilder2 = Glide.with(this).load(BaseUtils.transformImageUrl(BaseApplication.getCurrentUserRole(activity.getBindIid()).getImgPath(), 44, 44));
                requestBuilder2.diskCacheStrategy(DiskCacheStrategy.ALL);
                requestBuilder2.placeholder(R.drawable.placeholder_me_avatar);
                requestBuilder2.centerCrop();
                requestBuilder2.bitmapTransform(new CircleCropTransformation(activity));
                requestBuilder2.into(ivAvatar1);
                userName.setText(BaseApplication.getCurrentUserRole(activity.getBindIid()).getNickname());
                if (userName1 != null)
                    userName1.setText(BaseApplication.getCurrentUserRole(activity.getBindIid()).getNickname());
            }
        } else {
            if (ivAvatar != null) {
                DrawableRequestBuilder<String> requestBuilder = Glide.with(this).load(BaseUtils.transformImageUrl("", 44, 44));
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                requestBuilder.placeholder(R.drawable.placeholder_me_avatar);
                requestBuilder.centerCrop();
                requestBuilder.bitmapTransform(new CircleCropTransformation(activity));
                requestBuilder.into(ivAvatar);
            }
            DrawableRequestBuilder<String> requestBuilder2 = Glide.with(this).load(BaseUtils.transformImageUrl("", 44, 44));
            requestBuilder2.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder2.placeholder(R.drawable.placeholder_me_avatar);
            requestBuilder2.centerCrop();
            requestBuilder2.bitmapTransform(new CircleCropTransformation(activity));
            requestBuilder2.into(ivAvatar1);
            userName.setText("");
            if (userName1 != null)
                userName1.setText("");
        }

        // Title under the invitation line; showView is reached only from initView, which runs only
        // with a policy set.
        if (policy != null)
            tvContent2.setText(policy.getTitle());
        // The QR code comes last because it encodes the shareUrl set at the start of this method.
        createQRBitmap(BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), activity.getBindIid());
    }

    /**
     * 创建分享图
     */
    public Bitmap createShareBitmap() {
        if (linearLayout5 == null) {
            Toast.makeText(activity.getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Shown before the drawing cache is built, so the poster hidden by the load listener is
        // part of the capture.
        shareIv.setVisibility(View.VISIBLE);
        linearLayout5.setDrawingCacheEnabled(true);
        // The cache is copied before caching is disabled, so the returned bitmap outlives the
        // cache. No cache (view not laid out, or too large) gives no bitmap.
        final Bitmap cache = linearLayout5.getDrawingCache();
        final Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        linearLayout5.setDrawingCacheEnabled(false);
        if (bitmap == null) {
            Toast.makeText(activity.getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
        }
        return bitmap;
    }

    /**
     * 创建二维码
     */
    public void createQRBitmap(long rid, long iid) {
        // 生成二维码
        Bitmap qrBitmap = null;
        try {
            // The hints set error correction level L, the lowest QR level, UTF-8 text, and a
            // one-module quiet zone.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BarcodeEncoder encoder = new BarcodeEncoder();
            // The square side is 0.3 of the screen width, truncated to int; a 1080-pixel-wide
            // screen gives about 324 pixels.
            qrBitmap = encoder.encodeBitmap(shareUrl, BarcodeFormat.QR_CODE, (int) (DeviceUtils.getScreenWidth() * 0.3), (int) (DeviceUtils.getScreenWidth() * 0.3), hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // An encoding exception leaves qrBitmap null, so the user sees the failure toast instead
        // of an empty image.
        if (qrBitmap != null) {
            scanImage.setImageBitmap(qrBitmap);
        } else {
            BaseUtils.showToast(activity, "二维码生成失败");
        }
    }

}
