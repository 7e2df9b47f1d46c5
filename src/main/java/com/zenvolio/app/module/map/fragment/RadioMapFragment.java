/*
 * Shows a map of location bubbles around the current map center and lets the user publish posts at
 * that center. Each time a pan or zoom settles, onMapStatusChangeFinish reverse-geocodes the
 * center. When this is the first settle, the zoom changed, or the center moved more than half the
 * view, loadData requests bubbles near the center. handlerPoint then turns them into markers keyed
 * by bubble ID and uses a round counter to tell which markers are stale. Publishing opens image,
 * video, recording or live screens, and their results come back through onActivityResult as local
 * markers and database rows. With the isSelf argument the fragment instead shows one role's
 * bubbles, skips search, notifications and publishing, and jumps to a center given by the server.
 */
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
import android.widget.Button;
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
import com.zenvolio.app.module.ai.activity.TrackListActivity;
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

/**
 * Acts as its own listener for several sources. initSearchPoi registers it for suggestion search,
 * initBaiduMap for reverse geocoding and location fixes, initCloud for drags of the notification
 * cloud, and onCreate for notification-center updates.
 */
public class RadioMapFragment extends SuperFragment implements OnGetSuggestionResultListener,
        OnGetGeoCoderResultListener, BDLocationListener, View.OnTouchListener,
        NotifyCenterHandler.ReceiveNotifyListener {

    private static final String TAG = RadioMapFragment.class.getSimpleName();

    private static int steps[] = {5, 10, 20, 50, 100, 200, 500,
            1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000,
            1000000, 2000000};

    /**
     * Sorts a map zoom level into three ranges: below 10, from 10 up to but not including 19, and
     * 19 and above. createZoom writes the exact level onto the constant it returns, so that level
     * is shared by every holder of the constant and is overwritten by the next call. The
     * map-status listener compares this stored level with the new zoom, which detects any zoom
     * change, even one inside the same range.
     */
    private enum MapZoom {
        DISTRIBUTE(3, 9, 1),
        GATHER(10, 18, 2),
        POINT(19, 21, 3);

        private int start;
        private int end;
        private int type;
        private float currentLevel;

        MapZoom(int start, int end, int type) {
            this.start = start;
            this.end = end;
            this.type = type;
        }

        /**
         * Examples: 9.9 gives DISTRIBUTE, 10 and 18.9 give GATHER, and 19 or 21 give POINT. Only
         * the two thresholds are checked, so a level above 21 still gives POINT and one below 3
         * still gives DISTRIBUTE.
         */
        public static MapZoom createZoom(float currentLevel) {
            if (currentLevel < 10) {
                DISTRIBUTE.currentLevel = currentLevel;
                return DISTRIBUTE;
            } else if ((currentLevel >= 10) && (currentLevel < 19)) {
                GATHER.currentLevel = currentLevel;
                return GATHER;
            }
            POINT.currentLevel = currentLevel;
            return POINT;
        }
    }

    private float img_size = 46;
    private final int img_sizeInt = 46;
    private final float zoomLevel = 16;

    private TextureMapView mapView;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    private GeoCoder geoCoder;
    /**
     * True until the first usable location fix arrives. onReceiveLocation clears it, so only that
     * first fix recenters the map on its own.
     */
    private boolean isReceivedLocation = true;
    private LocationClient locationClient;
    /**
     * Latest accepted location fix. onLocation recenters on it and does nothing while it is still
     * null.
     */
    private BDLocation mLocation;
    private MapZoom currentZoom;
    /**
     * currentTempLocation is the center of the last settled map status, and it is the place any
     * new post is attached to. currentLocation is the center at the last data load, the baseline
     * that calculateMapChange measures panning against.
     */
    private LatLng currentTempLocation, currentLocation;
    /**
     * Address shown for currentTempLocation, taken from reverse geocoding or, when that gives
     * nothing, from the formatted coordinates. It is passed to the publish screens.
     */
    private String currentTempAddress;
    /**
     * pt is the top-left point of the map view, which loadData uses to size the search radius.
     * currentPt is where currentLocation was on screen at the last load.
     */
    private Point pt = new Point(0, 0), currentPt;
    private SuggestionSearch mSuggestionSearch = null;
    private ListView searchList;
    private EditText searchEt;
    private GlobalMapPublishView mapPubView;

    /**
     * Sent as the type parameter of every map search and passed to the region dialog opened from a
     * marker.
     */
    private int dType = 0;

    private Button btnPublish, btnSearch;

    /**
     * Background lookup of a failed local feed; onDestroy cancels it.
     */
    private AsyncTask feedTask;

    /**
     * The single pending local feed. It is set after publishing (request 1002) or when a failed
     * send is found at start, and UpdateFeedReceiver clears it after a successful send. The retry
     * and delete dialog buttons act on whatever it holds when clicked.
     */
    private MyFeed feed;

    /**
     * JSON filter sent with every map search and with the region dialog. In self mode onCreate
     * builds it as {"types":[type]} or {"rids":[roleId]}; the close-filter button clears it.
     */
    private String filterContent;

    /**
     * Read only by the close-filter button, which reloads data only when this is non-null.
     */
    private MapRecomd filters;

    private View llBottomToolBar;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Read from the isSelf argument in onCreate. It selects the single-role view, which skips
     * search, the notification cloud, the marquee, the feed receivers and the starting zoom.
     */
    private boolean isSelf;

    private UpdateFeedReceiver updateLocalFeedReceiver;

    private List<LatLng> data = new ArrayList<>();

    private ImageView refreshView;

    /**
     * Handles the publish panel's buttons. Each action goes ahead only when a settled map center
     * exists and GuestUtils.checkLogin returns false; in every other case the same toast is shown.
     * Results come back to onActivityResult under request codes 1000 to 1004.
     */
    private GlobalMapPublishView.ItemClick itemClick = new GlobalMapPublishView.ItemClick() {
        @Override
        public void onTextClick() {
            if (currentTempLocation != null && !GuestUtils.checkLogin(activity)) {
                BaseUtils.selectMultiImage(RadioMapFragment.this, 9, 1000);
            } else {
                BaseUtils.showToast(activity, "正在定位中");
            }
        }

        @Override
        public void onImageClick() {
            if (currentTempLocation != null && !GuestUtils.checkLogin(activity)) {
                BaseUtils.aliyunSortVideo(activity, RadioMapFragment.this, 1001);
            } else {
                BaseUtils.showToast(activity, "正在定位中");
            }
        }

        @Override
        public void onVideoClick() {
            if (currentTempLocation != null && !GuestUtils.checkLogin(activity)) {
                Intent intent = new Intent(activity, AliLiveRecorderActivity.class);
                // The map works in BD09 coordinates. The recorder and live screens receive the
                // center converted to GCJ-02, the same system loadData sends to the server.
                LatLng g = PositionUtil.bd09_To_Gcj02(currentTempLocation.latitude, currentTempLocation.longitude);
                intent.putExtra("lat", g.latitude);
                intent.putExtra("lng", g.longitude);
                intent.putExtra("address", currentTempAddress);
                startActivityForResult(intent, 1003);
            } else {
                BaseUtils.showToast(activity, "正在定位中");
            }
        }

        @Override
        public void onLiveVideoClick() {
            if (currentTempLocation != null && !GuestUtils.checkLogin(activity)) {
                LatLng g = PositionUtil.bd09_To_Gcj02(currentTempLocation.latitude, currentTempLocation.longitude);
                Intent intent = LiveCreateActivity.newIntent(activity, 2, currentTempAddress, g.latitude, g.longitude);
                startActivityForResult(intent, 1004);
            } else {
                BaseUtils.showToast(activity, "正在定位中");
            }
        }

        // Hides the center pin and calls initAnimation again, undoing the chrome toggle made when
        // the panel opened. It then reloads the markers that onPublishMapClick cleared.
        @Override
        public void onCloseClick() {
            locationShow.setVisibility(View.GONE);
            initAnimation();
            loadData();
        }

        // The bottom toolbar stays hidden while the publish panel is showing and returns when the
        // panel is dismissed.
        @Override
        public void onShow() {
            llBottomToolBar.setVisibility(View.GONE);
        }

        @Override
        public void onDismiss() {
            llBottomToolBar.setVisibility(View.VISIBLE);
        }
    };
    private ImageView delEdit;
    private SearchResultAdapter adapter;
    /**
     * Sound played when the notification cloud is tapped. It is loaded in onCreate for the
     * non-self map only and released in onDestroy.
     */
    private SoundPool soundPool;
    private int soundId;

    private MarqueeView marqueeView;

    private List<MapBanner> banners;

    private ImageView adv1;
    private ImageView adv2;
    private ImageView adv3;
    private View locationShow;
    private ImageView switchMap3;
    /**
     * True while initAnimation has hidden the map chrome. setHotAdv keeps the ads hidden while it
     * is set, and onHiddenChanged uses it to restore the chrome when the fragment is hidden.
     */
    private boolean isHideBtn;
    /**
     * Draggable cloud that shows the unread notification count, drawn by the CloudDrawable in
     * drawable.
     */
    private ImageView tvNotifyNumber;
    private long unReadCount;

    /**
     * Set when the last map search failed. It decides whether initAnimation animates the refresh
     * button.
     */
    private boolean isErrorData;
    private View searchRl;
    private TextView addressTv;
    /**
     * Stops onPause from pausing the map view twice in a row; onResume clears it.
     */
    private boolean isPause;

    private CloudDrawable drawable;
    /**
     * Size of the root view, refreshed on each layout of the cloud. onTouch clamps the cloud and
     * snaps it to a side within this width.
     */
    private int containerHeight, containerWidth;

    private View topCovering;
    /**
     * Set once marquee items have been received. Only then do the lifecycle callbacks stop and
     * restart its scrolling.
     */
    private boolean isExistMarquee;
    /**
     * Marquee items already added, used to skip repeats when more are loaded.
     */
    private List<MapRecomd> bulletData;

    /**
     * Markers on the map, keyed by bubble string ID. Each marker's title holds the number of the
     * load round that last created or updated it.
     */
    private Map<String, Marker> drawableMarker;
    /**
     * Round counter, increased by one on each handlerPoint call.
     */
    private int index;
    /**
     * Handler bound to the thread that creates the fragment. Runnables posted to it run on that
     * thread without going through handleMessage. handleMessage only adds the heat map, and only
     * when a message is sent while heatmap is set.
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
     * handlerPoint removes this and sets it to null at the start of every round.
     */
    private HeatMap heatmap;

    /**
     * Drags the notification cloud with the finger and snaps it to the nearer side on release.
     * Positions come from raw screen coordinates, so the drag delta stays correct while the view
     * itself moves under the finger.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down point and the last point both start here. The down point is kept so
                // that release can tell a drag from a tap.
                actionDownX = lastX = event.getRawX();
                actionDownY = lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is last minus current, so subtracting it moves the view with the
                // finger. For example, a finger moving 30 px to the right gives dx = -30, and x
                // grows by 30.
                float dx = lastX - event.getRawX();
                float dy = lastY - event.getRawY();
                float y = tvNotifyNumber.getY() - dy;
                float x = tvNotifyNumber.getX() - dx;


                // Clamps the cloud vertically between the top of the search box and the bottom of
                // the locate button. The cloud's own height is subtracted so the cloud never
                // extends below that button.
                if (y < searchEt.getTop()) y = searchEt.getTop();
                else if (y > rootView.findViewById(R.id.switchMap2).getBottom() - tvNotifyNumber.getHeight())
                    y = rootView.findViewById(R.id.switchMap2).getBottom() - tvNotifyNumber.getHeight();

                // Clamps x to the range 0 to containerWidth minus the cloud width. For a 1080 px
                // root and a 120 px cloud, x stays between 0 and 960.
                x = x < 0 ? 0 : x > containerWidth - tvNotifyNumber.getWidth() ? containerWidth - tvNotifyNumber.getWidth() : x;

                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(tvNotifyNumber, "y", tvNotifyNumber.getY(), y);
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(tvNotifyNumber, "x", tvNotifyNumber.getX(), x);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(objectAnimator2, objectAnimator1);//两个
                // A zero-duration animator moves the view at once on each move event.
                animatorSet.setDuration(0);
                animatorSet.start();

                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Snaps to the side on which the finger was released. With containerWidth 1080 and
                // a 120 px cloud, a release at raw x 700 (more than 540) lands at x 960, and one
                // at 300 lands at 0. y is animated to its own value, so only x changes.
                float x1 = event.getRawX() > containerWidth / 2 ? containerWidth - tvNotifyNumber.getWidth() : 0;
                objectAnimator1 = ObjectAnimator.ofFloat(tvNotifyNumber, "y", tvNotifyNumber.getY(), tvNotifyNumber.getY());
                objectAnimator2 = ObjectAnimator.ofFloat(tvNotifyNumber, "x", tvNotifyNumber.getX(), x1);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(objectAnimator2, objectAnimator1);//两个
                animatorSet.setDuration(200);
                animatorSet.start();

                lastX = event.getRawX();
                lastY = event.getRawY();
                // When the finger moved more than 2 dp from the down point, returning true
                // consumes the release, so the view's click listener does not fire after a drag. A
                // shorter movement returns false and counts as a tap.
                if (Math.sqrt(Math.pow(Math.abs(lastX - actionDownX), 2) + Math.pow(Math.abs(lastY - actionDownY), 2)) > DeviceUtils.dip2px(2)) {
                    return true;
                }
                break;
        }

        return false;
    }

    private float actionDownX;
    private float actionDownY;
    private float lastX;
    private float lastY;

    /**
     * Ignores null notifications and notifications for other roles. For the current role, it
     * re-reads the unread count on h's thread instead of the calling thread.
     */
    @Override
    public void onNotify(DbNotifyBean notifyBean, long roleId) {

        if (notifyBean == null || roleId != BaseApplication.getCurrentUserRole(activity.getBindIid()).getId()) {
            return;
        }

        h.post(new Runnable() {
            @Override
            public void run() {
                showUnReadMsgCount();
            }
        });
    }

    /**
     * Receives the outcome of sending the pending local feed; with none pending it is another map's.
     * On success the marker is rebuilt
     * with the server ID. Because the feed time stays the marker key, the existing marker is
     * updated instead of duplicated.
     */
    class UpdateFeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without is_success is ignored.
            if (intent == null || feed == null || !intent.getExtras().containsKey("is_success"))
                return;
            if (intent.getExtras().getBoolean("is_success")) {
                // On success the feed becomes a server feed with the returned id (0 if the extra
                // is missing) and is redrawn under the same key. Clearing feed afterwards keeps
                // later broadcasts from touching it.
                long id = intent.getLongExtra("new_id", 0);
                feed.setFeedId(id);
                feed.setLocalFeed(false);
                transformFeeds(feed);
                feed = null;
            } else {
                // On failure the feed stays pending, flagged as failed, and the dialog offers a
                // resend (type 1).
                feed.setSendingFailure(true);
                showDialog("发布动态失败，是否重新？", 1);
            }
        }
    }

    /**
     * Sets the map style before any map view is inflated. The normal map then registers the
     * send-result receiver, looks for a failed local feed, subscribes to notifications and loads
     * the tap sound. The self map only builds its search filter from the host intent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMapCustomFile();//设置地图样式文件
        if (getArguments() != null) {
            this.isSelf = getArguments().getBoolean("isSelf");
        }

        if (!isSelf) {

            sendFeedUtils = new SendFeedUtils(activity);
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            updateLocalFeedReceiver = new UpdateFeedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE_LOCAL_FEED");
            localBroadcastManager.registerReceiver(updateLocalFeedReceiver, intentFilter);
            loadLocalFailureFeed();

            NotifyCenterHandler.getInstance().setListener(this);
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(activity, R.raw.water, 1);
        } else {
            // A non-zero type extra filters by that type. Otherwise the filter is a single role
            // id: the intent's role_id, or the current user's role when that is 0. For example,
            // type 3 gives {"types":[3]}, and type 0 with role_id 42 gives {"rids":[42]}.
            int type = activity.getIntent().getIntExtra("type", 0);
            HashMap<String, Object> filter = new HashMap<String, Object>();
            if (type != 0) {
                List<Integer> tList = new ArrayList<Integer>();
                tList.add(type);
                filter.put("types", tList);
            } else {
                List<Long> rList = new ArrayList<Long>();
                long roleId = activity.getIntent().getLongExtra("role_id", 0);
                rList.add(roleId == 0 ? BaseApplication.getCurrentUserRole(activity.getBindIid()).getId() : roleId);
                filter.put("rids", rList);
            }
            JSONObject jsonObject = new JSONObject(filter);
            filterContent = jsonObject.toString();
        }
    }

    /**
     * Inflates the layout and wires the widgets in a fixed order. The map view must exist before
     * initBaiduMap, drawable must exist before initCloud puts it into the cloud view, and
     * initBaiduMap creates the circle-crop transformation that marker images use.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_radio_map, container, false);
        setNavigationBarBackground();
        mapView = rootView.findViewById(R.id.mapView);
        searchList = rootView.findViewById(R.id.searchList);
        searchEt = rootView.findViewById(R.id.searchEt);
        llBottomToolBar = rootView.findViewById(R.id.llBottomToolBar);
        btnPublish = rootView.findViewById(R.id.btnPublish);
        btnPublish.setOnClickListener(this);
        btnSearch = rootView.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        // Touching the suggestion list hides the keyboard but returns false, so scrolling and item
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Choosing a suggestion pans the map to it. Clearing the box afterwards triggers
                // afterTextChanged, which empties and hides the list.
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isSelf) {
            // 沉浸式状态栏下为顶部控件留出状态栏高度
            int statusBarHeight = BaseUtils.getStatusBarHeight(activity);
            // Pushes the top icon row down by the status bar height and sizes the top covering to
            // exactly that height. The covering is filled blue when the host does not recolor the
            // status bar itself.
            View iconRl = rootView.findViewById(R.id.iconRl);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconRl.getLayoutParams();
            lp.topMargin += statusBarHeight;
            iconRl.setLayoutParams(lp);
            topCovering = rootView.findViewById(R.id.topCovering);
            RelativeLayout.LayoutParams coveringLp = (RelativeLayout.LayoutParams) topCovering.getLayoutParams();
            coveringLp.height = statusBarHeight;
            if (!activity.isChangeStatusBar()) {
                topCovering.setBackgroundColor(activity.getResources().getColor(R.color.blue));
            }
            topCovering.setLayoutParams(coveringLp);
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

        // This bind id gets its own navigation-bar background on the search row.
        if (activity.getBindIid() == 1000L) {

            searchRl.setBackgroundResource(R.drawable.hxy_navigation_bar_bg);
        }
        if (isSelf) {
            searchRl.setVisibility(View.GONE);
        }
        drawable = new CloudDrawable();

        initAdv();

        initBaiduMap();

        initSearchPoi();

        initCloud();
        loadMarqueeViewData();
        // Self mode hides all controls and asks the server where to center the map.
        if (isSelf) {
            hideAllBtn();
            loadSelfLocation();
        }
        return rootView;
    }

    /**
     * Sets up the draggable unread-notification cloud; self mode skips it. The layout listener
     * keeps the root size current for the drag limits in onTouch.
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
     * Reads the unread count for the current role. Zero hides the cloud. Otherwise the cloud pops
     * in with a scale from 0 to 1, but only if it was hidden, and the label is capped: 42 shows
     * 42, while 100 or 150 show 99+.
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
     * Scales the cloud drawable from start to end over 300 ms on an accelerating curve. A shrink
     * to 0 also works as the open action: on the frame where the value reaches 0, the cloud is
     * hidden and the notification center opens with request code 100. A tap therefore opens it
     * only after the shrink finishes.
     */
    private void animation(float start, float end) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                drawable.setScale(v);
                if (end == 0 && v == 0) {

                    tvNotifyNumber.setVisibility(View.GONE);

                    startActivityForResult(NotifyCenterActivity.newIntent(activity), 100);
                }
            }
        });
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(300).start();
    }


    /**
     * Sizes each of the three ad slots as a 2:1 box: width is the screen width divided by 4.5,
     * height the screen width divided by 9. On a 1080 px screen that gives 240 by 120.
     */
    private void initAdv() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adv1.getLayoutParams();
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() / 4.5f);
        layoutParams.height = (DeviceUtils.getScreenWidth() / 9);
        adv1.setLayoutParams(layoutParams);


        layoutParams = (RelativeLayout.LayoutParams) adv2.getLayoutParams();
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() / 4.5f);
        layoutParams.height = (DeviceUtils.getScreenWidth() / 9);
        adv2.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) adv3.getLayoutParams();
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() / 4.5f);
        layoutParams.height = (DeviceUtils.getScreenWidth() / 9);
        adv3.setLayoutParams(layoutParams);
    }

    /**
     * Sends a suggestion request for each non-empty edit, restricted to one fixed city; results
     * arrive in onGetSuggestionResult. An empty box hides the clear button and the list and drops
     * the old results.
     */
    private void initSearchPoi() {
        if (isSelf) {
            return;
        }
        //实例化建议检索类
        mSuggestionSearch = SuggestionSearch.newInstance();
        // 注册搜索事件监听
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box sends no request; afterTextChanged handles the empty case.
                if (s.length() <= 0) {
                    return;
                }
                // 使用建议搜索服务获取建议列表，结果在onSuggestionResult()中更新
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(s.toString())
                        .city("深圳"));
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
     * Shared converter from the COMMON coordinate type to the map's coordinates. addOverlay points
     * it at each new bubble's position before converting.
     */
    private CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON);

    /**
     * Applies one search response. Each call starts a new round number. Every bubble in the
     * response is created or updated and its marker's title set to that round, so a marker whose
     * title differs was not in this response. Stale markers are then removed only as far as needed
     * to bring the map down to img_max markers.
     */
    private void handlerPoint(List<Bubble> data) {
        if(drawableMarker==null){
            drawableMarker = new HashMap<>();
        }
        index++;
        if(heatmap!=null){
            heatmap.removeHeatMap();
            heatmap = null;
        }
        if (data != null && data.size() > 0) {

            for (Bubble info : data) {
                addOverlay(info);
            }
        }

        // 移除本次未返回的旧标记，保留的数量不超过img_max
        List<String> remove = new ArrayList<>();
        for(Map.Entry<String,Marker> entry:drawableMarker.entrySet()){
            if(!entry.getValue().getTitle().equals(String.valueOf(index))){
                remove.add(entry.getKey());
            }
        }
        if(remove.size()>0){
            // c is how many markers exceed img_max. With 40 markers, c = -10 and the loop below
            // runs zero times, so every stale marker stays. With 60 markers and 15 stale, c = 10,
            // and the last 10 stale keys in the list are removed. With 55 markers and 3 stale, c =
            // 5 is more than the stale count, so the else branch removes all 3.
            int c = drawableMarker.size() - img_max;
            if(remove.size()>=c){
                for(int i=remove.size()-1;i>remove.size()-c-1;i--){
                    // Each marker is removed from both the cache and the map, keeping the two in
                    // step; the stale list follows the map's iteration order.
                    Marker marker = drawableMarker.remove(remove.get(i));
                    if(marker!=null){
                        marker.remove();
                    }
                }
            }else{
                for(int i=0;i<remove.size();i++){
                    drawableMarker.remove(remove.get(i)).remove();
                }
            }
        }

    }

    /**
     * Marker count above which stale markers are removed; at or below it, every marker stays on
     * the map.
     */
    private int img_max = 50;
    /**
     * Creates or refreshes the marker for a bubble, keyed by its string ID. Resetting the loaded
     * flag first makes getView start a fresh image load, which later redraws the marker through
     * updateOverlay. An existing marker keeps its position and gets a new icon, bubble and round
     * title. A new one is placed at the converted position with z-index 5 and a grow animation.
     */
    private void addOverlay(Bubble info) {
        info.setCLoad(false);
        if(drawableMarker==null){
            drawableMarker = new HashMap<>();
        }
        if (drawableMarker.containsKey(info.getStringID())) {
            // fromView turns the view into a bitmap once, so later changes to the view need a new
            // descriptor. This is why updateOverlay rebuilds the icon after the image loads.
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(getView(info, true, null));
            drawableMarker.get(info.getStringID()).setIcon(descriptor);

            Bundle bundle = new Bundle();
            bundle.putSerializable("marker", info);
            drawableMarker.get(info.getStringID()).setExtraInfo(bundle);
            drawableMarker.get(info.getStringID()).setTitle(String.valueOf(index));

        }else {
            // Bubble positions are in the COMMON system; converting them gives the BD09 point the
            // map uses.
            LatLng c = new LatLng(info.getLocation().getLat(), info.getLocation().getLon());
            converter = converter.coord(c);
            LatLng bd = converter.convert();
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(getView(info, true, null));
            MarkerOptions optionA = new MarkerOptions().position(bd).icon(descriptor).zIndex(5)
                    .animateType(MarkerOptions.MarkerAnimateType.grow);
            Marker marker  =(Marker) mBaiduMap.addOverlay(optionA);
            Bundle bundle = new Bundle();
            bundle.putSerializable("marker", info);
            marker.setExtraInfo(bundle);
            marker.setTitle(String.valueOf(index));
            drawableMarker.put(info.getStringID(), marker);
        }
    }


    /**
     * Builds the marker view for a bubble, or reuses the view passed in together with its holder.
     * The badge color and count are set only when a new view is inflated. If the bubble's image is
     * not loaded yet, an empty URL shows the placeholder. Otherwise a Glide load sized by
     * getImageWH starts, and its callback circle-crops the bitmap into the view and, when
     * isCallBack is true, redraws the marker once.
     */
    private View getView(Bubble bubble, boolean isCallBack, View view) {

        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(activity, R.layout.layout_pop_mark_ai, null);
            viewHolder = new ViewHolder();
            viewHolder.iv = view.findViewById(R.id.mark_iv);
            viewHolder.bg = view.findViewById(R.id.bg);
            viewHolder.unreadTv = view.findViewById(R.id.unread_tv);
            view.setTag(viewHolder);

            if (bubble.getColor() != 0) {

                // Tints the badge background with the bubble color made opaque by createColor. A
                // color of 0 keeps the layout's own tint.
                viewHolder.unreadTv.getBackground().setColorFilter(createColor(bubble.getColor()), PorterDuff.Mode.SRC_IN);
            }
            // A count of 0 or less hides the badge.
            if (bubble.getNum() > 0) {

                viewHolder.unreadTv.setVisibility(View.VISIBLE);
                viewHolder.unreadTv.setText(String.valueOf(bubble.getNum()));
            } else {
                viewHolder.unreadTv.setVisibility(View.GONE);
            }
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }

        setViewWH(viewHolder.iv, bubble.getShape());
        if (!bubble.isCLoad()) {
            int[] wh = getImageWH(bubble.getShape());
            if (TextUtils.isEmpty(bubble.getImg())) {

                viewHolder.iv.setImageResource(R.drawable.map_img_text);
            } else {
                BitmapTypeRequest<String> bitmapTypeRequest = Glide.with(RadioMapFragment.this).load(BaseUtils.transformImageUrl(bubble.getImg(), wh[0], wh[1]))
                        .asBitmap();
                bitmapTypeRequest.error(R.drawable.map_img_text);
                // The callback holds this view, so the redraw reuses the same inflated view and
                // holder.
                View temp = view;
                bitmapTypeRequest.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {


                        // Crops to a circle at the requested size, 138 by 138, using Glide's
                        // bitmap pool.
                        viewHolder.iv.setImageBitmap(transformation.transform(Glide.get(activity).getBitmapPool(), resource, wh[0], wh[1]));

                        // Setting the loaded flag before updateOverlay makes that call pass
                        // isCallBack as false and skip loading again, so each bubble triggers at
                        // most one redraw.
                        if (isCallBack && !bubble.isCLoad()) {
                            bubble.setCLoad(true);//防止回调onLoadFailed一直调用
                            updateOverlay(bubble, temp);
                        }

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (isCallBack && !bubble.isCLoad()) {
                            bubble.setCLoad(true);//防止回调onLoadFailed一直调用
                            DrawableRequestBuilder<Integer> b = Glide.with(activity).load(R.drawable.map_img_text);
                            b.bitmapTransform(transformation);
                            b.into(viewHolder.iv);
                            LogUtils.e(TAG, "onLoadFailed:" + bubble.getImg());
                            updateOverlay(bubble, temp);
                        }

                    }
                });
            }
        }
        return view;
    }

    /**
     * Redraws an existing marker from the already filled view. It does nothing if the marker was
     * removed in the meantime, for example when a zoom change cleared the cache.
     */
    private void updateOverlay(Bubble info, View view) {
        if (drawableMarker.containsKey(info.getStringID())) {
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(getView(info, !info.isCLoad(), view));
            drawableMarker.get(info.getStringID()).setIcon(descriptor);

        }
    }


    /**
     * Sets the image view's layout size from getImageWH; the cast requires the view to sit in a
     * RelativeLayout.
     */
    private void setViewWH(View view, int type) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int[] wh = getImageWH(type);
        param.width = wh[0];
        param.height = wh[1];
        view.setLayoutParams(param);
    }

    /**
     * Circle crop shared by all marker images; initBaiduMap creates it with Glide's bitmap pool.
     */
    private CircleCropTransformation transformation;

    /**
     * @param type 类型
     * @return  0:代表宽 1：代表高
     */
    private int[] getImageWH(int type) {
        // Every type gets 138 by 138 pixels.
        return new int[]{138, 138};
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delEdit://清除当前的搜索输入
                searchEt.getText().clear();
                break;
            case R.id.switchMap2://定位到我当前地址
                onLocation();
                break;
            case R.id.btnPublish://地图发布
                onPublishMapClick();
                break;
            case R.id.btnSearch://搜索足迹
                startActivity(new Intent(activity, TrackListActivity.class));
                break;
            // Closing the filter reloads only if a filter object is set; the button is hidden
            // either way.
            case R.id.switchMap3://关闭筛选
                if (filters != null) {
                    filters = null;
                    filterContent = null;
                    loadData();
                }
                switchMap3.setVisibility(View.GONE);
                break;
            case R.id.switchMap4://重新加载数据
                loadData();
                break;
            case R.id.tvNotifyNumber:
                // The cloud shrinks and, once the shrink ends, opens the notification center. The
                // tap sound plays once at normal rate, with left volume 1 and right volume 0.3.
                animation(1, 0);
                soundPool.play(soundId, 1, 0.3f, 1, 0, 1);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Dialog about the pending feed. With type 1, the confirm button resends the feed through
     * sendFeedUtils; with any other type, confirm deletes it. Cancel always deletes the stored
     * feed for the current role. Dismissing the dialog by touching outside does neither. Both
     * buttons read the feed field when clicked.
     */
    private void showDialog(String msg, final int type) {
        final TextDialog pDialog = new TextDialog();
        pDialog.create(activity);
        pDialog.setCanceledOnTouchOutside(true);
        pDialog.setCancelable(true);
        pDialog.setTitle(msg);
        pDialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
                if (type == 1) {
                    sendFeedUtils.sendFeed(feed);
                } else {
                    FeedHandler.deleteFeedByFeedId(feed.getFeedId(), BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), 0);
                }
            }
        });
        pDialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedHandler.deleteFeedByFeedId(feed.getFeedId(), BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), 0);
                pDialog.dismiss();
            }
        });
    }

    /**
     * @Description: 地图发布按钮点击事件
     * @Return:
     */
    public void onPublishMapClick() {
        // Opens the publish panel unless it is already showing. It toggles the map chrome, clears
        // every marker along with the marker cache so nothing stale is updated later, and slides
        // the center pin down from half the map height above.
        if (!mapPubView.isShow()) {
            initAnimation();
            if (mapPubView.isShow()) {
                mapPubView.dismiss();
            } else {
                mapPubView.show();
                if(drawableMarker!=null){
                    drawableMarker.clear();
                }
                mBaiduMap.clear();
                TranslateAnimation animation = new TranslateAnimation(0, 0, -mapView.getHeight() / 2.0f, 0);
                animation.setDuration(300);
                locationShow.startAnimation(animation);
                locationShow.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 自定义地图样式，若不设置则按照百度定义默认样式
     * 设置自定义样式必须在地图实例创建之前（即地图View创建之前）完成，自定义样式后会一直生效，除非再次调用setCustomMapStylePath重置自定义样式
     */
    public void setMapCustomFile() {
        //若需自定义地图样式，可以调用此方法，需要放在createView之前完成
        TextureMapView.setMapCustomEnable(true);
        // Copies the style asset into app storage only when no copy exists yet, so an existing
        // copy is kept as it is.
        FileOutputStream out = null;
        InputStream inputStream = null;
        try {
            inputStream = activity.getAssets()
                    .open("custom_config.txt");
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            String path = activity.getFilesDir().getAbsolutePath();
            File file = new File(path + "/custom_config.txt");
            if (!file.exists()) {
                file.createNewFile();
                out = new FileOutputStream(file);
                out.write(b);
            }
            // The style path is set even when the copy already existed. An IOException skips this
            // line, and the map keeps its default style.
            TextureMapView.setCustomMapStylePath(path + "/custom_config.txt");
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
     * 对建议搜索返回结果进行处理
     */
    public void searchButtonProcess(SuggestionResult.SuggestionInfo info) {
        // A null suggestion is ignored. Otherwise the pan ends in onMapStatusChangeFinish, which
        // reloads data if the map moved far enough.
        if (info != null) {
            moveMapLocation(info.pt);
        }
    }

    /**
     * While the fragment is hidden, resuming leaves the map, marquee and location updates paused;
     * onHiddenChanged resumes them when the fragment is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume");
        isPause = false;
        if (!isHidden()) {
            mapView.onResume();
            if (isExistMarquee && marqueeView != null)
                marqueeView.reStartScroll();
            if (locationClient != null) locationClient.start();
        }
    }

    /**
     * Pauses only once per resume and only while visible; a hidden fragment was already paused by
     * onHiddenChanged.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause " + activity.getActivityClass() + "  1111");
        if(!isPause&&!isHidden()){
            isPause = true;
            mapView.onPause();
            if (!isHidden()) {
                if (isExistMarquee && marqueeView != null)
                    marqueeView.stopScroll();
                if (locationClient != null) locationClient.stop();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases what the fragment created and registered. Each release is guarded because self mode
     * never creates the receiver, the sound pool or the suggestion search.
     */
    @Override
    public void onDestroy() {
        NotifyCenterHandler.getInstance().removeListener(this);
        if (mBaiduMap != null)
            mBaiduMap.clear();
        if (mapView != null) mapView.onDestroy();
        if (geoCoder != null) geoCoder.destroy();
        if (mSuggestionSearch != null) mSuggestionSearch.destroy();

        if (locationClient != null) locationClient.unRegisterLocationListener(this);
        if (localBroadcastManager != null) localBroadcastManager.unregisterReceiver(updateLocalFeedReceiver);
        if (feedTask != null) feedTask.cancel(true);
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
     * Sets up the map, the geocoder and the location client, and installs the listeners that drive
     * the rest of the class. Location fixes are requested in bd09ll every 30 s, with addresses and
     * without GPS. The marker listener and the map-status listener below decide when to open
     * details and when to reload.
     */
    private void initBaiduMap() {

        transformation = new CircleCropTransformation(Glide.get(activity).getBitmapPool());
        mapView.showZoomControls(false);
        mBaiduMap = mapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mBaiduMap.setMyLocationEnabled(true);
        mUiSettings.setOverlookingGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        mUiSettings.setCompassEnabled(true);
        if (!isSelf) {
            // Starts at zoom 16, except in the self view, where loadSelfLocation sets the zoom.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }

        // 初始化地址编码类
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        // 启动定位服务
        locationClient = new LocationClient(activity);
        //注册LocationListener
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // Addresses are required because onReceiveLocation drops fixes that have none.
        option.setIsNeedAddress(true);
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        // 30000 ms between location fixes.
        option.setScanSpan(30000);
        locationClient.setLocOption(option);
        locationClient.start();
        // 地图加载完成回调
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Places the compass 70 px from the left edge and 140 dp above the bottom of the
                // screen.
                mBaiduMap.setCompassPosition(new Point(70, DeviceUtils.getScreenHeight() - DeviceUtils.dip2px(140)));
                TextureMapView.setMapCustomEnable(true);
            }
        });

        // 覆盖物点击监听
        mBaiduMap.setOnMarkerClickListener(mMarkerlis);

        // Tapping the map or a POI toggles the chrome, except while publishing or in self mode.
        // The POI callback returns false.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (!mapPubView.isShow() && !isSelf) {
                    initAnimation();
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                if (!mapPubView.isShow() && !isSelf) {
                    initAnimation();
                }
                return false;
            }
        });

        // 地图状态改变监听事件
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            /**
             * 地图状态改变开始
             * @param mapStatus
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            /**
             * 地图状态改变结束
             * @param mapStatus 地图状态改变的表示
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Every settled pan or zoom updates the publish center and its address; a reload
                // happens only in the three cases below.
                currentTempLocation = mapStatus.target;
                reverseGeoCode();
                LogUtils.e(TAG, "onMapStatusChangeFinish");
                // First settle: there is no baseline yet, so set it and load.
                if (currentLocation == null) {
                    resetCurrentLocation(mapStatus);
                    loadData();
                } else if (currentZoom.currentLevel != mapStatus.zoom) {
                    // 缩放级别改变时清空覆盖物并重新获取数据
                    mBaiduMap.clear();

                    // The cache must be cleared along with the map, or handlerPoint would update
                    // markers that are no longer drawn.
                    if(drawableMarker!=null){
                        drawableMarker.clear();
                    }
                    resetCurrentLocation(mapStatus);
                    loadData();
                } else if (calculateMapChange()) {
                    // The center moved more than half the view since the last load. A smaller pan
                    // keeps the old markers and the old baseline.
                    resetCurrentLocation(mapStatus);
                    loadData();
                }
            }
        });
    }

    /**
     * 设置当前目标地
     */
    private void setAddressTvContent() {
        // Fallback when reverse geocoding gives no address: shows the formatted coordinates
        // instead.
        currentTempAddress = BaseUtils.assemblyLatLng(currentTempLocation);
        addressTv.setText(currentTempAddress);
    }

    /**
     * Self mode: hides the search row, ads, locate, filter and refresh buttons, and the bottom
     * covering.
     */
    private void hideAllBtn() {
        searchRl.setVisibility(View.GONE);
        adv1.setVisibility(View.GONE);
        adv2.setVisibility(View.GONE);
        adv3.setVisibility(View.GONE);
        rootView.findViewById(R.id.switchMap2).setVisibility(View.GONE);
        switchMap3.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        rootView.findViewById(R.id.bottomCovering).setVisibility(View.GONE);
    }

    /**
     * Toggles the map chrome. Hiding sets each view to GONE and plays a slide-out, with offsets
     * given as fractions of the view's own size: the top covering and the host app bar move up by
     * their height, the ads move left, the locate, filter and refresh buttons move right, the
     * bottom toolbar moves 10% down and the host tab bar moves down. Showing reverses each slide.
     * Ads are handled only for as many banners as exist, the filter button only when a filter is
     * set, and the refresh button only after a failed load.
     */
    private void initAnimation() {

        if (!isHideBtn) {
            isHideBtn = true;
            searchRl.setVisibility(View.GONE);
            if (topCovering != null) {
                topCovering.setVisibility(View.GONE);
                startAnimation(0, 0, 0, -1, topCovering);
            }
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
            llBottomToolBar.setVisibility(View.GONE);
            startAnimation(0, 0, 0, 0.1f, llBottomToolBar);

            if (activity instanceof IndexActivity) {
                ((IndexActivity) activity).getAppBar().setVisibility(View.GONE);
                startAnimation(0, 0, 0, -1, ((IndexActivity) activity).getAppBar());
                ((IndexActivity) activity).getTabBottomTool().setVisibility(View.GONE);
                startAnimation(0, 0, 0, 1, ((IndexActivity) activity).getTabBottomTool());
            }

            rootView.findViewById(R.id.bottomCovering).setVisibility(View.GONE);
        } else {
            // Showing always paints the top covering blue, whatever color onCreateView chose.
            if (topCovering != null) {
                topCovering.setVisibility(View.VISIBLE);
                topCovering.setBackgroundColor(activity.getResources().getColor(R.color.blue));
            }
            isHideBtn = false;
            searchRl.setVisibility(View.VISIBLE);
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

            llBottomToolBar.setVisibility(View.VISIBLE);
            startAnimation(0, 0, 0.1f, 0, llBottomToolBar);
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
     * Plays a 300 ms slide whose four values are fractions of the target's own width and height.
     * For a 240 px wide view, an xEnd of -1 slides it 240 px to the left.
     */
    private void startAnimation(float xStart, float xEnd, float yStart, float yEnd, View target) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, xStart, Animation.RELATIVE_TO_SELF, xEnd,
                Animation.RELATIVE_TO_SELF, yStart, Animation.RELATIVE_TO_SELF, yEnd);
        animation.setDuration(300);
        target.startAnimation(animation);
    }

    /**
     * 重置当前位置信息
     *
     * @param mapStatus 地图状态
     */
    private void resetCurrentLocation(MapStatus mapStatus) {
        // Records the baseline for the next movement check: the center, its current screen
        // position, and the zoom range with its exact level. It runs inside the settle callback,
        // so the projection matches mapStatus.
        currentLocation = mapStatus.target;
        currentPt = mBaiduMap.getProjection().toScreenLocation(currentLocation);
        currentZoom = MapZoom.createZoom(mapStatus.zoom);
    }

    /**
     * The result arrives in onGetReverseGeoCodeResult; nothing is sent before the first settled
     * center.
     */
    public void reverseGeoCode() {
        if (currentTempLocation != null) {
            geoCoder.reverseGeoCode(
                    new ReverseGeoCodeOption().location(currentTempLocation));
        }
    }

    /**
     * 判断地图中心的屏幕偏移是否超过半屏
     */
    private boolean calculateMapChange() {

        // Projects the baseline center onto the screen again; its shift from currentPt is how far
        // the map panned. On a 1080 by 1920 view, a 600 px horizontal shift exceeds 540 and
        // triggers a reload. A shift of 500 px across and 900 px down does not.
        Point p = mBaiduMap.getProjection().toScreenLocation(currentLocation);
        int disX = Math.abs(p.x - currentPt.x);
        int disY = Math.abs(p.y - currentPt.y);
        LogUtils.e(TAG, "disX: " + disX + " disY:  " + disY);

        return (disX > (mapView.getWidth() / 2)) || (disY > (mapView.getHeight() / 2));
    }

    /**
     * 加载推荐数据
     */
    private void loadMarqueeViewData() {
        // Asks for recommendation items of type 4 for the current role, with the current time in
        // seconds as the weight. Successful non-null data goes to initMarqueeView. Self mode skips
        // this.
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
        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener<MapRecomdResponse>(activity) {
            @Override
            public void onResponse(MapRecomdResponse response) {
                super.onResponse(response);
                if (response.isSuccess() && response.getData() != null) initMarqueeView(response.getData());
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        executeRequest(apiRequest, false);
    }

    /**
     * 初始化地图公告
     *
     * @param data
     */
    private void initMarqueeView(List<MapRecomd> data) {
        // Appends new recommendations to the scrolling marquee and starts it. Items already shown
        // are skipped by equality, nulls are skipped, and each remaining item gets a round avatar,
        // its name and a click handler. Clicking an item whose data has aid 100 opens the bubble
        // parsed from p; any other aid only shows a toast. Either way the item leaves the queue,
        // and more are fetched once three or fewer remain.
        int imgSize = DeviceUtils.dip2px(32);
        marqueeView.setViewMargin(DeviceUtils.getScreenWidth());
        isExistMarquee = true;
        if (bulletData == null)
            bulletData = new ArrayList<>();
        for (final MapRecomd recomd : data) {
            if (bulletData.contains(recomd)) {
                continue;
            }
            if (recomd == null) continue;
            bulletData.add(recomd);
            View view = layoutInflater.inflate(R.layout.item_marquee_content, null, false);
            ImageView iv = view.findViewById(R.id.iv);
            TextView tv = view.findViewById(R.id.tv);
            if (!TextUtils.isEmpty(recomd.getImg())) {
                DrawableRequestBuilder b = Glide.with(activity)
                        .load(BaseUtils.transformImageUrl(recomd.getImg(), imgSize, imgSize));
                b.placeholder(R.drawable.placeholder_circle);
                b.centerCrop();
                b.bitmapTransform(new CircleCropTransformation(activity));

                b.into(iv);
            }
            tv.setText(recomd.getName());
            LogUtils.e(TAG, recomd.toString());
            marqueeView.addViewInQueue(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(recomd.getData())) {
                        try {
                            JSONObject object = new JSONObject(recomd.getData());
                            if (object.optInt("aid") == 100) {
                                Bubble bubble = MyGsonUtils.fromJson(object.optString("p"), Bubble.class);
                                MapProtocolHandler.handleEvent(activity, bubble);
                            } else {
                                ToastUtils.showToast(activity, "暂未支持其他类型跳转");
                            }
                            marqueeView.removeViewInQueue(v);
                            if (marqueeView.getChildView() <= 3)
                                loadMarqueeViewData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        marqueeView.setVisibility(View.VISIBLE);
        marqueeView.setScrollSpeed(8);
        marqueeView.setScrollDirection(2);
        marqueeView.startScroll();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Requests the bubbles around the last baseline center. Nothing is sent while the publish
        // panel is open or before the first settled map status.
        if (mapPubView.isShow() || currentLocation == null) return;
        // 计算地图中心点到屏幕左上角的实际距离
        double _current_center_distance = DistanceUtil.getDistance(mBaiduMap.getProjection().fromScreenLocation(pt), currentLocation);
        // The server receives GCJ-02 coordinates converted from the map's BD09.
        LatLng currentCenter = PositionUtil.bd09_To_Gcj02(currentLocation.latitude, currentLocation.longitude);


        // 开始获取当前视野范围内的海量点数据
        ApiParam param = new ApiParam();
        param.putParam("iid", activity.getBindIid());
        param.putParam("lat", currentCenter.latitude);
        param.putParam("lng", currentCenter.longitude);
        // The zoom is sent as an integer, found by adding 0.45 and truncating: 15.6 sends 16, and
        // 15.5 sends 15.
        param.putParam("level", (int) (currentZoom.currentLevel + 0.45f));
        // The radius is 80% of the distance from the map view's top-left corner to the center, so
        // a distance of 2000 m sends 1600.
        param.putParam("radius", _current_center_distance * 0.8);
        param.putParam("type", dType);
        if (!TextUtils.isEmpty(filterContent)) {
            param.putParam("filters", filterContent);
        }

        LogUtils.e(TAG, "W: " + mapView.getWidth() + " H:  " + mapView.getHeight() + " onMapStatusChangeFinish--地图状态改变结束 " + _current_center_distance + " 米" + filterContent);
        param.setUrl(Url.MAP_SEARCH);
        param.setResponseClazz(MapRegionResponse.class);
        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener<MapRegionResponse>(activity) {
            @Override
            public void onResponse(MapRegionResponse response) {
                super.onResponse(response);
                // A response that arrives after the publish panel opened is dropped, since the map
                // was cleared for publishing.
                if (mapPubView.isShow()) {
                    return;
                }
                LogUtils.e(TAG, "onResponse:  米");
                // Success hides the refresh button, and banners are applied only outside self
                // mode. A failed response or a network error shows the refresh button, which runs
                // loadData again.
                if (response.isSuccess()) {
                    refreshView.setVisibility(View.GONE);
                    isErrorData = false;
                    if (response.getData() != null) handlerPoint(response.getData());
                    if (response.getData1() != null && !isSelf) setHotAdv(response.getData1());
                } else {
                    isErrorData = true;
                    refreshView.setVisibility(View.VISIBLE);
                }

            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                isErrorData = true;
                refreshView.setVisibility(View.VISIBLE);
            }
        });
        executeRequest(apiRequest, false);
    }

    /**
     * Self mode: fetches the saved view for a role, either the intent's role_id or the current
     * role when that is 0. The data is a JSON string holding lng, lat and ratio.
     */
    private void loadSelfLocation() {
        ApiParam param = new ApiParam();
        long id = activity.getIntent().getLongExtra("role_id", 0);
        param.putParam("rid", id == 0 ? BaseApplication.getCurrentUserRole(activity.getBindIid()).getId() : id);
        param.setUrl(Url.MAP_BUBBLE_ME);
        param.setResponseClazz(MapBubbleMeResponse.class);
        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener<MapBubbleMeResponse>(activity) {
            @Override
            public void onResponse(MapBubbleMeResponse response) {
                super.onResponse(response);
                if (response.isSuccess() && response.getData() != null) {
                    try {
                        JSONObject object = new JSONObject(response.getData());
                        double lng = object.optDouble("lng");
                        double lat = object.optDouble("lat");
                        // ratio is the zoom level. A 0 in lng, lat or ratio leaves the map as it is.
                        final float ratio = (float) object.optDouble("ratio");

                        if (lng != 0 && lat != 0 && ratio != 0) {
                            // After the 1000 ms delay the map animates to the saved center and
                            // zoom. The resulting status change then triggers the first load
                            // through onMapStatusChangeFinish.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(ratio).build());
                                    mBaiduMap.animateMapStatus(u);
                                }
                            }, 1000);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        executeRequest(apiRequest, false);
    }

    /**
     * Shows up to three banners in the fixed ad slots; any further banners are ignored. All slots
     * are hidden first, so a shorter list leaves the later slots hidden, and slots stay hidden
     * while the chrome is hidden. The list is kept in banners, which initAnimation reads to know
     * how many slots to animate. A click runs the banner's action when it has one.
     */
    private void setHotAdv(List<MapBanner> data) {

        adv1.setVisibility(View.GONE);
        adv2.setVisibility(View.GONE);
        adv3.setVisibility(View.GONE);
        banners = data;
        if (banners != null) {
            if (banners.size() > 0) {
                if (!isHideBtn) adv1.setVisibility(View.VISIBLE);
                final MapBanner banner = banners.get(0);
                DrawableRequestBuilder<String> drawableRequestBuilder = Glide.with(this).load(banner.getLittleImg());
                drawableRequestBuilder.centerCrop();
                drawableRequestBuilder.placeholder(R.color.transparent);
                drawableRequestBuilder.into(adv1);
                adv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (banner.getAction() != null)
                            ProtocolHandleManager.handleEvent(activity, banner.getAction());

                    }
                });
            }
            if (banners.size() > 1) {
                if (!isHideBtn) adv2.setVisibility(View.VISIBLE);
                final MapBanner banner = banners.get(1);
                DrawableRequestBuilder<String> drawableRequestBuilder = Glide.with(this).load(banner.getLittleImg());
                drawableRequestBuilder.centerCrop();
                drawableRequestBuilder.placeholder(R.color.transparent);
                drawableRequestBuilder.into(adv2);
                adv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (banner.getAction() != null)
                            ProtocolHandleManager.handleEvent(activity, banner.getAction());

                    }
                });
            }
            if (banners.size() > 2) {
                if (!isHideBtn) adv3.setVisibility(View.VISIBLE);
                final MapBanner banner = banners.get(2);
                DrawableRequestBuilder<String> drawableRequestBuilder = Glide.with(this).load(banner.getLittleImg());
                drawableRequestBuilder.centerCrop();
                drawableRequestBuilder.placeholder(R.color.transparent);
                drawableRequestBuilder.into(adv3);
                adv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (banner.getAction() != null)
                            ProtocolHandleManager.handleEvent(activity, banner.getAction());
                    }
                });
            }
        }
    }


    /**
     * 回到定位地点
     */
    public void onLocation() {
        // Does nothing until a first usable location fix has arrived.
        if (mLocation != null)
            setLocationForMap(mLocation);
    }

    /**
     * 百度搜索更新索引
     *
     * @param location
     */
    private void moveMapLocation(LatLng location) {
        // Pans without changing the zoom; the settle callback then decides whether to reload.
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(location);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * Views of one marker layout, stored as the view's tag so updateOverlay can refill the same
     * view.
     */
    private static class ViewHolder {
        public ImageView iv;
        public TextView unreadTv;
        public View bg;
    }

    /**
     * Keeps only the low 24 RGB bits and returns an opaque color: 0x80FF8800 gives red 255, green
     * 136 and blue 0 at full alpha.
     */
    public int createColor(int color) {
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);
        return Color.rgb(red, green, blue);
    }

    /**
     * Reads the bubble stored in the marker's extra info. Action 101 opens the region dialog, but
     * only when the bubble count is positive; it passes the address, type and filter, plus the
     * reginId value as id when present. That dialog's result (request 136) reloads the map. Action
     * 100 goes to the map protocol handler. Returning true marks every marker click as handled.
     */
    private BaiduMap.OnMarkerClickListener mMarkerlis = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {

            Bubble bubble = (Bubble)marker.getExtraInfo().get("marker");
            if (bubble != null && bubble.getAction() != null) {
                OperateMapAction action = bubble.getAction();
                if (action != null && action.getAid() == 101) {
                    if (bubble.getNum() > 0) {
                        Intent intent = new Intent(activity, MapDialogActivity.class);
                        intent.putExtra("extra_title", bubble.getAddress());
                        intent.putExtra("type", dType);
                        intent.putExtra("from", filterContent);
                        if (action.getP() != null && action.getP().containsKey("reginId")) {
                            intent.putExtra("id", (String) action.getP().get("reginId"));
                        }
                        startActivityForResult(intent, 136);
                    }
                } else if (action != null && action.getAid() == 100) {
                    MapProtocolHandler.handleEvent(activity, bubble);
                }
            }
            return true;
        }
    };

    /**
     * Keeps only fixes that have an address and an accuracy radius. Outside self mode, the first
     * such fix centers the map, and if no pan has settled one second later it centers the map
     * again. Later fixes only update mLocation for the locate button.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (mapView == null) return;

        if (location == null || !location.hasAddr() || !location.hasRadius()) return;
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

    /**
     * 地图定位
     */
    private void setLocationForMap(BDLocation location) {
        // Pans to the fix while keeping the zoom, and moves the my-location dot and its accuracy
        // circle. The heading is fixed at 100.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        mBaiduMap.animateMapStatus(u);

        MyLocationData myLocationData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        mBaiduMap.setMyLocationData(myLocationData);
    }

    /**
     * Forward geocoding result; it is only logged.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        LogUtils.e(TAG, "onGetGeoCodeResult:" + result.getAddress());
    }

    /**
     * Shows the address with every occurrence of the province name removed: "AB Province XY City Z
     * Road" with province "AB Province" becomes " XY City Z Road". A null or empty result falls
     * back to the formatted coordinates.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result != null && !TextUtils.isEmpty(result.getAddress())) {
            currentTempAddress = result.getAddress();
            if (currentTempAddress.contains(result.getAddressDetail().province)) {
                currentTempAddress = currentTempAddress.replace(result.getAddressDetail().province, "");
            }
            LogUtils.e(TAG, "currentTempAddress:" + currentTempAddress);
            addressTv.setText(currentTempAddress);
        } else {
            setAddressTvContent();
        }
    }

    /**
     * Results that arrive after the box was emptied, or that hold no suggestions, still replace
     * the adapter's data but keep the list hidden.
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        if (res == null || res.getAllSuggestions() == null || TextUtils.isEmpty(searchEt.getText().toString())) {
            adapter.setInfos(res != null ? res.getAllSuggestions() : null);
            searchList.setVisibility(View.GONE);
            return;
        }
        adapter.setInfos(res.getAllSuggestions());
        searchList.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors onPause and onResume for hide and show. Hiding also restores the chrome if it was
     * hidden, which brings back the host's app bar and tabs. Showing fetches marquee items again
     * when the marquee has run empty.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.e(TAG, "onHiddenChanged-" + hidden);
        if (hidden) {
            if (mapView != null)
                mapView.onPause();
            if (isExistMarquee && marqueeView != null)
                marqueeView.stopScroll();
            if (locationClient != null)
                locationClient.stop();
            if (isHideBtn) {
                initAnimation();
            }
        } else {
            if (mapView != null)
                mapView.onResume();
            if (isExistMarquee && marqueeView != null) {
                marqueeView.reStartScroll();
                if (marqueeView.getChildView() == 0) {
                    loadMarqueeViewData();
                }
            }
            if (locationClient != null)
                locationClient.start();
        }

    }

    /**
     * Only RESULT_OK results are handled, routed by request code. 1000 (picked images) and 1001
     * (picked video) go on to the post editor as 1002, with the GCJ-02 center and the address.
     * 1002 returns the saved feed. 1003 and 1004 return a finished recording or a created live
     * room, shown at once as a marker. 136 is the region dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // The images go on only if a map center exists; otherwise the locating toast
                    // shows and the selection is dropped.
                    String[] stringArrayExtra = data.getStringArrayExtra("extra_multiple_images_path");

                    if (currentTempLocation != null) {
                        Intent intent = new Intent(activity, FeedPublishActivity.class);
                        LatLng g = PositionUtil.bd09_To_Gcj02(currentTempLocation.latitude, currentTempLocation.longitude);
                        intent.putExtra("lat", g.latitude);
                        intent.putExtra("lng", g.longitude);
                        intent.putExtra("address", currentTempAddress);
                        intent.putExtra("paths", stringArrayExtra);
                        intent.putExtra("from", "from_photo_choose");
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 1002);
                    } else {
                        BaseUtils.showToast(activity, "正在定位中");
                    }
                    break;
                case 1001:
                    String url = data.getStringExtra("extra_video_path");
                    int duration = data.getIntExtra("extra_video_time", 0);
                    // A 640 by 480 thumbnail is saved with the current time as its name, and the
                    // bitmap is then recycled; only the saved path is passed on.
                    Bitmap bitmap = VideoThumbBitmapUtils.getVideoThumbnail(url, 640, 480,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    String imageUrl = ImageBmUtils.saveBitmap(CommonDateUtils.getCurrentTime() + "", bitmap);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (currentTempLocation != null) {
                        Intent intent = new Intent(activity, FeedPublishActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("imageUrl", imageUrl);
                        intent.putExtra("duration", duration);
                        intent.putExtra("from", "from_video_choose");
                        LatLng g = PositionUtil.bd09_To_Gcj02(currentTempLocation.latitude, currentTempLocation.longitude);
                        intent.putExtra("lat", g.latitude);
                        intent.putExtra("lng", g.longitude);
                        intent.putExtra("address", currentTempAddress);
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 1002);
                    } else {
                        BaseUtils.showToast(activity, "正在定位中");
                    }
                    break;
                case 1002:
                    if (data != null && data.getExtras() != null &&
                            data.getExtras().containsKey("feed_string")) {
                        //直接保存到本地数据库处理
                        feed = MyGsonUtils.gson.fromJson(data.getStringExtra("feed_string"), MyFeed.class);
                        // The returned feed becomes the pending feed and is drawn as a local
                        // marker and stored. UpdateFeedReceiver later applies the send result to
                        // it.
                        addLocalFeed(feed);
                    }
                    break;
                case 1003:
                    if (data != null) {
                        // Builds a marker for the finished recording from the result's position,
                        // image URL and room number. The marker is keyed by the current time in
                        // milliseconds.
                        Bubble bubble = new Bubble();

                        String roomUrl = data.getStringExtra("url");
                        String roomNum = data.getStringExtra("room_number");
                        double lat = data.getDoubleExtra("lat", 0);
                        double lng = data.getDoubleExtra("lng", 0);
                        GeoPoint geoPoint = new GeoPoint();
                        geoPoint.setLat(lat);
                        geoPoint.setLon(lng);
                        bubble.setLocation(geoPoint);
                        bubble.setImg(roomUrl);
                        bubble.setDid(roomNum);

                        OperateMapAction action = new OperateMapAction();
                        action.setAid(100);
                        bubble.setAction(action);
                        bubble.setDtype(2);
                        bubble.setStringID(String.valueOf(System.currentTimeMillis()));
                        addOverlay(bubble);
                    }
                    break;
                case 1004:
                    if (data != null) {
                        Bubble bubble = new Bubble();

                        String roomUrl = data.getStringExtra("imageUrl");
                        String roomNum = String.valueOf(data.getLongExtra("id", 0));
                        double lat = data.getDoubleExtra("lat", 0);
                        double lng = data.getDoubleExtra("lng", 0);
                        GeoPoint geoPoint = new GeoPoint();
                        geoPoint.setLat(lat);
                        geoPoint.setLon(lng);
                        bubble.setLocation(geoPoint);
                        bubble.setImg(roomUrl);
                        bubble.setDid(roomNum);

                        OperateMapAction action = new OperateMapAction();
                        action.setAid(100);
                        bubble.setAction(action);
                        bubble.setDtype(12);
                        bubble.setStringID(String.valueOf(System.currentTimeMillis()));
                        addOverlay(bubble);
                    }
                    break;
                case 136:
                    // Reloads the map 800 ms after the region dialog returns.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 800);
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Marks the feed as local, so its marker gets did -1, then draws it and saves it for the
     * current role.
     */
    public void addLocalFeed(MyFeed feed) {
        feed.setLocalFeed(true);
        transformFeeds(feed);
        FeedHandler.saveFeed(feed, BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), 0);
    }

    /**
     * Turns a feed into a map bubble at the feed's stored location and adds or refreshes its
     * marker; a feed with no location JSON gets no marker. Type 2 uses the first image, type 3
     * uses the video thumbnail, and type 1 has no image, so its marker shows the placeholder. The
     * parsed content is also stored back on the feed.
     */
    private void transformFeeds(MyFeed feed) {

        Location location = null;
        if (!TextUtils.isEmpty(feed.getLocation())) {
            location = MyGsonUtils.gson.fromJson(feed.getLocation(), Location.class);
        }
        if (location == null) return;
        Bubble overlay = new Bubble();
        GeoPoint geoPoint = new GeoPoint();
        geoPoint.setLat(location.latitude);
        geoPoint.setLon(location.longitude);

        OperateMapAction action = new OperateMapAction();
        action.setAid(100);

        overlay.setAction(action);
        overlay.setLocation(geoPoint);
        // A local feed has no server id yet, so its bubble gets -1.
        if (feed.isLocalFeed()) {
            overlay.setDid(String.valueOf(-1));
        } else {
            overlay.setDid(String.valueOf(feed.getFeedId()));
        }
        overlay.setStringID(String.valueOf(feed.getFeedTime()));
        switch (feed.getFeedType()) {
            case 2:
                FeedContentImage image = MyGsonUtils.fromJson(feed.getFeedContent(), FeedContentImage.class);
                feed.setFeedContentImage(image);
                overlay.setDtype(1);
                if (image.getImages() != null && image.getImages().length > 0) {
                    overlay.setImg(image.getImages()[0]);
                }
                break;
            case 3:
                FeedContentVideo video = MyGsonUtils.fromJson(feed.getFeedContent(), FeedContentVideo.class);
                feed.setFeedContentVideo(video);
                overlay.setDtype(10);
                overlay.setImg(video.getVideoImage());
                break;
            case 1:
                FeedContentText text = MyGsonUtils.fromJson(feed.getFeedContent(), FeedContentText.class);
                feed.setFeedContentText(text);
                overlay.setDtype(1);
                break;
            default:
                break;
        }
        addOverlay(overlay);
    }

    private SendFeedUtils sendFeedUtils;

    /**
     * Looks up a failed feed for the current role on a background thread; with no role it returns
     * null and nothing happens. Any feed returned becomes the pending feed, but only one flagged
     * as failed is drawn and offered for resend.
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
                return FeedHandler.getFailureFeedListByRoleId(BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), 0);
            }

            @Override
            protected void onPostExecute(MyFeed datas) {
                if (datas != null) {
                    feed = datas;
                    if (feed.isSendingFailure()) {
                        transformFeeds(datas);
                        showDialog("发布动态失败，是否重新？", 1);
                    }
                }
            }
        };
        BaseUtils.executeAsyncTask(feedTask);
    }

    /**
     * Backs the suggestion list, treating a null list as empty. getItem and getView index the list
     * directly, relying on the ListView to ask only for positions below getCount.
     */
    private class SearchResultAdapter extends BaseAdapter {

        private List<SuggestionResult.SuggestionInfo> infos;


        public void setInfos(List<SuggestionResult.SuggestionInfo> infos) {
            this.infos = infos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return infos != null ? infos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_search_poi, null, false);
            }
            TextView search_tv = convertView.findViewById(R.id.searchTitleTv);
            TextView search_address = convertView.findViewById(R.id.search_address);
            SuggestionResult.SuggestionInfo info = infos.get(position);
            search_tv.setText(info.key);
            // The second line shows the city and district separated by two spaces.
            search_address.setText(info.city + "  " + info.district);
            return convertView;
        }

    }

    /**
     * Makes the host's app bar transparent outside self mode; the cast requires the host to be an
     * AppBarActivity.
     */
    public void setNavigationBarBackground() {
        if (activity != null && !isSelf) {
            ((AppBarActivity) activity).setAppBarBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

}
