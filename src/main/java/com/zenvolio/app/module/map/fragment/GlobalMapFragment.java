package com.zenvolio.app.module.map.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.HeatMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.bean.Bubble;
import com.zenvolio.app.bean.GeoPoint;
import com.zenvolio.app.bean.MapBanner;
import com.zenvolio.app.bean.MapRecomd;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.live.activity.LiveCreateActivity;
import com.zenvolio.app.module.map.activity.MapDialogActivity;
import com.zenvolio.app.module.map.utils.PositionUtil;
import com.zenvolio.app.module.map.view.GlobalMapPublishView;
import com.zenvolio.app.network.restful.api.request.map.MapBubbleMeResponse;
import com.zenvolio.app.network.restful.api.request.map.MapRecomdResponse;
import com.zenvolio.app.network.restful.api.request.map.MapRegionResponse;
import com.zenvolio.app.notify.activity.NotifyCenterActivity;
import com.zenvolio.app.util.protocol.MapProtocolHandler;
import com.zenvolio.app.view.common.CloudDrawable;
import com.zenvolio.app.view.common.MarqueeView;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.bean.OperateMapAction;
import com.zenvolio.core.city.utils.ToastUtils;
import com.zenvolio.core.database.bean.DbNotifyBean;
import com.zenvolio.core.database.handler.FeedHandler;
import com.zenvolio.core.database.handler.NotifyCenterHandler;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.util.SendFeedUtils;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.GuestUtils;
import com.zenvolio.core.util.ImageBmUtils;
import com.zenvolio.core.util.LogUtils;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.util.protocol.ProtocolHandleManager;
import com.zenvolio.core.video.live.AliLiveRecorderActivity;
import com.zenvolio.core.video.util.VideoThumbBitmapUtils;
import com.zenvolio.core.view.dialog.TextDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalMapFragment extends SuperFragment implements OnGetSuggestionResultListener, OnGetGeoCoderResultListener, BDLocationListener, View.OnTouchListener, NotifyCenterHandler.ReceiveNotifyListener {

    private static final String TAG = "GlobalMapFragment";
    /**
     * Converts server positions from common coordinates; addOverlay stores the result of coord()
     * back into this field, so every new marker position goes through this one shared instance.
     */
    private CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON);
    private final float zoomLevel = 16f;  //默认地图放大等级

    private SendFeedUtils sendFeedUtils;
    private MyFeed feed;
    private AsyncTask feedTask;
    private GlobalMapPublishView.ItemClick itemClick;
    private String currentTempAddress;
    private LatLng currentTempLocation;  //中心点的经纬度
    /**
     * True until the first usable location arrives; onReceiveLocation clears it so the map is
     * centred on the user automatically only once.
     */
    private boolean isReceivedLocation = true;
    private BaiduMap mBaiduMap; //百度地图实例
    private UiSettings mUiSettings;
    private LatLng currentLocation;
    /**
     * Fixed top-left screen corner; loadData projects it to a geographic point and uses its
     * distance to the centre as the base of the search radius.
     */
    private Point pt = new Point(0, 0);
    /**
     * Screen position of currentLocation recorded by resetCurrentLocation; calculateMapChange
     * compares the same geographic point's new projection against it.
     */
    private Point currentPt; // 当前地图的中心点
    private GeoCoder geoCoder;
    /**
     * JSON filter sent as "filters" with every loadData, built in onCreate (self mode) or
     * setFilters and cleared by the switchMap3 button; whether it is empty also decides if
     * switchMap3 takes part in the hide and show animation.
     */
    private String filterContent;
    private List<LatLng> data = new ArrayList<>();
    private static int[] steps = {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000};
    private SuggestionSearch mSuggestionSearch = null;
    private TextureMapView mapView;
    private MarqueeView marqueeView;
    private View searchRl;
    private GlobalMapPublishView mapPubView;
    private EditText searchEt;
    private ImageView delEdit;
    private ListView searchList;
    private SearchResultAdapter adapter;
    private HeatMap heatmap;
    private int dType = 0;
    private MapRecomd filters;
    private List<MapBanner> banners;
    private RoundedCornersTransformation transformation;
    private ImageView adv1, adv2, adv3;
    private ImageView switchMap3, refreshView;
    private View locationShow;
    private TextView addressTv;
    /**
     * True while the search bar, banners and side buttons are hidden; initAnimation flips it on
     * each call.
     */
    private boolean isHideBtn;
    private BDLocation mLocation;
    private LocationClient locationClient;
    /**
     * Set when the last loadData failed; keeps the refresh button (switchMap4) visible and
     * includes it in the hide and show animation.
     */
    private boolean isErrorData;
    /**
     * Round counter increased by each handlerPoint call; markers touched in a round get it as
     * their title, so a marker with any other title was not in the latest response.
     */
    private int index;
    private boolean isSelf;
    private boolean isExistMarquee;
    /**
     * Recommendations already queued in the marquee, used to skip duplicates when more are loaded.
     */
    private List<MapRecomd> bulletData;
    private UpdateFeedReceiver updateLocalFeedReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Markers on the map keyed by the Bubble string id, so a bubble that comes back is updated in
     * place instead of added again; it is cleared whenever the map itself is cleared so it never
     * holds removed overlays.
     */
    private Map<String, Marker> drawableMarker;
    private ImageView tvNotifyNumber;
    private SoundPool soundPool;//声明一个SoundPool
    private int soundId;
    private CloudDrawable drawable;
    /**
     * Last unread count read for the badge; 100 or more is drawn as "99+".
     */
    private long unReadCount;
    /**
     * Marker taps read the Bubble that addOverlay stored under "marker". With aid 101 and a
     * positive count it opens MapDialogActivity with request code 136, whose OK result reloads the
     * map; aid 100 is passed to MapProtocolHandler. The tap is always consumed by returning true.
     */
    private BaiduMap.OnMarkerClickListener mMarkerlis = new BaiduMap.OnMarkerClickListener() {
        public boolean onMarkerClick(final Marker marker) {
            Bubble bubble = (Bubble) marker.getExtraInfo().get("marker");
            if (bubble == null || bubble.getAction() == null) {
                return true;
            }
            OperateMapAction action = bubble.getAction();
            if (action != null && action.getAid() == 101) {
                if (bubble.getNum() > 0) {
                    Intent intent = new Intent(activity, MapDialogActivity.class);
                    intent.putExtra("extra_title", bubble.getAddress());
                    intent.putExtra("type", dType);
                    intent.putExtra("from", filterContent);
                    // The id extra is added only when the action parameters contain "reginId";
                    // otherwise the dialog gets none.
                    if (action.getP() != null && action.getP().containsKey("reginId")) {
                        intent.putExtra("id", (String) action.getP().get("reginId"));
                    }
                    startActivityForResult(intent, 136);
                }
            } else if (action != null && action.getAid() == 100) {
                MapProtocolHandler.handleEvent(activity, bubble);
            }
            return true;
        }
    };
    /**
     * Makes onPause stop the map and location updates only once until onResume clears it.
     */
    private boolean isPause = false;
    /**
     * Main-thread handler: onNotify posts the badge refresh through it and the 136 result delays a
     * reload through it. A message adds the heat map only when one is set.
     */
    final Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (heatmap != null) {
                mBaiduMap.addHeatMap(heatmap);
            }
        }
    };
    /**
     * Root view size, refreshed on every layout change of the badge; onTouch clamps and snaps the
     * badge within this width.
     */
    private int containerWidth, containerHeight;
    /**
     * Raw touch position at ACTION_DOWN, compared at ACTION_UP to tell a drag from a tap.
     */
    private float actionDownX, actionDownY;
    /**
     * Raw position of the previous touch event; each ACTION_MOVE shifts the badge by the
     * difference from it.
     */
    private float lastX, lastY;

    public GlobalMapFragment() {
        // Publish actions from GlobalMapPublishView. Each needs a known map centre
        // (currentTempLocation) and a passing GuestUtils.checkLogin, otherwise the "locating"
        // toast is shown. Positions are converted with PositionUtil.bd09_To_Gcj02 before being
        // handed on, and each launch uses its own request code that onActivityResult matches.
        itemClick = new GlobalMapPublishView.ItemClick() {
            @Override
            public void onTextClick() {
                if (currentTempLocation != null && !GuestUtils.checkLogin(activity)) {
                    // Opens the multi-image picker for up to 9 images; the selection returns as
                    // request 1000.
                    BaseUtils.selectMultiImage(GlobalMapFragment.this, 9, 1000);
                } else {
                    BaseUtils.showToast(activity, "正在定位中");
                }
            }

            @Override
            public void onImageClick() {
                if (currentTempLocation != null && !GuestUtils.checkLogin(activity)) {
                    // The result returns as request 1001 carrying a video path and duration.
                    BaseUtils.aliyunSortVideo(activity, GlobalMapFragment.this, 1001);
                } else {
                    BaseUtils.showToast(activity, "正在定位中");
                }
            }

            @Override
            public void onVideoClick() {
                if (currentTempLocation != null && !GuestUtils.checkLogin(activity)) {
                    // The recorder gets the converted centre and address; its result (request
                    // 1003) is drawn as a new marker.
                    Intent intent = new Intent(activity, AliLiveRecorderActivity.class);
                    LatLng latLng = PositionUtil.bd09_To_Gcj02(currentTempLocation.latitude, currentTempLocation.longitude);
                    intent.putExtra("lat", latLng.latitude);
                    intent.putExtra("lng", latLng.longitude);
                    intent.putExtra("address", currentTempAddress);
                    startActivityForResult(intent, 1003);
                } else {
                    BaseUtils.showToast(activity, "正在定位中");
                }
            }

            @Override
            public void onLiveVideoClick() {
                if (currentTempLocation != null && !GuestUtils.checkLogin(activity)) {
                    LatLng latLng = PositionUtil.bd09_To_Gcj02(currentTempLocation.latitude, currentTempLocation.longitude);
                    // The result (request 1004) carries an image url, id and position that are
                    // drawn as a marker.
                    Intent intent = LiveCreateActivity.newIntent(activity, 2, currentTempAddress, latLng.latitude, latLng.longitude);
                    startActivityForResult(intent, 1004);
                } else {
                    BaseUtils.showToast(activity, "正在定位中");
                }
            }

            @Override
            public void onCloseClick() {
                // Closing the publish panel hides the centre pin, brings back the controls hidden
                // by onPublishMapClick and reloads the bubbles it cleared.
                locationShow.setVisibility(View.GONE);
                initAnimation();
                loadData();
            }

            @Override
            public void onDismiss() { //消失时

            }

            @Override
            public void onShow() {  //显示时

            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView inflates the map view so the custom style path is already
        // in place.
        setMapCustomFile();
        if (getArguments() != null) {
            isSelf = getArguments().getBoolean("isSelf");
        }
        // Normal mode registers the feed-update receiver, looks for an unsent feed, listens for
        // notifications and loads the tap sound; none of these are created in self mode, which is
        // why onDestroy checks them for null.
        if (!isSelf) {
            sendFeedUtils = new SendFeedUtils(activity);
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            updateLocalFeedReceiver = new UpdateFeedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE_LOCAL_FEED");
            localBroadcastManager.registerReceiver(updateLocalFeedReceiver, filter);
            loadLocalFailureFeed();
            NotifyCenterHandler.getInstance().setListener(this);
            // Up to 3 simultaneous streams on the music stream; the loaded sound plays when the
            // badge is tapped.
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(activity, R.raw.water, 1);
        } else {
            // Self mode: the filter holds either the intent's "type" under "types", or a role id
            // under "rids", taken from the intent's "role_id" or else the current role. With type
            // 0 and role_id 7, filterContent becomes {"rids":[7]}.
            int type = activity.getIntent().getIntExtra("type", 0);
            Map<String, List<Object>> params = new HashMap<>();
            if (type != 0) {
                List<Object> param = new ArrayList<>();
                param.add(type);
                params.put("types", param);
            } else {
                List<Object> param = new ArrayList<>();
                long roleId = activity.getIntent().getLongExtra("role_id", 0);
                if (roleId == 0) {
                    param.add(BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
                } else {
                    param.add(roleId);
                }
                params.put("rids", param);
            }
            filterContent = new JSONObject(params).toString();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gloablmap, container, false);
        setNavigationBarBackground();
        mapView = rootView.findViewById(R.id.mapView);
        searchList = rootView.findViewById(R.id.searchList);
        searchEt = rootView.findViewById(R.id.searchEt);
        // Touching the suggestion list hides the keyboard but returns false so scrolling and item
        // clicks still work.
        searchList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BaseUtils.hideKeyBoard(activity);
                return false;
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion moves the map there; clearing the text then fires
                // afterTextChanged, which also hides and empties the list.
                SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) parent.getItemAtPosition(position);
                searchButtonProcess(info);
                BaseUtils.hideKeyBoard(activity);
                searchEt.getText().clear();
                searchList.setVisibility(View.GONE);
            }
        });
        marqueeView = rootView.findViewById(R.id.marqueeView);
        addressTv = rootView.findViewById(R.id.address_tv);
        adv1 = rootView.findViewById(R.id.adv1);
        adv2 = rootView.findViewById(R.id.adv2);
        adv3 = rootView.findViewById(R.id.adv3);
        delEdit = rootView.findViewById(R.id.delEdit);
        delEdit.setOnClickListener(this);

        // From KitKat on and outside self mode, the top icons are pushed down by the status bar
        // height and the top covering view is sized to it so the controls sit below the status
        // bar; the cover is painted black only when the activity does not change the status bar
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isSelf) {

            /**
             * 调整航栏
             */
            int statusBarHeight = BaseUtils.getStatusBarHeight(activity);

            View iconRl = rootView.findViewById(R.id.iconRl);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconRl.getLayoutParams();
            lp.topMargin += statusBarHeight;
            iconRl.setLayoutParams(lp);


            View topCoveringView = rootView.findViewById(R.id.topCovering);
            lp = (RelativeLayout.LayoutParams) topCoveringView.getLayoutParams();
            lp.height = statusBarHeight;

            if (!activity.isChangeStatusBar()) {
                topCoveringView.setBackgroundColor(activity.getResources().getColor(R.color.new_black));
            }
            topCoveringView.setLayoutParams(lp);
        }
        adapter = new SearchResultAdapter();
        searchList.setAdapter(adapter);
        switchMap3 = rootView.findViewById(R.id.switchMap3);
        mapPubView = rootView.findViewById(R.id.globalMapPublishView);
        mapPubView.setOnItemClick(itemClick);
        refreshView = rootView.findViewById(R.id.switchMap4);
        switchMap3.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        locationShow = rootView.findViewById(R.id.location_show_v);
        searchRl = rootView.findViewById(R.id.searchRl);
        rootView.findViewById(R.id.switchMap2).setOnClickListener(this);
        rootView.findViewById(R.id.switchMap).setOnClickListener(this);
        rootView.findViewById(R.id.switchMap1).setOnClickListener(this);

        // The two drawer buttons (switchMap, switchMap1) are kept only for bind id 1000;
        // initAnimation applies the same check when showing them again.
        if (activity.getBindIid() == 1000) {
            searchRl.setBackgroundResource(R.drawable.hxy_navigation_bar_bg);
        } else {
            rootView.findViewById(R.id.switchMap).setVisibility(View.GONE);
            rootView.findViewById(R.id.switchMap1).setVisibility(View.GONE);
        }
        if (isSelf) {
            searchRl.setVisibility(View.GONE);
        }

        // The badge drawable must exist before initCloud and showUnReadMsgCount draw into it.
        drawable = new CloudDrawable();

        // initBaiduMap creates mBaiduMap and its listeners, which loadSelfLocation's later camera
        // move and every load rely on.
        initAdv();
        initBaiduMap();
        initSearchPoi();
        initCloud();
        loadMarqueeViewData();

        // Self mode removes every control and moves the camera to the role's saved map state from
        // the server.
        if (isSelf) {
            hideAllBtn();
            loadSelfLocation();
        }
        return rootView;
    }


    /**
     * Sets up the draggable unread badge in normal mode: a tap plays the sound and opens the
     * notification center, touches drag it, and each layout change refreshes the root size used to
     * clamp the drag.
     */
    private void initCloud() {
        if (isSelf) {
            return;
        }
        tvNotifyNumber = rootView.findViewById(R.id.tvNotifyNumber);
        tvNotifyNumber.setImageDrawable(drawable);
        tvNotifyNumber.setOnClickListener(this);
        tvNotifyNumber.setOnTouchListener(this);
        tvNotifyNumber.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                containerHeight = rootView.getHeight();
                containerWidth = rootView.getWidth();
            }
        });

        showUnReadMsgCount();
    }

    /**
     * Reads the unread count for the current role. At 0 the badge is hidden; otherwise it grows in
     * from scale 0 if it was not visible and shows the count, capped from 100 up, so 7 shows "7"
     * and 250 shows "99+".
     */
    private void showUnReadMsgCount() {
        unReadCount = NotifyCenterHandler.getInstance().getUnReadCount(BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        if (unReadCount == 0) {
            tvNotifyNumber.setVisibility(View.GONE);
        } else {
            if (tvNotifyNumber.getVisibility() != View.VISIBLE) {
                animation(0, 1);
                tvNotifyNumber.setVisibility(View.VISIBLE);
            }
            if (unReadCount >= 100) {
                drawable.setUnRead("99+");
            } else {
                drawable.setUnRead(unReadCount + "");
            }
        }

    }

    /**
     * Only notifications for the current role refresh the badge, and the refresh is posted to h so
     * it runs on the main thread.
     */
    @Override
    public void onNotify(DbNotifyBean bean, long roleId) {
        if (bean == null) {
            return;
        }
        if (roleId == BaseApplication.getCurrentUserRole(activity.getBindIid()).getId()) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    showUnReadMsgCount();
                }
            });
        }
    }

    /**
     * Animates the badge drawable's scale from start to end over 300 ms with acceleration.
     * Shrinking to 0, the tap path from onClick, hides the badge on the last frame and opens the
     * notification center with request code 100; growing from 0 to 1 only reveals it.
     */
    private void animation(float start, final float end) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                drawable.setScale(scale);
                if (end == 0 && scale == 0) {
                    tvNotifyNumber.setVisibility(View.GONE);
                    startActivityForResult(NotifyCenterActivity.newIntent(activity), 100);
                }
            }
        });
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }


    /**
     * Sizes the three banner slots from the screen width: width/4.5 by width/9, so a 1080-pixel
     * screen gives 240 by 120 pixels.
     */
    private void initAdv() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adv1.getLayoutParams();
        lp.width = (int) (DeviceUtils.getScreenWidth() / 4.5f);
        lp.height = DeviceUtils.getScreenWidth() / 9;
        adv1.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) adv2.getLayoutParams();
        lp.width = (int) (DeviceUtils.getScreenWidth() / 4.5f);
        lp.height = DeviceUtils.getScreenWidth() / 9;
        adv2.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) adv3.getLayoutParams();
        lp.width = (int) (DeviceUtils.getScreenWidth() / 4.5f);
        lp.height = DeviceUtils.getScreenWidth() / 9;
        adv3.setLayoutParams(lp);
    }


    /**
     * Each non-empty text change requests suggestions in a fixed city, answered in
     * onGetSuggestionResult; emptying the text hides the delete button and the list and clears the
     * adapter.
     */
    private void initSearchPoi() {
        if (isSelf) {
            return;
        }
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty string sends no request; afterTextChanged handles that case instead.
                if (s.length() <= 0) {
                    return;
                }
                mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString()).city("深圳"));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    delEdit.setVisibility(View.GONE);
                    searchList.setVisibility(View.GONE);
                    adapter.setInfos(null);
                } else {
                    delEdit.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Applies one loadData response: increases index, drops any heat map, adds or refreshes each
     * bubble through addOverlay, which tags it with the new index, then prunes markers titled with
     * an older index. Old markers are removed only beyond 50 markers in total.
     */
    private void handlerPoint(List<Bubble> bubbleList) {
        if (drawableMarker == null) {
            drawableMarker = new HashMap<>();
        }
        this.index++;
        if (this.heatmap != null) {
            this.heatmap.removeHeatMap();
            this.heatmap = null;
        }

        if (bubbleList != null && bubbleList.size() > 0) {
            for (Bubble bubble : bubbleList) {
                addOverlay(bubble);
            }
        }
        //安hashmap移除数据
        List<String> removeKeys = new ArrayList<>();
        // Markers enter drawableMarker only through addOverlay, which always sets their title, so
        // the title can be compared directly.
        for (Map.Entry<String, Marker> entry : drawableMarker.entrySet()) {
            if (!entry.getValue().getTitle().equals(String.valueOf(this.index))) {
                removeKeys.add(entry.getKey());
            }
        }
        if (removeKeys.size() > 0) {
            // overSize is how many markers exceed 50. With 60 markers and 15 old ones, overSize is
            // 10; since 15 >= 10 the last 10 old keys (indices 14 down to 5) are removed, leaving
            // 50. With 100 markers and 20 old ones, 20 is below 50 and all 20 go. With 50 or fewer
            // markers the first loop runs zero times and old markers stay.
            int overSize = drawableMarker.size() - 50;
            if (removeKeys.size() >= overSize) {
                for (int i = removeKeys.size() - 1; i > removeKeys.size() - overSize - 1; i--) {
                    Overlay o = drawableMarker.remove(removeKeys.get(i));
                    if (o != null) {
                        o.remove();
                    }
                }
            } else {
                for (int i = 0; i < removeKeys.size(); i++) {
                    Marker m = drawableMarker.remove(removeKeys.get(i));
                    m.remove();
                }
            }
        }
    }

    /**
     * Adds or refreshes the marker for one bubble. isCLoad is reset first so getView fetches the
     * image again. A known id keeps its marker and gets a new icon, Bubble and round title; a new
     * id gets a marker at the converted position with z-index 5 and a grow animation, stored in
     * drawableMarker.
     */
    private void addOverlay(final Bubble bubble) {
        bubble.setCLoad(false);
        if (drawableMarker == null) {
            drawableMarker = new HashMap<>();
        }
        if (drawableMarker.containsKey(bubble.getStringID())) {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(getView(bubble, true, null));
            drawableMarker.get(bubble.getStringID()).setIcon(bitmapDescriptor);
            Bundle data = new Bundle();
            data.putSerializable("marker", bubble);
            drawableMarker.get(bubble.getStringID()).setExtraInfo(data);
            drawableMarker.get(bubble.getStringID()).setTitle(String.valueOf(this.index));
        } else {
            // The bubble position is run through the shared converter from common coordinates
            // before it becomes the marker position.
            final LatLng ll = new LatLng(bubble.getLocation().getLat(), bubble.getLocation().getLon());
            converter = converter.coord(ll);
            LatLng targetll = converter.convert();
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(getView(bubble, true, null));
            MarkerOptions ooA = new MarkerOptions().position(targetll).icon(bitmapDescriptor).zIndex(5).animateType(MarkerOptions.MarkerAnimateType.grow);

            Marker m = (Marker) (mBaiduMap.addOverlay(ooA));
            Bundle data = new Bundle();
            data.putSerializable("marker", bubble);
            m.setExtraInfo(data);
            m.setTitle(String.valueOf(this.index));
            drawableMarker.put(bubble.getStringID(), m);
        }
    }

    /**
     * Builds the marker view. A fresh view (cacheView null) is inflated, tinted with the bubble
     * colour and shows the count badge when getNum is positive; a cached view keeps those and is
     * only resized. Until the image is loaded, an empty url shows the placeholder and otherwise
     * Glide loads it asynchronously. The returned view is drawn into a BitmapDescriptor at once,
     * so a finished load has to call updateOverlay to redraw the icon.
     */
    private View getView(final Bubble bubble, final boolean isCallBack, View cacheView) {
        ViewHolder viewHolder;
        final View view;
        if (cacheView == null) {
            view = View.inflate(activity, R.layout.layout_pop_mark, null);
            viewHolder = new ViewHolder();
            viewHolder.iv = view.findViewById(R.id.mark_iv);
            viewHolder.bg = view.findViewById(R.id.bg);
            viewHolder.unreadTv = view.findViewById(R.id.unread_tv);
            viewHolder.changeDotIv = view.findViewById(R.id.changeDotIv);
            view.setTag(viewHolder);
            // Colour 0 keeps the layout's default backgrounds; any other value is made opaque by
            // createColor and applied with SRC_IN.
            if (bubble.getColor() != 0) {
                viewHolder.unreadTv.getBackground().setColorFilter(createColor(bubble.getColor()), PorterDuff.Mode.SRC_IN);
                viewHolder.changeDotIv.getBackground().setColorFilter(createColor(bubble.getColor()), PorterDuff.Mode.SRC_IN);//改变颜色
            }
            if (bubble.getNum() > 0) {
                viewHolder.unreadTv.setVisibility(View.VISIBLE);
                viewHolder.unreadTv.setText(String.valueOf(bubble.getNum()));
            } else {
                viewHolder.unreadTv.setVisibility(View.GONE);
            }
        } else {
            view = cacheView;
            viewHolder = (ViewHolder) view.getTag();
        }
        setViewWH(viewHolder.iv, bubble.getShape());

        // The call from addOverlay starts the load with isCallBack true; the call from
        // updateOverlay finds isCLoad already true and skips it, so each load causes exactly one
        // redraw.
        if (!bubble.isCLoad()) {
            final int[] wh = getImageWH(bubble.getShape());
            if (TextUtils.isEmpty(bubble.getImg())) {
                viewHolder.iv.setImageResource(R.drawable.map_img_text);
                return view;
            }
            // The image is requested at the size for the shape (192 by 192, or 289 by 192) so it
            // matches the view it fills.
            BitmapTypeRequest<String> bitmap = Glide.with(this)
                    .load(BaseUtils.transformImageUrl(bubble.getImg(), wh[0], wh[1])).asBitmap();
            bitmap.error(R.drawable.map_img_text);
            bitmap.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The bitmap gets rounded corners at the same size; isCLoad is set before
                    // updateOverlay so the redraw does not start another load.
                    viewHolder.iv.setImageBitmap(transformation.transform(Glide.get(activity).getBitmapPool(), resource, wh[0], wh[1]));
                    if (isCallBack && !bubble.isCLoad()) {
                        bubble.setCLoad(true);
                        updateOverlay(bubble, view);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // On failure the placeholder is shown through the rounded-corner transform and
                    // the marker is still redrawn once.
                    if (isCallBack && !bubble.isCLoad()) {
                        bubble.setCLoad(true);
                        DrawableRequestBuilder<Integer> drawable = Glide.with(activity)
                                .load(R.drawable.map_img_text);
                        drawable.bitmapTransform(transformation);
                        drawable.into(viewHolder.iv);
                        LogUtils.e(TAG, "onLoadFailed:" + bubble.getImg());
                        updateOverlay(bubble, view);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Redraws an existing marker's icon from the already-filled view; with isCLoad true it passes
     * isCallBack false, so getView only resizes and returns the same view. A bubble whose marker
     * has meanwhile been removed is ignored.
     */
    private void updateOverlay(Bubble bubble, View view) {
        if (drawableMarker.containsKey(bubble.getStringID())) {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(getView(bubble,
                    !bubble.isCLoad(), view));
            drawableMarker.get(bubble.getStringID()).setIcon(bitmapDescriptor);
        }
    }

    private void setViewWH(View view, int shape) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int[] wh = getImageWH(shape);
        lp.width = wh[0];
        lp.height = wh[1];
        view.setLayoutParams(lp);
    }


    /**
     * Pixel size for a bubble shape: 0 and 1 give 192 by 192, 2 gives 289 by 192, and any other
     * shape leaves both at 0.
     */
    private int[] getImageWH(int shape) {
        int[] wh = new int[2];
        switch (shape) {
            case 0:
            case 1:
                wh[0] = 192;
                wh[1] = 192;
                break;
            case 2:
                wh[0] = 289;
                wh[1] = 192;
                break;
        }
        return wh;
    }

    /**
     * Keeps only the low 24 bits as red, green and blue and makes the colour opaque; 0x12FF8800
     * gives red 0xFF, green 0x88, blue 0x00 at full alpha, dropping the 0x12.
     */
    public int createColor(int rgb) {
        int r = (rgb & 0xff0000) >> 16;
        int g = (rgb & 0xff00) >> 8;
        int b = (rgb & 0xff);
        return Color.rgb(r, g, b);
    }

    /**
     * Creates the marker corner transform, the map, the reverse geocoder and the location client
     * with 30-second updates delivered to onReceiveLocation, then wires the map listeners; the
     * status-change listener is what drives bubble loading.
     */
    private void initBaiduMap() {
        transformation = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), DeviceUtils.dip2px(5.6f));

        mapView.showZoomControls(false);
        //获取百度地图实例
        mBaiduMap = mapView.getMap();
        //设置UI管理器
        mUiSettings = mBaiduMap.getUiSettings();
        //允许获取我的位置
        mBaiduMap.setMyLocationEnabled(true);
        //设置允许俯视手势
        mUiSettings.setOverlookingGesturesEnabled(true);
        //设置允许旋转地图的手势
        mUiSettings.setRotateGesturesEnabled(true);
        mUiSettings.setCompassEnabled(true);
        //设置地图缩放到16级
        if (!isSelf) {
            // Only the main map starts at zoom 16. In self mode the zoom comes from the server in
            // loadSelfLocation.
            MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(update);
        }
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        locationClient = new LocationClient(activity);
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(false);// 设置是否需要 GPS，默认需要
        option.setCoorType("bd09ll");// 设置坐标系为 bd09ll
        option.setScanSpan(30 * 1000);// 设置发起定位请求的时间间隔为 30 秒
        locationClient.setLocOption(option);
        locationClient.start();

        // Once the map has loaded, the compass is placed 70 pixels from the left and 140 dp above
        // the screen bottom.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mBaiduMap.setCompassPosition(new Point(70, DeviceUtils.getScreenHeight() -
                        DeviceUtils.dip2px(140)));
                TextureMapView.setMapCustomEnable(true);
            }
        });
        mBaiduMap.setOnMarkerClickListener(mMarkerlis);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                // A tap on the map or on a point of interest toggles the controls, except while
                // the publish panel is open or in self mode.
                if (!mapPubView.isShow()) {
                    if (!isSelf) {
                        initAnimation();
                    }
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {

                if (!mapPubView.isShow()) {
                    if (!isSelf) {
                        initAnimation();
                    }
                }
                return false;
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            /**
             * 地图状态变化开始时的回调函数
             *
             * @param status 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            /**
             * 地图状态改变开始
             *
             * @param status 地图状态
             * @param reason 地图状态改变的原因
             */
            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {
            }

            /**
             * 地图状态变化中
             * @param status 当前地图状态
             */
            @Override
            public void onMapStatusChange(MapStatus status) {

            }

            /**
             * 地图状态改变结束
             * @param status 地图状态改变结束后的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // Every finished move records the new centre and requests its address, whether or
                // not bubbles are reloaded.
                currentTempLocation = status.target;
                reverseGeoCode();

                LogUtils.e(TAG, "onMapStatusChangeFinish");
                /**
                 * 第一次启动进来
                 */
                if (currentLocation == null) {
                    // The first finished move sets the baseline centre, screen point and zoom that
                    // later moves are compared with.
                    resetCurrentLocation(status);
                    loadData();        //请求数据
                } else {
                    /**
                     * 地图放大级别改变时重新获取数据
                     */
                    if (currentZoom.currentLevel != status.zoom) {
                        // A zoom change clears every overlay and the marker map, so the reload
                        // after the new baseline starts from an empty map.
                        mBaiduMap.clear();
                        if (drawableMarker != null) {
                            drawableMarker.clear();
                        }
                        resetCurrentLocation(status);     // 重新设置当前的地图状态
                        loadData();
                        return;
                    }

                    /**
                     * 计算地图中心点变化像素的距离
                     * X， Y 分别是自上一次变化x是否大于地图的一半宽度，y轴是否大于地图高度的一半
                     * 大于的时候需要重新定义当前的地图经度纬度
                     */
                    if (calculateMapChange()) {
                        // A pan past half the map width or height resets the baseline, so the next
                        // reload needs another half-screen move from here.
                        resetCurrentLocation(status);
                        loadData();
                    }
                }
            }
        });
    }

    /**
     * Fallback when no address is found: shows the centre's formatted coordinates and keeps them
     * as the address used for publishing.
     */
    private void setAddressTvContent() {
        currentTempAddress = BaseUtils.assemblyLatLng(currentTempLocation);
        addressTv.setText(currentTempAddress);
    }


    /**
     * Self mode: hides every control, including the bottom cover, without animation.
     */
    private void hideAllBtn() {
        searchRl.setVisibility(View.GONE);
        adv1.setVisibility(View.GONE);
        adv2.setVisibility(View.GONE);
        adv3.setVisibility(View.GONE);
        rootView.findViewById(R.id.switchMap).setVisibility(View.GONE);
        rootView.findViewById(R.id.switchMap1).setVisibility(View.GONE);
        rootView.findViewById(R.id.switchMap2).setVisibility(View.GONE);
        switchMap3.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        rootView.findViewById(R.id.bottomCovering).setVisibility(View.GONE);
    }


    /**
     * Toggles the controls. Hiding slides the search bar up, banners left, side buttons right, and
     * the host activity's app bar up and tab bar down, each by its own size over 300 ms; showing
     * reverses it. Banners are animated only up to the count in banners, switchMap3 only while a
     * filter is set and the refresh button only after a failed load.
     */
    private void initAnimation() {
        if (!isHideBtn) {
            isHideBtn = true;
            searchRl.setVisibility(View.GONE);
            startAnimation(0, 0, 0, -1, searchRl);
            if (banners != null) {
                if (banners.size() > 0) {
                    adv1.setVisibility(View.GONE);
                    startAnimation(0, -1, 0, 0, adv1);
                }
                if (banners.size() > 1) {
                    adv2.setVisibility(View.GONE);
                    startAnimation(0, -1, 0, 0, adv2);
                }
                if (banners.size() > 2) {
                    adv3.setVisibility(View.GONE);
                    startAnimation(0, -1, 0, 0, adv3);
                }
            }
            rootView.findViewById(R.id.switchMap).setVisibility(View.GONE);
            startAnimation(0, 1, 0, 0, rootView.findViewById(R.id.switchMap));
            rootView.findViewById(R.id.switchMap1).setVisibility(View.GONE);
            startAnimation(0, 1, 0, 0, rootView.findViewById(R.id.switchMap1));
            rootView.findViewById(R.id.switchMap2).setVisibility(View.GONE);
            startAnimation(0, 1, 0, 0, rootView.findViewById(R.id.switchMap2));
            if (!TextUtils.isEmpty(filterContent)) {
                switchMap3.setVisibility(View.GONE);
                startAnimation(0, 1, 0, 0, switchMap3);
            }
            if (isErrorData) {
                refreshView.setVisibility(View.GONE);
                startAnimation(0, 1, 0, 0, refreshView);
            }

            if (activity instanceof IndexActivity) {
                ((IndexActivity) activity).getAppBar().setVisibility(View.GONE);
                startAnimation(0, 0, 0, -1, ((IndexActivity) activity).getAppBar());
                ((IndexActivity) activity).getTabBottomTool().setVisibility(View.GONE);
                startAnimation(0, 0, 0, 1, ((IndexActivity) activity).getTabBottomTool());
            }
            rootView.findViewById(R.id.bottomCovering).setVisibility(View.GONE);
        } else {
            isHideBtn = false;
            searchRl.setVisibility(View.VISIBLE);
            startAnimation(0, 0, -1, 0, searchRl);
            if (banners != null) {
                if (banners.size() > 0) {
                    adv1.setVisibility(View.VISIBLE);
                    startAnimation(-1, 0, 0, 0, adv1);
                }
                if (banners.size() > 1) {
                    adv2.setVisibility(View.VISIBLE);
                    startAnimation(-1, 0, 0, 0, adv2);
                }
                if (banners.size() > 2) {
                    adv3.setVisibility(View.VISIBLE);
                    startAnimation(-1, 0, 0, 0, adv3);
                }
            }
            // The drawer buttons come back only for bind id 1000, matching onCreateView.
            if (activity.getBindIid() == 1000) {
                rootView.findViewById(R.id.switchMap).setVisibility(View.VISIBLE);
                startAnimation(1, 0, 0, 0, rootView.findViewById(R.id.switchMap));
                rootView.findViewById(R.id.switchMap1).setVisibility(View.VISIBLE);
                startAnimation(1, 0, 0, 0, rootView.findViewById(R.id.switchMap1));
            }
            rootView.findViewById(R.id.switchMap2).setVisibility(View.VISIBLE);
            startAnimation(1, 0, 0, 0, rootView.findViewById(R.id.switchMap2));
            if (!TextUtils.isEmpty(filterContent)) {
                switchMap3.setVisibility(View.VISIBLE);
                startAnimation(1, 0, 0, 0, switchMap3);
            }
            if (isErrorData) {
                refreshView.setVisibility(View.VISIBLE);
                startAnimation(1, 0, 0, 0, refreshView);
            }
            if (activity instanceof IndexActivity) {
                ((IndexActivity) activity).getAppBar().setVisibility(View.VISIBLE);
                startAnimation(0, 0, -1, 0, ((IndexActivity) activity).getAppBar());
                ((IndexActivity) activity).getTabBottomTool().setVisibility(View.VISIBLE);
                startAnimation(0, 0, 1, 0, ((IndexActivity) activity).getTabBottomTool());
            }
            rootView.findViewById(R.id.bottomCovering).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offsets are fractions of the view's own size: 1 or -1 move it by its full width or height,
     * so (0, 0, 0, -1) slides it up by its own height.
     */
    private void startAnimation(float fromX, float toX, float fromY, float toY, View view) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * 重新定位当前位置
     *
     * @param status
     */
    private void resetCurrentLocation(MapStatus status) {
        currentLocation = status.target;   // 初始化位置点经纬度
        currentPt = mBaiduMap.getProjection().toScreenLocation(currentLocation);  // 初始化位置顶点（屏幕的左上角为原点）
        // Also writes the zoom into the shared enum constant, which the zoom-change check and
        // loadData read.
        currentZoom = MapZoom.createZoom(status.zoom);
    }

    /**
     * Band and exact level of the baseline zoom, set only in resetCurrentLocation together with
     * currentLocation.
     */
    private MapZoom currentZoom;

    /**
     * The result arrives in onGetReverseGeoCodeResult; no request is made before the first centre
     * is known.
     */
    public void reverseGeoCode() {
        if (currentTempLocation != null) {
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentTempLocation));
        }
    }

    /**
     * Projects the baseline point with the current projection and compares it with where it was
     * drawn at the baseline; true when it moved more than half the map width or height. On a 1080
     * by 1920 map, a horizontal shift of 600 pixels returns true and 500 does not.
     */
    private boolean calculateMapChange() {
        Point point = mBaiduMap.getProjection().toScreenLocation(currentLocation);
        int disX = Math.abs(point.x - currentPt.x);
        int disY = Math.abs(point.y - currentPt.y);
        LogUtils.e(TAG, "disX: " + disX + " disY:  " + disY);

        return disX > mapView.getWidth() / 2 || disY > mapView.getHeight() / 2;
    }

    /**
     * Applies a filter chosen elsewhere: resets dType, clears all markers, shows the clear button
     * and builds filterContent from the JSON in filters.getData(). Keys "tags", "type" and "rid"
     * become one-item lists, so {"type":2,"rid":7} gives "types":[2] and "rids":[7]. The camera
     * moves when lng, lat and ratio are all nonzero, then bubbles reload; unparsable JSON leaves
     * the map cleared without a reload.
     */
    public void setFilters(MapRecomd filters) {
        this.filters = filters;
        dType = 0;
        mBaiduMap.clear();
        switchMap3.setVisibility(View.VISIBLE);
        if (drawableMarker != null) {
            drawableMarker.clear();
        }
        if (filters != null) {
            LogUtils.e(TAG, "setFilters:" + filters.getData());
            if (!TextUtils.isEmpty(filters.getData())) {
                try {
                    JSONObject jsonObject = new JSONObject(filters.getData());
                    Map<String, List<Object>> params = new HashMap<>();
                    String tags = jsonObject.optString("tags");
                    if (!TextUtils.isEmpty(tags)) {
                        List<Object> tag = new ArrayList<>();
                        tag.add(tags);
                        params.put("tags", tag);
                    }
                    int type = jsonObject.optInt("type");
                    if (type != 0) {
                        List<Object> param = new ArrayList<>();
                        param.add(type);
                        params.put("types", param);
                    }
                    long rid = jsonObject.optInt("rid");
                    if (rid > 0) {
                        List<Object> param = new ArrayList<>();
                        param.add(rid);
                        params.put("rids", param);
                    }
                    filterContent = new JSONObject(params).toString();

                    double lng = jsonObject.optDouble("lng");
                    double lat = jsonObject.optDouble("lat");
                    float ratio = (float) jsonObject.optDouble("ratio");
                    if (lng != 0 && lat != 0 && ratio != 0) {
                        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(ratio).build());
                        mBaiduMap.animateMapStatus(update);
                    }
                    loadData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Requests recommendations of type 4 for the marquee, sending the current time in seconds as
     * "weight"; a successful non-null list goes to initMarqueeView. Self mode makes no request.
     */
    private void loadMarqueeViewData() {
        if (isSelf) {
            return;
        }
        ApiParam param = new ApiParam();
        param.putParam("iid", activity.getBindIid());
        param.putParam("type", 4);
        param.putParam("rid", BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        param.putParam("weight", System.currentTimeMillis() / 1000);
        param.setUrl(Url.MAP_RECOMEND);
        param.setResponseClazz(MapRecomdResponse.class);
        executeRequest(new ApiRequest(param, new MyResponseListener<MapRecomdResponse>(activity) {
            public void onResponse(MapRecomdResponse response) {
                super.onResponse(response);
                if (response.isSuccess() && response.getData() != null) {
                    initMarqueeView(response.getData());
                }
            }
        }, new MyResponseErrorListener(activity) {
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), false);
    }


    /**
     * Appends new recommendations to the marquee; items already in bulletData are skipped, so
     * repeated loads add only new ones. Each item shows a round avatar and the name, and scrolling
     * is started after every fill.
     */
    private void initMarqueeView(List<MapRecomd> datas) {
        int size = DeviceUtils.dip2px(32);
        marqueeView.setViewMargin(DeviceUtils.getScreenWidth());
        isExistMarquee = true;
        if (bulletData == null) {
            bulletData = new ArrayList<>();
        }
        for (final MapRecomd recomd : datas) {
            if (!bulletData.contains(recomd) && recomd != null) {
                bulletData.add(recomd);
                View view = layoutInflater.inflate(R.layout.item_marquee_content, null, false);
                ImageView iv = view.findViewById(R.id.iv);
                TextView tv = view.findViewById(R.id.tv);
                if (!TextUtils.isEmpty(recomd.getImg())) {
                    DrawableRequestBuilder<String> drawable = Glide.with(activity)
                            .load(BaseUtils.transformImageUrl(recomd.getImg(), size, size));
                    drawable.placeholder(R.drawable.placeholder_circle);
                    drawable.centerCrop();
                    drawable.bitmapTransform(new CircleCropTransformation(activity));
                    drawable.into(iv);
                }
                tv.setText(recomd.getName());
                LogUtils.e(TAG, recomd.toString());
                marqueeView.addViewInQueue(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Tapping an item with aid 100 opens the Bubble parsed from its "p" field;
                        // other aids only show a toast. Either way the item leaves the queue, and
                        // when 3 or fewer remain more are requested.
                        if (!TextUtils.isEmpty(recomd.getData())) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(recomd.getData());
                                int aid = jsonObject.optInt("aid");
                                if (aid == 100) {
                                    Bubble b = MyGsonUtils.fromJson(jsonObject.optString("p"), Bubble.class);
                                    MapProtocolHandler.handleEvent(activity, b);
                                } else {
                                    ToastUtils.showToast(activity, "暂未支持其他类型跳转");
                                }
                                marqueeView.removeViewInQueue(view);
                                if (marqueeView.getChildView() <= 3) {
                                    loadMarqueeViewData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        marqueeView.setVisibility(View.VISIBLE);
        marqueeView.setScrollSpeed(8);
        marqueeView.setScrollDirection(2);
        marqueeView.startScroll();
    }

    /**
     * Loads bubbles around the baseline centre; nothing is sent while the publish panel is open or
     * before the first finished move. The radius is 0.8 times the distance from the top-left
     * screen corner to the centre, and the level is the zoom rounded up from about .55, so 15.6
     * sends 16 and 15.5 sends 15. A response is dropped if the panel opened meanwhile; success
     * hides the refresh button and updates markers and banners, failure shows it.
     */
    private void loadData() {
        if (!mapPubView.isShow()) {
            if (this.currentLocation == null) {
                return;
            }
            double distance = DistanceUtil.getDistance(mBaiduMap.getProjection().fromScreenLocation(pt), currentLocation);
            // The centre is converted with PositionUtil.bd09_To_Gcj02 before sending, while the
            // distance is measured in metres on the map's own coordinates.
            LatLng location = PositionUtil.bd09_To_Gcj02(currentLocation.latitude, currentLocation.longitude);
            ApiParam param = new ApiParam();
            param.putParam("iid", activity.getBindIid());
            param.putParam("lat", location.latitude);
            param.putParam("lng", location.longitude);
            param.putParam("level", (int) (currentZoom.currentLevel + 0.45f));
            param.putParam("radius", distance * 0.8);
            param.putParam("type", dType);
            if (!TextUtils.isEmpty(filterContent)) {
                param.putParam("filters", filterContent);
            }
            LogUtils.e(TAG, "W: " + mapView.getWidth() + " H:  " + mapView.getHeight() + " onMapStatusChangeFinish--地图状态改变结束 " + distance + " 米" + filterContent);
            param.setUrl(Url.MAP_SEARCH);
            param.setResponseClazz(MapRegionResponse.class);
            executeRequest(new ApiRequest(param, new MyResponseListener<MapRegionResponse>(activity) {
                public void onResponse(MapRegionResponse response) {
                    super.onResponse(response);
                    if (mapPubView.isShow()) {
                        return;
                    }
                    LogUtils.e(TAG, "onResponse:  米");
                    if (response.isSuccess()) {
                        refreshView.setVisibility(View.GONE);
                        isErrorData = false;
                        if (response.getData() != null) {
                            handlerPoint(response.getData());
                        }
                        // Banners are updated only in normal mode.
                        if (response.getData1() != null && !isSelf) {
                            setHotAdv(response.getData1());
                        }

                    } else {
                        isErrorData = true;
                        refreshView.setVisibility(View.VISIBLE);
                    }
                }
            }, new MyResponseErrorListener(activity) {
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    isErrorData = true;
                    refreshView.setVisibility(View.VISIBLE);
                }
            }), false);
        }
    }

    /**
     * Self mode: fetches the role's saved map state, for the intent's "role_id" or else the
     * current role, and when lng, lat and ratio are all nonzero animates the camera there after 1
     * s; that move's finish then triggers the first loadData.
     */
    private void loadSelfLocation() {
        ApiParam param = new ApiParam();
        long roleId = activity.getIntent().getLongExtra("role_id", 0);
        if (roleId == 0) {
            param.putParam("rid", BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        } else {
            param.putParam("rid", roleId);
        }
        param.setUrl(Url.MAP_BUBBLE_ME);
        param.setResponseClazz(MapBubbleMeResponse.class);
        executeRequest(new ApiRequest(param, new MyResponseListener<MapBubbleMeResponse>(activity) {
            public void onResponse(MapBubbleMeResponse response) {
                super.onResponse(response);
                if (response.isSuccess() && response.getData() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        final double lng = jsonObject.optDouble("lng");
                        final double lat = jsonObject.optDouble("lat");
                        final float ratio = (float) jsonObject.optDouble("ratio");
                        if (lng != 0 && lat != 0 && ratio != 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(ratio).build());
                                    mBaiduMap.animateMapStatus(update);
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), false);
    }


    /**
     * Shows up to three banners in adv1 to adv3 in list order, each opening its action on click.
     * Slots past the list stay hidden, and all stay hidden while the controls are hidden; banners
     * is kept so initAnimation animates the same count.
     */
    private void setHotAdv(List<MapBanner> datas) {
        adv1.setVisibility(View.GONE);
        adv2.setVisibility(View.GONE);
        adv3.setVisibility(View.GONE);
        banners = datas;
        if (datas != null) {
            if (datas.size() > 0) {
                if (!isHideBtn) {
                    adv1.setVisibility(View.VISIBLE);
                }
                final MapBanner banner = datas.get(0);
                DrawableRequestBuilder<String> drawable = Glide.with(this).load(banner.getLittleImg());
                drawable.centerCrop();
                drawable.placeholder(R.color.transparent);
                drawable.into(adv1);
                adv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (banner.getAction() != null) {
                            ProtocolHandleManager.handleEvent(activity, banner.getAction());
                        }
                    }
                });
            }
            if (datas.size() > 1) {
                if (!isHideBtn) {
                    adv2.setVisibility(View.VISIBLE);
                }
                final MapBanner banner = datas.get(1);
                DrawableRequestBuilder<String> drawable = Glide.with(this).load(banner.getLittleImg());
                drawable.centerCrop();
                drawable.placeholder(R.color.transparent);
                drawable.into(adv2);
                adv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (banner.getAction() != null) {
                            ProtocolHandleManager.handleEvent(activity, banner.getAction());
                        }
                    }
                });
            }
            if (datas.size() > 2) {
                if (!isHideBtn) {
                    adv3.setVisibility(View.VISIBLE);
                }
                final MapBanner banner = datas.get(2);
                DrawableRequestBuilder<String> drawable = Glide.with(this).load(banner.getLittleImg());
                drawable.centerCrop();
                drawable.placeholder(R.color.transparent);
                drawable.into(adv3);
                adv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (banner.getAction() != null) {
                            ProtocolHandleManager.handleEvent(activity, banner.getAction());
                        }
                    }
                });
            }

        }
    }

    /**
     * Recentres on the last accepted location; does nothing until onReceiveLocation has stored
     * one.
     */
    public void onLocation() {
        if (mLocation != null) {
            setLocationForMap(mLocation);
        }
    }


    @Override
    public void onClick(View v) {
        // Button handling: clear the search text, shrink the badge and open the notification
        // center with a sound, recentre, open the right drawer with "1,2" or "3", clear the
        // filter, or reload; other ids go to the superclass.
        switch (v.getId()) {
            case R.id.delEdit:
                searchEt.getText().clear();
                break;
            case R.id.tvNotifyNumber:
                animation(1, 0);
                soundPool.play(soundId, 1, 0.3f, 1, 0, 1);
                break;
            case R.id.switchMap2:
                onLocation();

                break;
            case R.id.switchMap:
                if (activity instanceof IndexActivity) {
                    ((IndexActivity) activity).showRightDrawer("1,2");
                }
                break;
            case R.id.switchMap1:
                if (activity instanceof IndexActivity) {
                    ((IndexActivity) activity).showRightDrawer("3");
                }
                break;
            case R.id.switchMap3:
                // Reloads only when a filter was set; the button hides either way.
                if (filters != null) {
                    filters = null;
                    filterContent = null;
                    loadData();
                }
                switchMap3.setVisibility(View.GONE);
                break;
            case R.id.switchMap4:
                loadData();
                break;
            default:
                super.onClick(v);
                break;
        }
    }


    /**
     * Asks whether to resend this.feed. Confirm with type 1 resends it through SendFeedUtils and
     * any other type deletes the stored feed; cancel always deletes it. Every call in this class
     * passes 1.
     */
    private void showDialog(String title, final int type) {
        final TextDialog pDialog = new TextDialog();
        pDialog.create(activity);
        pDialog.setCanceledOnTouchOutside(true);
        pDialog.setCancelable(true);
        pDialog.setTitle(title);
        pDialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
                if (type == 1) {
                    sendFeedUtils.sendFeed(GlobalMapFragment.this.feed);
                } else {
                    FeedHandler.deleteFeedByFeedId(GlobalMapFragment.this.feed.getFeedId(),
                            BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), 0);
                }
            }
        });
        pDialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedHandler.deleteFeedByFeedId(GlobalMapFragment.this.feed.getFeedId(),
                        BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), 0);
                pDialog.dismiss();
            }
        });
    }


    /**
     * Opens the publish panel when it is closed: hides the controls, clears every marker and drops
     * the centre pin in from half the map height above. onCloseClick undoes these steps.
     */
    public void onPublishMapClick() {
        if (!mapPubView.isShow()) {
            initAnimation();
            if (mapPubView.isShow()) {
                mapPubView.dismiss();
            } else {
                mapPubView.show();
                if (drawableMarker != null) {
                    drawableMarker.clear();
                }
                this.mBaiduMap.clear();
                TranslateAnimation animation = new TranslateAnimation(0, 0, -(mapView.getHeight() / 2f), 0);
                animation.setDuration(300);
                locationShow.startAnimation(animation);
                locationShow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置地图样式，此接口在地图创建之前调用
     */
    public void setMapCustomFile() {
        // Copies assets/custom_config.txt into the app files directory when no copy exists there
        // yet, then points the map style at that copy; an existing copy is left as it is. IO
        // errors are only printed, and a failed read leaves the style path unset.
        TextureMapView.setMapCustomEnable(true);
        FileOutputStream out = null;
        InputStream inputStream = null;
        try {
            inputStream = activity.getAssets().open("custom_config.txt");
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            String dir = activity.getFilesDir().getAbsolutePath();
            File file = new File(dir + "/custom_config.txt");
            if (!file.exists()) {
                file.createNewFile();
                out = new FileOutputStream(file);
                out.write(b);
            }
            TextureMapView.setCustomMapStylePath(dir + "/custom_config.txt");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移动地图到所选搜索建议的位置
     */
    public void searchButtonProcess(SuggestionResult.SuggestionInfo info) {
        if (info != null) {
            moveMapLocation(info.pt);
        }
    }

    /**
     * Resumes the map, marquee and location updates only when the fragment is not hidden;
     * onHiddenChanged covers the hidden case.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume");
        isPause = false;
        if (!isHidden()) {
            mapView.onResume();
            if (isExistMarquee && marqueeView != null) {
                marqueeView.reStartScroll();
            }
            if (locationClient != null) {
                locationClient.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause " + activity.getActivityClass() + "  1111");
        // Repeated onPause calls stop things once; onResume resets isPause.
        if (!isPause && !isHidden()) {
            isPause = true;
            mapView.onPause();
            if (!isHidden()) {
                if (isExistMarquee && marqueeView != null) {
                    marqueeView.stopScroll();
                }
                if (locationClient != null) {
                    locationClient.stop();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Listeners, receivers, the map view and the searches are released before super.onDestroy. soundPool and
     * localBroadcastManager exist only outside self mode, hence the null checks.
     */
    @Override
    public void onDestroy() {
        NotifyCenterHandler.getInstance().removeListener(this);
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(updateLocalFeedReceiver);
        }
        // A cancelled AsyncTask does not run onPostExecute, so no resend dialog appears after the
        // fragment is destroyed.
        if (feedTask != null) {
            feedTask.cancel(true);
        }

        if (soundPool != null) {
            soundPool.stop(soundId);
            soundPool.release();
        }

        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        if (bulletData != null) {
            bulletData.clear();
            bulletData = null;
        }
        super.onDestroy();
    }

    /**
     * Accepts only locations with an address and a radius, each stored for the recentre button. In
     * normal mode the first one recentres the map, and again after 1 s if no map move has finished
     * by then, which leaves currentTempLocation null.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (mapView == null) {
            return;
        }
        if (location != null && location.hasAddr() && location.hasRadius()) {
            LogUtils.e(TAG, "onReceiveLocation");
            mLocation = location;
            if (isReceivedLocation) {
                isReceivedLocation = false;
                if (!isSelf) {
                    setLocationForMap(mLocation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentTempLocation == null) {
                                setLocationForMap(mLocation);
                            }
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Animates the camera to the location and draws the my-location dot with its accuracy radius
     * and a fixed direction of 100.
     */
    private void setLocationForMap(BDLocation location) {
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                location.getLongitude()));
        mBaiduMap.animateMapStatus(u);
        MyLocationData data = new MyLocationData.Builder().accuracy(location.getRadius())
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(data);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        LogUtils.e(TAG, "onGetGeoCodeResult:" + result.getAddress());
    }

    /**
     * result.getAddressDetail().province,  //省名
     * result.getAddressDetail().city,     //城市名
     * result.getAddressDetail().district,   //区县名
     * result.getAddressDetail().street,    // 街道
     * result.getAddressDetail().streetNumber,  // 街道号码
     * result.getAddressDetail().adcode,    // 地址编码
     *
     * @param result
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Shows the new centre's address without the province name, so "ProvinceCityStreet 1" with
        // province "Province" becomes "CityStreet 1"; no result or an empty address falls back to
        // the coordinates. The text is also kept in currentTempAddress for publishing.
        if (result == null || TextUtils.isEmpty(result.getAddress())) {
            setAddressTvContent();
            return;
        }
        currentTempAddress = result.getAddress();
        if (currentTempAddress.contains(result.getAddressDetail().province)) {
            currentTempAddress = currentTempAddress.replace(result.getAddressDetail().province, "");
        }
        LogUtils.e(TAG, "currentTempAddress:" + currentTempAddress);
        addressTv.setText(currentTempAddress);
    }

    /**
     * 移动地图到相对应的经纬度
     * 状态更新：地图的状态更新接口包括：
     * 设置地图新状态：setMapStatus(MapStatusUpdate update)
     * 以动画方式更新地图状态：animateMapStatus(MapStatusUpdate update)
     * 以动画方式更新地图状态，并设置动画时间：animateMapStatus(MapStatusUpdate update, int durationMs)
     *
     * @param latLng
     */
    private void moveMapLocation(LatLng latLng) {
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * 搜索建议的返回结果，得到SuggestionInfo实例
     *
     * @param result 包含详细的地址信息
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        // A result that arrives after the box was emptied only updates the adapter and keeps the
        // list hidden.
        if (result == null || result.getAllSuggestions() == null || TextUtils.isEmpty(searchEt.getText().toString())) {
            adapter.setInfos(result == null ? null : result.getAllSuggestions());
            searchList.setVisibility(View.GONE);
            return;
        }
        adapter.setInfos(result.getAllSuggestions());
        searchList.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding pauses the map, marquee and location updates, and shows the controls again if they
     * were hidden so the host app bar and tab bar come back. Showing resumes them and reloads the
     * marquee when it ran empty.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.e(TAG, "onHiddenChanged-" + hidden);
        if (hidden) {
            if (mapView != null) {
                mapView.onPause();
            }
            if (isExistMarquee && marqueeView != null) {
                marqueeView.stopScroll();
            }
            if (locationClient != null) {
                locationClient.stop();
            }
            if (isHideBtn) {
                initAnimation();
            }
        } else {
            if (mapView != null) {
                mapView.onResume();
            }
            if (isExistMarquee && marqueeView != null) {
                marqueeView.reStartScroll();
                if (marqueeView.getChildView() == 0) {
                    loadMarqueeViewData();
                }
            }
            if (locationClient != null) {
                locationClient.start();
            }
        }
    }

    /**
     * Makes the host app bar transparent outside self mode; the activity is cast to
     * AppBarActivity.
     */
    public void setNavigationBarBackground() {
        if (activity != null && !isSelf) {
            ((AppBarActivity) activity).setAppBarBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Handles OK results for the request codes started here: 1000 (images) and 1001 (video) go to
     * FeedPublishActivity with the converted centre and return as 1002; 1002 stores and draws the
     * pending feed; 1003 and 1004 draw a marker for the new recording or live item; 136 reloads
     * after 800 ms. Other codes and non-OK results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    final String[] selectedImages = data
                            .getStringArrayExtra("extra_multiple_images_path");
                    if (currentTempLocation == null) {
                        BaseUtils.showToast(activity, "正在定位中");
                    } else {
                        Intent intent = new Intent(activity, FeedPublishActivity.class);
                        LatLng latLng = PositionUtil.bd09_To_Gcj02(currentTempLocation.latitude, currentTempLocation.longitude);
                        intent.putExtra("lat", latLng.latitude);
                        intent.putExtra("lng", latLng.longitude);
                        intent.putExtra("address", currentTempAddress);
                        intent.putExtra("paths", selectedImages);
                        intent.putExtra("from", "from_photo_choose");
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 1002);
                    }
                    break;
                case 1001:
                    String path = data.getStringExtra("extra_video_path");
                    int currentDuration = data.getIntExtra("extra_video_time", 0);

                    // The 640 by 480 video thumbnail is saved under the current time and then
                    // recycled, since only its file path is passed on.
                    Bitmap bitmap = VideoThumbBitmapUtils.getVideoThumbnail(path, 640, 480, MediaStore.Video.Thumbnails.MINI_KIND);
                    String imgPath = ImageBmUtils.saveBitmap("" + CommonDateUtils.getCurrentTime(), bitmap);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (currentTempLocation == null) {
                        BaseUtils.showToast(activity, "正在定位中");
                    } else {
                        Intent intent = new Intent(activity, FeedPublishActivity.class);
                        intent.putExtra("url", path);
                        intent.putExtra("imageUrl", imgPath);
                        intent.putExtra("duration", currentDuration);
                        intent.putExtra("from", "from_video_choose");
                        LatLng latLng = PositionUtil.bd09_To_Gcj02(currentTempLocation.latitude, currentTempLocation.longitude);
                        intent.putExtra("lat", latLng.latitude);
                        intent.putExtra("lng", latLng.longitude);
                        intent.putExtra("address", currentTempAddress);
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 1002);
                    }
                    break;
                case 1002: //动态发送成功，返回待发状态
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("feed_string")) {
                        feed = MyGsonUtils.gson.fromJson(data.getStringExtra("feed_string"), MyFeed.class);
                        addLocalFeed(feed);
                    }
                    break;
                case 1003: //录制视频成功
                    if (data != null) {
                        Bubble b = new Bubble();
                        String imageUrl = data.getStringExtra("url");
                        String did = data.getStringExtra("room_number");
                        double lat = data.getDoubleExtra("lat", 0.0);
                        double lng = data.getDoubleExtra("lng", 0.0);
                        GeoPoint geoPoint = new GeoPoint();
                        geoPoint.setLat(lat);
                        geoPoint.setLon(lng);
                        b.setLocation(geoPoint);
                        b.setImg(imageUrl);
                        b.setDid(did);
                        OperateMapAction a = new OperateMapAction();
                        a.setAid(100);
                        b.setAction(a);
                        b.setDtype(2);
                        // The current time is the marker key, so each result adds a new marker;
                        // its position goes through the same converter as server bubbles.
                        b.setStringID(String.valueOf(System.currentTimeMillis()));
                        addOverlay(b);
                    }
                    break;

                case 1004: //创建在线小视频

                    if (data != null) {
                        Bubble b = new Bubble();
                        String imageUrl = data.getStringExtra("imageUrl");
                        String did = String.valueOf(data.getLongExtra("id", 0));
                        double lat = data.getDoubleExtra("lat", 0.0);
                        double lng = data.getDoubleExtra("lng", 0.0);

                        GeoPoint geoPoint = new GeoPoint();
                        geoPoint.setLat(lat);
                        geoPoint.setLon(lng);
                        b.setLocation(geoPoint);
                        b.setImg(imageUrl);
                        b.setDid(did);
                        OperateMapAction a = new OperateMapAction();
                        a.setAid(100);
                        b.setAction(a);
                        b.setDtype(12);
                        b.setStringID(String.valueOf(System.currentTimeMillis()));
                        addOverlay(b);
                    }
                    break;
                case 136:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 800);
                    break;
            }
        }
    }

    /**
     * In the background, fetches the current role's failed feed, or nothing without a current
     * role. A feed marked as failed is drawn on the map and the resend dialog is shown; it is also
     * kept in feed for the dialog and the receiver.
     */
    private void loadLocalFailureFeed() {
        if (isSelf) {
            return;
        }
        feedTask = new AsyncTask<Object, Object, MyFeed>() {
            @Override
            protected MyFeed doInBackground(Object... objects) {
                if (BaseApplication.getCurrentUserRole(activity.getBindIid()) == null) {
                    return null;
                }
                return FeedHandler.getFailureFeedListByRoleId(
                        BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), 0);
            }

            @Override
            protected void onPostExecute(MyFeed myFeed) {
                if (myFeed != null) {
                    feed = myFeed;
                    if (feed.isSendingFailure()) {
                        transformFeeds(myFeed);
                        showDialog("发布动态失败，是否重新？", 1);
                    }
                }
            }
        };
        BaseUtils.executeAsyncTask(feedTask);
    }

    /**
     * Receives the send result for the current feed; with no feed in hand the result is another
     * map's. On success the feed gets its server id and
     * its marker is redrawn in place, because the marker key is the feed time. On failure the
     * resend prompt is shown.
     */
    class UpdateFeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && feed != null && intent.getExtras().containsKey("is_success")) {
                if (intent.getExtras().getBoolean("is_success")) {  //说明发布成功
                    long newId = intent.getLongExtra("new_id", 0); //获取最新的id
                    feed.setFeedId(newId);
                    feed.setLocalFeed(false);
                    transformFeeds(feed); //添加到本地待发表动态
                    feed = null;
                } else {
                    feed.setSendingFailure(true);
                    showDialog("发布动态失败，是否重新？", 1);
                }
            }
        }
    }


    /**
     * Marks the feed local so its bubble gets did -1, draws it and saves it under the current
     * role.
     */
    public void addLocalFeed(MyFeed feed) {
        feed.setLocalFeed(true);
        transformFeeds(feed);  //添加到本地待发表动态
        FeedHandler.saveFeed(feed, BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), 0);
    }


    /**
     * 转化本地Fees对象为bubble数据
     *
     * @param feed
     */
    private void transformFeeds(MyFeed feed) {
        // Converts a feed to a marker; without a parsable location nothing is drawn. The key is
        // the feed time, so a later call for the same feed updates its marker. Text and image
        // feeds get dtype 1, image feeds also their first image, and video feeds dtype 10 with the
        // cover; other types keep the Bubble default. The parsed content is also stored back on
        // the feed.
        Location location = null;
        if (!TextUtils.isEmpty(feed.getLocation())) {
            location = MyGsonUtils.gson.fromJson(feed.getLocation(), Location.class);
        }
        if (location == null) {
            return;
        }
        Bubble bubble = new Bubble();
        GeoPoint geoPoint = new GeoPoint();
        geoPoint.setLat(location.latitude);
        geoPoint.setLon(location.longitude);

        OperateMapAction action = new OperateMapAction();
        action.setAid(100);
        bubble.setAction(action);
        bubble.setLocation(geoPoint);
        if (feed.isLocalFeed()) {   //本地添加的动态为未失败
            bubble.setDid(String.valueOf(-1));
        } else {
            bubble.setDid(String.valueOf(feed.getFeedId()));
        }
        bubble.setStringID(String.valueOf(feed.getFeedTime()));
        switch (feed.getFeedType()) {
            case 1:
                FeedContentText text = MyGsonUtils.fromJson(feed.getFeedContent(), FeedContentText.class);
                feed.setFeedContentText(text);
                bubble.setDtype(1);
                break;
            case 2:
                FeedContentImage image = MyGsonUtils.fromJson(feed.getFeedContent(), FeedContentImage.class);
                feed.setFeedContentImage(image);
                bubble.setDtype(1);
                if (image.getImages() != null && image.getImages().length > 0) {
                    bubble.setImg(image.getImages()[0]);
                }
                break;

            case 3:
                FeedContentVideo video = MyGsonUtils.fromJson(feed.getFeedContent(), FeedContentVideo.class);
                feed.setFeedContentVideo(video);
                bubble.setDtype(10);
                bubble.setImg(video.getVideoImage());
                break;
        }
        addOverlay(bubble);
    }


    /**
     * Holds the marker layout's views on the inflated view's tag so the cached view passed by
     * updateOverlay can be refilled without lookups.
     */
    private static class ViewHolder {
        public ImageView iv;
        public TextView unreadTv;
        public ImageView changeDotIv;
        public View bg;
    }

    /**
     * Zoom bands. createZoom picks the band and writes the level into that constant, so the value
     * is shared by every holder of it: 16 gives GATHER with currentLevel 16, 9.5 gives DISTRIBUTE,
     * and 19 or more gives POINT.
     */
    private enum MapZoom {
        DISTRIBUTE(3, 9, 1), GATHER(10, 18, 2), POINT(19, 21, 3);
        private int start, end;
        private float currentLevel;
        private int type;

        MapZoom(int start, int end, int type) {
            this.start = start;
            this.end = end;
            this.type = type;
        }

        public static MapZoom createZoom(float currentLevel) {
            if (currentLevel < 10) {
                DISTRIBUTE.currentLevel = currentLevel;
                return DISTRIBUTE;
            } else if (currentLevel >= 10 && currentLevel < 19) {
                GATHER.currentLevel = currentLevel;
                return GATHER;
            } else {
                POINT.currentLevel = currentLevel;
                return POINT;
            }
        }
    }

    /**
     * Backs the suggestion list; a null list counts as empty.
     */
    private class SearchResultAdapter extends BaseAdapter {
        private List<SuggestionResult.SuggestionInfo> infos;

        public void setInfos(List<SuggestionResult.SuggestionInfo> infos) {
            this.infos = infos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (infos != null) {
                return infos.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused through convertView; each shows the suggestion key and its city and
         * district.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.item_search_poi, null, false);
            } else {
                view = convertView;
            }
            TextView tv = view.findViewById(R.id.searchTitleTv);
            TextView address = view.findViewById(R.id.search_address);
            SuggestionResult.SuggestionInfo info = infos.get(position);
            tv.setText(info.key);
            address.setText(info.city + "  " + info.district);
            return view;
        }
    }

    /**
     * Drags the unread badge. Each move shifts it by the raw-pointer delta, kept vertically
     * between the search box top and the bottom of switchMap2 and horizontally inside the root
     * width. On release it snaps within 200 ms to the left or right edge, whichever half the
     * finger is in. A movement over 2 dp returns true so the click that opens the notification
     * center does not fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                actionDownX = event.getRawX();
                actionDownY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = lastX - event.getRawX();
                float deltaY = lastY - event.getRawY();
                float newY = tvNotifyNumber.getY() - deltaY;
                float newX = tvNotifyNumber.getX() - deltaX;
                if (newY < searchEt.getTop()) {
                    newY = searchEt.getTop();
                } else if (newY > rootView.findViewById(R.id.switchMap2).getBottom() - tvNotifyNumber.getHeight()) {
                    newY = rootView.findViewById(R.id.switchMap2).getBottom() - tvNotifyNumber.getHeight();
                }
                if (newX < 0) {
                    newX = 0;
                } else if (newX > containerWidth - tvNotifyNumber.getWidth()) {
                    newX = containerWidth - tvNotifyNumber.getWidth();
                }
                ObjectAnimator moveY = ObjectAnimator.ofFloat(tvNotifyNumber, "y", tvNotifyNumber.getY(), newY);
                ObjectAnimator moveX = ObjectAnimator.ofFloat(tvNotifyNumber, "x", tvNotifyNumber.getX(), newX);
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(moveX, moveY);
                animSet.setDuration(0);
                animSet.start();
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                float finalX = 0;
                // With a 1080-pixel root, releasing at x 700 snaps to 1080 minus the badge width,
                // and releasing at x 400 snaps to 0.
                if (event.getRawX() > containerWidth / 2) {
                    finalX = containerWidth - tvNotifyNumber.getWidth();
                } else {
                    finalX = 0;
                }
                moveY = ObjectAnimator.ofFloat(tvNotifyNumber, "y", tvNotifyNumber.getY(), tvNotifyNumber.getY());
                moveX = ObjectAnimator.ofFloat(tvNotifyNumber, "x", tvNotifyNumber.getX(), finalX);
                animSet = new AnimatorSet();
                animSet.playTogether(moveX, moveY);
                animSet.setDuration(200);
                animSet.start();
                lastX = event.getRawX();
                lastY = event.getRawY();
                // 移动超过 2dp 视为拖动，不触发点击
                if (Math.sqrt(Math.pow(Math.abs(lastX - actionDownX), 2) + Math.pow(Math.abs(lastY - actionDownY), 2)) > DeviceUtils.dip2px(2)) {
                    return true;
                }

                break;
        }

        return false;
    }
}
