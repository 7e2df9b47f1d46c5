/*
 * Hosts the two map fragments in one container and switches between them by hiding and showing,
 * never replacing, so each map keeps its state while hidden. Tab clicks go through onClick into
 * showFragment, which also tracks currentFragment, the map that the publish tab acts on. The right
 * panel is filled by showRightDrawer from a server request. filterItems and filterAdapter are
 * filled together in the same order, so a row's position in the panel is also its index in
 * filterItems. A successful result from the publish screen is parsed and sent from
 * onActivityResult.
 */
package com.zenvolio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvolio.app.bean.MapRecomd;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.map.fragment.GlobalMapFragment;
import com.zenvolio.app.module.map.fragment.RadioMapFragment;
import com.zenvolio.app.network.restful.api.request.map.MapRecomdResponse;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.util.SendFeedUtils;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.MyGsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the map fragments above a bottom tab bar (a tab shows its fragment and hides the
 * others; the publish tab starts publishing on the map shown), and a right-side panel of filter
 * items.
 */
public class IndexActivity extends AppBarActivity {
    /**
     * Null until onCreate either finds a restored instance or creates one, and never null after
     * that.
     */
    private GlobalMapFragment globalMapFragment;
    /**
     * Created in onCreate but not added until its tab is first shown, when showFragment adds it to
     * the container.
     */
    private RadioMapFragment radioMapFragment;
    /**
     * Whichever map is visible, or null before the first showFragment call; the publish tab uses
     * it to choose which map publishes.
     */
    private Fragment currentFragment;
    private View rightDrawer;
    /**
     * Kept in step with filterAdapter: same size and order, so the panel row at position p is
     * filterItems.get(p).
     */
    private final List<MapRecomd> filterItems = new ArrayList<>();
    private ArrayAdapter<String> filterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        setAppBarTitle(getString(R.string.app_name));
        // the map makes the app bar transparent: it shows this, as dark as the map's top covering
        getWindow().setBackgroundDrawableResource(R.color.new_black);
        findViewById(R.id.tabMap).setOnClickListener(this);
        findViewById(R.id.tabRadio).setOnClickListener(this);
        findViewById(R.id.tabPublish).setOnClickListener(this);
        rightDrawer = findViewById(R.id.rightDrawer);
        rightDrawer.setOnClickListener(this);
        ListView drawerList = (ListView) findViewById(R.id.drawerList);
        filterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        drawerList.setAdapter(filterAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes filterItems directly, which holds because both lists
                // are refilled together in showRightDrawer.
                globalMapFragment.setFilters(filterItems.get(position));
                rightDrawer.setVisibility(View.GONE);
            }
        });
        // after a re-creation the fragment manager has brought the maps back already, the one
        // that was shown not hidden
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof RadioMapFragment) {
                radioMapFragment = (RadioMapFragment) restored;
            } else if (restored instanceof GlobalMapFragment) {
                globalMapFragment = (GlobalMapFragment) restored;
            } else {
                continue; // the image loader's own fragment
            }
            // The visible restored map becomes currentFragment, so the next tab switch hides it
            // instead of leaving two maps shown.
            if (!restored.isHidden()) {
                currentFragment = restored;
            }
        }
        // On a fresh start no map was restored, so the global map is created and added as the
        // first visible one.
        if (globalMapFragment == null) {
            globalMapFragment = new GlobalMapFragment();
            showFragment(globalMapFragment);
        }
        if (radioMapFragment == null) {
            radioMapFragment = new RadioMapFragment();
        }
    }

    private void showFragment(Fragment fragment) {
        // Tapping the tab of the map already shown starts no transaction.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        // The first show of a map adds it to the container; later shows only unhide it, so it is
        // never added twice.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.fragmentContainer, fragment);
        }
        ft.commit();
        // Set right after commit, before the transaction runs, so a second tap straight away
        // already sees the new current map.
        currentFragment = fragment;
    }

    public View getTabBottomTool() {
        return findViewById(R.id.tabBottomTool);
    }

    /**
     * Opens the right panel with the server's filter items for types ("1,2" content, "3" roles).
     */
    public void showRightDrawer(String types) {
        ApiParam param = new ApiParam();
        // The request carries the bound iid, the types string and the id of the current role for
        // that iid.
        param.putParam("iid", getBindIid());
        param.putParam("type", types);
        param.putParam("rid", BaseApplication.getCurrentUserRole(getBindIid()).getId());
        param.setUrl(Url.MAP_RECOMEND);
        param.setResponseClazz(MapRecomdResponse.class);
        BaseApplication.getInstance().getRequestQueue().add(new ApiRequest(param, new MyResponseListener<MapRecomdResponse>(this) {
            public void onResponse(MapRecomdResponse response) {
                super.onResponse(response);
                // A failed response or null data leaves the old items in place and keeps the panel
                // closed.
                if (response.isSuccess() && response.getData() != null) {
                    filterItems.clear();
                    // Both lists are cleared before refilling, so a second opening replaces the
                    // items rather than appending to them.
                    filterAdapter.clear();
                    for (MapRecomd item : response.getData()) {
                        filterItems.add(item);
                        filterAdapter.add(item.getName());
                    }
                    rightDrawer.setVisibility(View.VISIBLE);
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    /**
     * A feed back from the publish screen goes to the map that asked for it first, and only then is
     * sent, so that the map holds the feed whenever the send result comes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries a "feed_string" extra is handled; the extra is JSON that
        // is parsed into a MyFeed and handed to SendFeedUtils.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("feed_string")) {
            new SendFeedUtils(this).sendFeed(MyGsonUtils.gson.fromJson(data.getStringExtra("feed_string"), MyFeed.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabMap:
                showFragment(globalMapFragment);
                break;
            case R.id.tabRadio:
                showFragment(radioMapFragment);
                break;
            case R.id.tabPublish:
                // Any state other than the radio map being shown, including a null
                // currentFragment, publishes on the global map.
                if (currentFragment == radioMapFragment) {
                    radioMapFragment.onPublishMapClick();
                } else {
                    globalMapFragment.onPublishMapClick();
                }
                break;
            case R.id.rightDrawer:
                // A tap on the panel's own view closes it without choosing a filter.
                rightDrawer.setVisibility(View.GONE);
                break;
            default:
                // Ids not handled here are passed to the base activity's handler.
                super.onClick(v);
                break;
        }
    }
}
