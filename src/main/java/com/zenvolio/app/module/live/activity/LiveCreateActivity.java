/*
 * Callers build the intent with newIntent, whose extra keys are the ones onCreate reads back. A
 * tap on the create button runs createLive, which checks the title, posts to LIVE_CREATE and, on
 * success, sets RESULT_OK and finishes. A failed answer leaves the screen open so the user can try
 * again.
 */
package com.zenvolio.app.module.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.app.config.Url;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.BaseResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.BaseUtils;

/**
 * Creates a live room at a place: the user gives a title, the server creates the room, and the
 * screen returns its cover "imageUrl", its "id", "lat" and "lng".
 */
public class LiveCreateActivity extends AppBarActivity {
    private EditText titleEt;
    private int type;
    private String address;
    private double lat, lng;

    /**
     * The four keys here must match those read in onCreate; an intent built any other way falls
     * back to type 0, a null address and coordinates of 0.
     */
    public static Intent newIntent(Context context, int type, String address, double lat, double lng) {
        Intent intent = new Intent(context, LiveCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("address", address);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_create);
        setAppBarTitle("创建直播");
        type = getIntent().getIntExtra("type", 0);
        address = getIntent().getStringExtra("address");
        // The coordinates are kept as given and sent back unchanged in the result.
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        titleEt = (EditText) findViewById(R.id.liveTitleEt);
        ((TextView) findViewById(R.id.liveAddressTv)).setText(address);
        findViewById(R.id.liveCreateBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.liveCreateBtn) {
            createLive();
        } else {
            super.onClick(v);
        }
    }

    private void createLive() {
        String title = titleEt.getText().toString().trim();
        // A title made only of spaces trims to empty and gets a toast, with no request sent.
        if (title.isEmpty()) {
            BaseUtils.showToast(this, "请输入直播标题");
            return;
        }
        ApiParam apiParam = new ApiParam();
        apiParam.setResponseClazz(LiveCreateResponse.class);
        apiParam.setUrl(Url.LIVE_CREATE);
        apiParam.putParam("title", title);
        apiParam.putParam("type", type);
        // The address is sent only when it is non-empty; type, lat and lng are always sent, even
        // when they are 0.
        if (!TextUtils.isEmpty(address)) {
            apiParam.putParam("address", address);
        }
        apiParam.putParam("lat", lat);
        apiParam.putParam("lng", lng);
        // The room is created under the current role of the bound iid.
        apiParam.putParam("rid", BaseApplication.getCurrentUserRole(getBindIid()).getId());
        apiParam.putParam("iid", getBindIid());
        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<LiveCreateResponse>(this) {
            @Override
            public void onResponse(LiveCreateResponse response) {
                super.onResponse(response);
                // On a non-success answer nothing happens here and the screen stays open.
                if (response.isSuccess()) {
                    Intent data = new Intent();
                    // The cover URL and id come from the server; lat and lng below are this
                    // screen's own values, not values from the response.
                    data.putExtra("imageUrl", response.data.imageUrl);
                    data.putExtra("id", response.data.id);
                    data.putExtra("lat", lat);
                    data.putExtra("lng", lng);
                    // The result is set before finish, so the caller's onActivityResult receives
                    // RESULT_OK with these four extras.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }, new MyResponseErrorListener(this));
        BaseApplication.getInstance().getRequestQueue().add(apiRequest);
    }

    /**
     * data: {"id": the room's id, "imageUrl": its cover}.
     */
    public static class LiveCreateResponse extends BaseResponse {
        /**
         * Private, but the enclosing activity reads it directly, which Java allows for nested
         * classes.
         */
        private Data data;

        static class Data {
            private long id;
            private String imageUrl;
        }
    }
}
