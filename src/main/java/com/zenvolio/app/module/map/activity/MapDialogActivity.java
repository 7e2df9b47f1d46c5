/*
 * A list dialog filled once from MAP_REGION_LIST. The request is built from the intent's "id",
 * "type" and "from". An ArrayAdapter with its own row view holds the returned bubbles. A tapped
 * row's bubble goes to MapProtocolHandler.handleEvent. The close control is the only click this
 * screen handles, and it is the path that sets RESULT_OK.
 */
package com.zenvolio.app.module.map.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.zenvolio.app.bean.Bubble;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.network.restful.api.request.map.MapRegionResponse;
import com.zenvolio.app.util.protocol.MapProtocolHandler;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;

/**
 * The content of one map region, as a dialog: extras "extra_title", "id" (region), "type", "from"
 * (filters). An entry opens its content; the close button returns RESULT_OK, so the map reloads.
 */
public class MapDialogActivity extends SuperActivity {
    /**
     * Holds the bubbles in answer order; the click handler reads the bubble from the adapter, so
     * row positions always match.
     */
    private ArrayAdapter<Bubble> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_dialog);
        ((TextView) findViewById(R.id.mapDialogTitle)).setText(getIntent().getStringExtra("extra_title"));
        findViewById(R.id.mapDialogClose).setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.mapDialogList);
        // The resource id is 0 because getView is overridden and inflates its own row, so the base
        // class never needs a layout.
        adapter = new ArrayAdapter<Bubble>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused; both the address text and the image are set again for
                // the new bubble.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_map_dialog, parent, false);
                Bubble bubble = getItem(position);
                ((TextView) view.findViewById(R.id.mapDialogItemTv)).setText(bubble.getAddress());
                // The placeholder shows until the bubble's image loads.
                Glide.with(MapDialogActivity.this).load(bubble.getImg()).placeholder(R.drawable.map_img_text)
                        .into((ImageView) view.findViewById(R.id.mapDialogItemIv));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MapProtocolHandler.handleEvent(MapDialogActivity.this, adapter.getItem(position));
            }
        });
        loadRegion();
    }

    private void loadRegion() {
        ApiParam param = new ApiParam();
        String id = getIntent().getStringExtra("id");
        // id and from are sent only when they are non-empty; type is always sent, as 0 when the
        // extra is missing.
        if (!TextUtils.isEmpty(id)) {
            param.putParam("id", id);
        }
        param.putParam("type", getIntent().getIntExtra("type", 0));
        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            param.putParam("from", from);
        }
        param.putParam("iid", getBindIid());
        param.setUrl(Url.MAP_REGION_LIST);
        param.setResponseClazz(MapRegionResponse.class);
        BaseApplication.getInstance().getRequestQueue().add(new ApiRequest(param, new MyResponseListener<MapRegionResponse>(this) {
            public void onResponse(MapRegionResponse response) {
                super.onResponse(response);
                if (response.isSuccess() && response.getData() != null) {
                    // addAll appends; the list is filled only once because loadRegion runs only
                    // from onCreate, and a second call would add the rows again.
                    adapter.addAll(response.getData());
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view do nothing, since this handler does not pass them on to the
        // base class.
        if (v.getId() == R.id.mapDialogClose) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
