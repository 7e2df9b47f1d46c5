/*
 * Builds a share poster and captures it as a bitmap, using one of eleven layouts chosen by an int
 * `type` argument. onCreateView inflates the layout and creates the corner transformation.
 * initData then reads the host activity's intent: an image URL array, a title, a share URL, a JSON
 * card and a flag. initView binds the views, attaches one pager adapter to up to three pagers,
 * loads images into hidden image views, and calls showView to fill in the texts, the avatar and
 * the QR code. Each pager keeps its hidden image view on the selected page, and createShareBitmap
 * briefly shows those views while it snapshots linearLayout5.
 */
package com.zenvolio.app.module.outdoors.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.image.glide.transformation.TransformationUtils;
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutDoorShareBmFragment extends SuperFragment {
    private CircleImageView ivAvatar,ivAvatar1;
    private ViewPager viewPager,viewPager1,viewPager2;
    private ImageView scanImage;
    private ImageView shareIv,shareIv1,shareIv2;
    /**
     * JSON card parsed from the "cardClick" intent extra; showView reads iid, appPriceRange,
     * priceRange, tripDur and city from it. It stays null if parsing fails.
     */
    private JSONObject cardClick;
    private String[] tagsList;
    /**
     * Starts empty and is appended to in initData, so it holds the tag text built on the one call
     * made from onCreateView.
     */
    private String tagsListString="";
    private TextView shareTitle, appPrice_range_tv,price_range_tv,address_tv,tag1,tag2,time_tv1,time_tv2,tag_tv1,tag_tv2;
    private TextView userName,userName1;
    /**
     * Image URLs from the "club_desc" extra; the pager count, the page loads and the first hidden
     * image all index into it.
     */
    private String[] images=null;
    /**
     * One ImageView per URL, built in initData with the same placeholder and transformation as the
     * pager pages.
     */
    private List<ImageView> views = new ArrayList<>();
    /**
     * Holds the entries of views that have no parent at the end of initData.
     */
    private List<ImageView> views1 = new ArrayList<>();
    /**
     * Read from the boolean intent extra "type" and distinct from the int field below. When true
     * for a non-guest user, showView shows the current user's avatar and nickname.
     */
    private  boolean distribution = false;
    private String title; //标题
    private String shareUrl;//分享二维的内容
    private View linearLayout5;
    /**
     * Shared by every share-image Glide request; it must be set before initData runs, because
     * initData passes it to Glide.
     */
    private RoundedCornersTransformation transformationTop;
    /**
     * Defaults to 1, but onCreateView overwrites it from the fragment arguments; it selects the
     * layout, the title padding and whether the QR code is rotated.
     */
    private int type=1;

    /**
     * Factory that stores the style number under "type" in the arguments bundle, where
     * onCreateView reads it back on creation.
     */
    public static OutDoorShareBmFragment getShareBmFragment(int type){
        OutDoorShareBmFragment outDoorShareBmFragment = new OutDoorShareBmFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        outDoorShareBmFragment.setArguments(bundle);
        return outDoorShareBmFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only values 1 through 11 inflate a layout. Every style gets a radius 0 transformation,
        // which rounds the top corners, except style 4, which rounds all corners.
        type = getArguments().getInt("type");
        if (type==1) {
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.TOP);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_one,
                    container,
                    false);
        }else if (type==2){
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.TOP);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_two,
                    container,
                    false);
        }else if (type==3){
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.TOP);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_three,
                    container,
                    false);
        }else if (type==4){
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.ALL);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_four,
                    container,
                    false);
        }else if (type==5){
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.TOP);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_five,
                    container,
                    false);
        }else if (type==6){
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.TOP);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_six,
                    container,
                    false);
        }else if (type==7){
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.TOP);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_seven,
                    container,
                    false);
        }else if (type==8){
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.TOP);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_eight,
                    container,
                    false);
        }else if (type==9){
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.TOP);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_nine,
                    container,
                    false);
        }else if (type==10){
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.TOP);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_ten,
                    container,
                    false);
        }else if (type==11){
            transformationTop = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 0, TransformationUtils.CornerType.TOP);
            rootView = layoutInflater.inflate(R.layout.fragment_outdoor_share_style_eleven,
                    container,
                    false);
        }

        // Order matters: transformationTop and rootView are set above, initData fills images and
        // cardClick, and initView then reads both when binding views and loading images.
        initData();
        initView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Looks up every view any of the eleven layouts may hold. Views a layout lacks come back null
     * and are guarded below, while viewPager, shareIv, ivAvatar1, userName, scanImage and
     * linearLayout5 are used unguarded, so every layout must contain them.
     */
    private void initView(){

        viewPager = rootView.findViewById(R.id.vp_pager);
        viewPager1 = rootView.findViewById(R.id.vp_pager1);
        viewPager2 = rootView.findViewById(R.id.vp_pager2);
        userName = rootView.findViewById(R.id.userName);
        userName1 = rootView.findViewById(R.id.userName1);
        shareTitle = rootView.findViewById(R.id.shareTitle);
        scanImage = rootView.findViewById(R.id.scan_image);
        shareIv = rootView.findViewById(R.id.shareIv);
        shareIv1 = rootView.findViewById(R.id.shareIv1);
        shareIv2 = rootView.findViewById(R.id.shareIv2);

        ivAvatar = rootView.findViewById(R.id.ivAvatar);
        ivAvatar1 = rootView.findViewById(R.id.ivAvatar1);

        linearLayout5=rootView.findViewById(R.id.linearLayout5);

        appPrice_range_tv = rootView.findViewById(R.id.appPrice_range_tv);
        price_range_tv = rootView.findViewById(R.id.price_range_tv);
        tag_tv1 = rootView.findViewById(R.id.tag_tv1);
        tag_tv2 = rootView.findViewById(R.id.tag_tv2);
        tag1 = rootView.findViewById(R.id.tag1);
        tag2 = rootView.findViewById(R.id.tag2);
        time_tv1 = rootView.findViewById(R.id.time_tv1);
        time_tv2 = rootView.findViewById(R.id.time_tv2);
        price_range_tv = rootView.findViewById(R.id.price_range_tv);
        address_tv = rootView.findViewById(R.id.address_tv);

        // Keeps up to three pages off screen on each side, so short image lists stay created
        // instead of being rebuilt while swiping.
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.label_margin_left));
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        // The second and third pagers exist only in some layouts, but they share the same adapter;
        // each gets its own ImageView per page because instantiateItem creates a new one every
        // time.
        if (viewPager1 != null) {
            viewPager1.setPageMargin(getResources().getDimensionPixelSize(R.dimen.label_margin_left));
            viewPager1.setOffscreenPageLimit(3);
            viewPager1.setAdapter(pagerAdapter);
        }

        if (viewPager2 != null) {
            viewPager2.setPageMargin(getResources().getDimensionPixelSize(R.dimen.label_margin_left));
            viewPager2.setOffscreenPageLimit(3);
            viewPager2.setAdapter(pagerAdapter);
        }

        // Both tag views get the same text, for example "#a  #b  " for tags "a,b,c".
        if (tag_tv1!=null){
            tag_tv1.setText(tagsListString);
        }
        if (tag_tv2!=null){
            tag_tv2.setText(tagsListString);
        }

        // Needs images to hold at least one entry, since index 0 is read directly. The first image
        // fills the hidden share view before any page is selected.
        DrawableRequestBuilder<String> builder = Glide.with(this).load(images[0]);
        builder.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                LogUtils.e(TAG,"onResourceReady");
                // Hides the share view once the image is ready, so it stays out of sight until
                // createShareBitmap shows it for the snapshot.
                shareIv.setVisibility(View.INVISIBLE);

                // Returning false lets Glide still set the drawable on the target after this
                // callback.
                return false;
            }
        });
        builder.centerCrop();
        builder.placeholder(R.drawable.placeholder_rounded_corners_16px);
        builder.bitmapTransform(transformationTop);
        builder.into(shareIv);


        // Same load as above for the optional second share view, with its own listener hiding that
        // view.
        if (shareIv1!=null) {
            DrawableRequestBuilder<String> builder1 = Glide.with(this).load(images[0]);
            builder1.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    LogUtils.e(TAG,"onResourceReady");
                    shareIv1.setVisibility(View.INVISIBLE);

                    return false;
                }
            });
            builder1.centerCrop();
            builder1.placeholder(R.drawable.placeholder_rounded_corners_16px);
            builder1.bitmapTransform(transformationTop);
            builder1.into(shareIv1);
        }

        if (shareIv2!=null) {
            DrawableRequestBuilder<String> builder2 = Glide.with(this).load(images[0]);
            builder2.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    LogUtils.e(TAG,"onResourceReady");
                    shareIv2.setVisibility(View.INVISIBLE);

                    return false;
                }
            });
            builder2.centerCrop();
            builder2.placeholder(R.drawable.placeholder_rounded_corners_16px);
            builder2.bitmapTransform(transformationTop);
            builder2.into(shareIv2);
        }

        // Keeps shareIv on the image of the selected page, so the snapshot holds whatever page the
        // user swiped to. Position indexes images directly, which the adapter count keeps in
        // range.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DrawableRequestBuilder<String> builder = Glide.with(OutDoorShareBmFragment.this).load(images[position]);
                builder.placeholder(R.drawable.placeholder_rounded_corners_16px);
                builder.bitmapTransform(transformationTop);
                builder.into(shareIv);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Registered only when both the pager and its share view exist in the layout; the third
        // pager below follows the same rule with shareIv2.
        if (viewPager1!=null && shareIv1!=null) {
            viewPager1.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    DrawableRequestBuilder<String> builder = Glide.with(OutDoorShareBmFragment.this).load(images[position]);
                    builder.placeholder(R.drawable.placeholder_rounded_corners_16px);
                    builder.bitmapTransform(transformationTop);
                    builder.into(shareIv1);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        if (viewPager2!=null && shareIv2!=null) {
            viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    DrawableRequestBuilder<String> builder = Glide.with(OutDoorShareBmFragment.this).load(images[position]);
                    builder.placeholder(R.drawable.placeholder_rounded_corners_16px);
                    builder.bitmapTransform(transformationTop);
                    builder.into(shareIv2);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // showView runs after every view lookup above, because it writes into those fields.
        showView();
        // The Handler is created on the thread running onCreateView, so createShareBitmap runs
        // there once, 800 ms later. A capture made before layout gets no drawing cache and shows
        // the failure toast.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                createShareBitmap();
            }
        }, 800L);


    }

    /**
     * Reads every intent extra the fragment uses. The tag string and the image view list are built
     * here once, before any view exists.
     */
    private void initData(){
        images = activity.getIntent().getStringArrayExtra("club_desc");
        title = activity.getIntent().getStringExtra("extra_title");
        shareUrl = activity.getIntent().getStringExtra("url");
        distribution = activity.getIntent().getBooleanExtra("type",false);
        try {
            // A JSONException from parsing or from a missing "tags" key skips the rest of this
            // block, leaving tagsListString with whatever was appended so far.
            cardClick = new JSONObject(activity.getIntent().getStringExtra("cardClick"));
            tagsList=cardClick.getString("tags").split(",");
            // With more than two tags, only the first two are kept, each followed by two spaces;
            // otherwise every tag is kept with one space. For example "a,b,c" gives "#a  #b  ",
            // "a,b" gives "#a #b ", and an empty tags string splits to one empty entry, giving "#
            // ".
            if (tagsList.length>2){
                for (int i=0;i<2;i++){
                    tagsListString +="#"+tagsList[i]+"  ";
                }
            }else {
                for (int i=0;i<tagsList.length;i++){
                    tagsListString +="#"+tagsList[i]+" ";
                }
            }
            Log.d(TAG, "initData: "+cardClick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Loads each URL into a new ImageView through Glide; these views are not the ones the
        // pager shows, because the adapter creates its own.
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(activity.getApplicationContext());
            DrawableRequestBuilder<String> builder = Glide.with(this).load(images[i]);
            builder.placeholder(R.drawable.placeholder_rounded_corners_16px);
            builder.bitmapTransform(transformationTop);
            builder.into(imageView);
            // Only the fourth image view, at index 3, gets the fragment itself as its click
            // listener.
            if (i == 3) {
                imageView.setOnClickListener(this);
            }
            views.add(imageView);
        }
        // Copies each view from views that has not been attached to a parent.
        for (int i = 0; i < views.size(); i++) {
            ViewGroup parent = (ViewGroup) views.get(i).getParent();
            if (parent == null) {
                views1.add(views.get(i));
            }
        }
    }

    /**
     * Fills the avatar and name in one of three ways, then the title, price, duration and city
     * texts, and finally renders the QR code.
     */
    private void showView() {
        String name = activity.getIntent().getStringExtra("name");
        String imgUrl = activity.getIntent().getStringExtra("imageUrl");
        // First case: when both the "name" and "imageUrl" extras are non-empty, they are shown.
        // The URL passes through BaseUtils.transformImageUrl with 44 and 44 and is cropped to a
        // circle.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(imgUrl)) {
            if (ivAvatar != null) {

                DrawableRequestBuilder<String> builder = Glide.with(OutDoorShareBmFragment.this).load(BaseUtils.transformImageUrl(imgUrl, 44, 44));
                builder.diskCacheStrategy(DiskCacheStrategy.ALL);
                builder.placeholder(R.drawable.placeholder_me_avatar);
                builder.centerCrop();
                builder.bitmapTransform(new CircleCropTransformation(activity));
                builder.into(ivAvatar);
            }

            DrawableRequestBuilder<String> builder = Glide.with(OutDoorShareBmFragment.this).load
                    (BaseUtils.transformImageUrl(imgUrl, 44, 44));
            builder.diskCacheStrategy(DiskCacheStrategy.ALL);
            builder.placeholder(R.drawable.placeholder_me_avatar);
            builder.centerCrop();
            builder.bitmapTransform(new CircleCropTransformation(activity));
            // ivAvatar1 and userName are loaded without a null check, unlike ivAvatar and
            // userName1.
            builder.into(ivAvatar1);

            userName.setText(name);

            if (userName1!=null){
                userName1.setText(name);
            }

        }else {
            // Second case: a non-guest user with the distribution flag set sees the avatar image
            // and nickname of the current user role for the activity's bound iid.
            if (!GuestUtils.isGuest() && distribution) {
                if (ivAvatar != null) {
                    DrawableRequestBuilder<String> builder = Glide.with(OutDoorShareBmFragment.this).load(
                            BaseUtils.transformImageUrl(BaseApplication.getCurrentUserRole(activity.getBindIid()).getImgPath(), 44,
                                    44));
                    builder.diskCacheStrategy(DiskCacheStrategy.ALL);
                    builder.placeholder(R.drawable.placeholder_me_avatar);
                    builder.centerCrop();
                    builder.bitmapTransform(new CircleCropTransformation(activity));
                    builder.into(ivAvatar);
                }


                DrawableRequestBuilder<String> builder = Glide.with(OutDoorShareBmFragment.this).load(
                        BaseUtils.transformImageUrl(BaseApplication.getCurrentUserRole(activity.getBindIid()).getImgPath(), 44,
                                44));
                builder.diskCacheStrategy(DiskCacheStrategy.ALL);
                builder.placeholder(R.drawable.placeholder_me_avatar);
                builder.centerCrop();
                builder.bitmapTransform(new CircleCropTransformation(activity));
                builder.into(ivAvatar1);

                userName.setText(BaseApplication.getCurrentUserRole(activity.getBindIid()).getNickname());

                if (userName1!=null){
                    userName1.setText(BaseApplication.getCurrentUserRole(activity.getBindIid()).getNickname());
                }
            } else {
                // Third case: any other visitor sees the app launcher icon as the avatar and the
                // app name as the user name.
                if (ivAvatar != null) {
                    DrawableRequestBuilder<Integer> builder = Glide.with(OutDoorShareBmFragment.this).load(R.drawable.ic_launcher);
                    builder.diskCacheStrategy(DiskCacheStrategy.ALL);
                    builder.placeholder(R.drawable.placeholder_me_avatar);
                    builder.centerCrop();
                    builder.bitmapTransform(new CircleCropTransformation(activity));
                    builder.into(ivAvatar);
                }

                DrawableRequestBuilder<Integer> builder = Glide.with(OutDoorShareBmFragment.this).load(R.drawable.ic_launcher);
                builder.diskCacheStrategy(DiskCacheStrategy.ALL);
                builder.placeholder(R.drawable.placeholder_me_avatar);
                builder.centerCrop();
                builder.bitmapTransform(new CircleCropTransformation(activity));
                builder.into(ivAvatar1);

                userName.setText(getString(R.string.app_name));

                if (userName1!=null){
                    userName1.setText(getString(R.string.app_name));
                }

            }
        }
        if (shareTitle != null) {
            // Styles 7, 8 and 9 prefix the title with eight spaces; every other style shows it as
            // is.
            if (type==7 || type ==8 || type ==9){
                shareTitle.setText("        "+title);
            }else {
                shareTitle.setText(title);
            }
        }
        // Uses appPriceRange when it is non-empty and falls back to priceRange otherwise. The
        // label is "VIP" when iid is 3029 or 3044 and "APP" for any other iid, and it is followed
        // by a full-width colon. For example, iid 3029 with an empty appPriceRange and a
        // priceRange of "100" shows "VIP：100".
        if (appPrice_range_tv!=null){
            try {
                    long iid = cardClick.getLong("iid");
                    String appPrice = cardClick.getString("appPriceRange");
                    String priceRange = cardClick.getString("priceRange");
                        if (!"".equals(appPrice)){
                            // If iid, appPriceRange or priceRange is missing, the getter throws a
                            // JSONException and the text is left as the layout set it.
                            if (iid==3029||iid==3044){
                                appPrice_range_tv.setText("VIP"+"："+appPrice);
                            }else {
                                appPrice_range_tv.setText("APP"+"："+appPrice);
                            }
                        }else if (iid==3029||iid==3044){
                            appPrice_range_tv.setText("VIP"+"："+priceRange);
                        }else {
                            appPrice_range_tv.setText("APP"+"："+priceRange);
                        }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each card field below sits in its own try block, so one missing key leaves only its own
        // view unset.
        if (price_range_tv!=null){
            try {
                price_range_tv.setText(cardClick.getString("priceRange"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The trip duration is shown with the suffix 天 appended, for example "3" becomes "3天".
        if (time_tv1!=null){
            try {
                time_tv1.setText(cardClick.getString("tripDur")+"天");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (time_tv2!=null){
            try {
                time_tv2.setText(cardClick.getString("tripDur")+"天");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (price_range_tv!=null){
            try {
                price_range_tv.setText(cardClick.getString("priceRange"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Shows the card's "city" value in the address view when the layout has one.
        if (address_tv!=null){
            try {
                address_tv.setText(cardClick.getString("city"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //顺便更新二维码
        createQRBitmap(BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), activity.getBindIid());
    }

    /**
     * 获取创建的位图
     */
    public Bitmap createShareBitmap() {
        // Share views are hidden except during capture, so they are shown here to appear in
        // linearLayout5's drawing.
        shareIv.setVisibility(View.VISIBLE);
        if (shareIv1!=null){
            shareIv1.setVisibility(View.VISIBLE);
        }

        if (shareIv2!=null){
            shareIv2.setVisibility(View.VISIBLE);
        }

        linearLayout5.setDrawingCacheEnabled(true);
        // The cache bitmap is copied before the cache is turned off, because disabling the drawing
        // cache releases the bitmap it holds. The copy is what gets returned. No cache (view not
        // laid out yet, or too large) gives no bitmap.
        Bitmap cache = linearLayout5.getDrawingCache();
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        linearLayout5.setDrawingCacheEnabled(false);
        // The caller gets null in this case, after a short toast.
        if (bitmap == null) {
            Toast.makeText(activity.getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
        }

        // Hides the share views again, whatever the capture result, so the screen returns to its
        // prior state.
        shareIv.setVisibility(View.INVISIBLE);
        if (shareIv1!=null){
            shareIv1.setVisibility(View.INVISIBLE);
        }
        if (shareIv2!=null){
            shareIv2.setVisibility(View.INVISIBLE);
        }

        // The result is a copy of the cache, so it remains usable after the cache is disabled
        // above.
        return bitmap;
    }

    /**
     * Pager adapter shared by all pagers in the layout. It reads the images field on each call, so
     * images must be set before any pager is given this adapter.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // One page per image URL; a null images array would fail here.
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates a fresh ImageView for every page, which lets the same adapter serve several
            // pagers at once.
            ImageView imageView = new ImageView(activity.getApplicationContext());
            DrawableRequestBuilder<String> builder = Glide.with(OutDoorShareBmFragment.this).load(images[position]);
            builder.placeholder(R.drawable.placeholder_rounded_corners_16px);
            builder.bitmapTransform(transformationTop);
            builder.into(imageView);
            // Each page fills the pager's width and has a fixed height of 166.75 dp converted to
            // pixels.
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils
                    .dip2px(166.75f)));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned, as the key object, for this
            // position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view is its own key object, so a simple identity check is enough.
            return view == object;
        }

    };


    /**
     * 创建二维码图片
     */
    public void createQRBitmap(long rid, long iid) {
        Bitmap bitmap = null;
        // Low error correction, UTF-8 text and a one-module quiet zone keep the code small and
        // plain for the shareUrl content.
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        try {

            // The QR code is a square whose side is 30% of the screen width, truncated to an int;
            // on a 1080 px wide screen that is 324 px.
            bitmap = barcodeEncoder.encodeBitmap(shareUrl, BarcodeFormat.QR_CODE, (int) (DeviceUtils.getScreenWidth() * 0.3)
                    , (int) (DeviceUtils.getScreenWidth() * 0.3), hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            // Styles 1 and 4 show the code turned by 45 degrees; the others show it as encoded.
            if (type==1 || type==4) {
                scanImage.setImageBitmap(rotateBitmap(bitmap, 45));

            }else {
                scanImage.setImageBitmap(bitmap);
            }
        } else {
            // Encoding failure leaves scanImage unchanged and shows a toast.
            BaseUtils.showToast(activity, "二维码生成失败");
        }
    }

    /**
     * 旋转Bitmap
     *
     * @return Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        // A zero angle or a null bitmap returns the input unchanged and does not recycle it.
        if (rotate == 0 || bitmap == null) return bitmap;
        Matrix matrix = new Matrix();
        // Rotates about the bitmap's centre, using integer halves of the width and height.
        matrix.setRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Bitmap.createBitmap with a rotating matrix sizes the result to the rotated bounds. A 324
        // px square turned 45 degrees comes out about 458 px on each side, with the corners left
        // transparent, and filtering smooths the edges.
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        // The source bitmap is recycled, so callers must use only the returned bitmap and never
        // the one they passed in.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        return bmp;
    }

}
