// Stand-in for the camera and the Aliyun live pusher (a device and an outside service): registers the recording with the server.
package com.zenvolio.core.video.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.zenvolio.app.config.Url;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.BaseResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;

/**
 * Recording a live video at a place (extras lat, lng in GCJ-02, and address). The camera and the
 * Aliyun live pusher are a device and an outside service and are not rebuilt here: this plain screen
 * shows the place and its start button registers the recording with the server, then returns the
 * recording's cover "url", its "room_number", "lat" and "lng".
 */
public class AliLiveRecorderActivity extends AppBarActivity {
    private double lat, lng;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_live_recorder);
        setAppBarTitle("录制");
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        address = getIntent().getStringExtra("address");
        ((TextView) findViewById(R.id.liveRecordAddressTv)).setText(address);
        findViewById(R.id.liveRecordStartBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.liveRecordStartBtn) {
            startRecord();
        } else {
            super.onClick(v);
        }
    }

    private void startRecord() {
        ApiParam apiParam = new ApiParam();
        apiParam.setResponseClazz(LiveRecordResponse.class);
        apiParam.setUrl(Url.LIVE_RECORD);
        if (!TextUtils.isEmpty(address)) {
            apiParam.putParam("address", address);
        }
        apiParam.putParam("lat", lat);
        apiParam.putParam("lng", lng);
        apiParam.putParam("rid", BaseApplication.getCurrentUserRole(getBindIid()).getId());
        apiParam.putParam("iid", getBindIid());
        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<LiveRecordResponse>(this) {
            @Override
            public void onResponse(LiveRecordResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    Intent data = new Intent();
                    data.putExtra("url", response.data.url);
                    data.putExtra("room_number", response.data.roomNumber);
                    data.putExtra("lat", lat);
                    data.putExtra("lng", lng);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }, new MyResponseErrorListener(this));
        BaseApplication.getInstance().getRequestQueue().add(apiRequest);
    }

    /**
     * data: {"url": the cover image, "room_number": the recording's id}.
     */
    public static class LiveRecordResponse extends BaseResponse {
        private Data data;

        static class Data {
            private String url;
            @SerializedName("room_number")
            private String roomNumber;
        }
    }
}
