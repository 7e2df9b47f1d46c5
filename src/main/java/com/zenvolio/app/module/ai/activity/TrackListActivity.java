/*
 * Keeps one list of roles, tracks, that backs both the adapter's rows and the row click that opens
 * SelfMapActivity. Every text change in the search box calls loadData with the trimmed text.
 * loadData cancels every request tagged with this activity before it queues the new one, so only
 * the newest query's answer can replace the list. onDestroy cancels under the same tag, so no
 * answer arrives after the screen is gone.
 */
package com.zenvolio.app.module.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.ai.bean.Track;
import com.zenvolio.app.module.ai.bean.response.TrackListResponse;
import com.zenvolio.app.module.map.activity.SelfMapActivity;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The roles that have footprints on the map, searched by nickname as it is typed; choosing one
 * opens the map of that role's footprints.
 */
public class TrackListActivity extends AppBarActivity {
    /**
     * Replaced whole on each successful answer; getCount, getView and the click handler all index
     * this same list.
     */
    private final List<Track> tracks = new ArrayList<>();
    private TrackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_list);
        setAppBarTitle("搜索足迹");
        EditText searchEt = (EditText) findViewById(R.id.searchEt);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a request; trimming makes "ab " send the same nickname as "ab".
                loadData(s.toString().trim());
            }
        });
        ListView trackList = (ListView) findViewById(R.id.trackList);
        adapter = new TrackAdapter();
        trackList.setAdapter(adapter);
        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into tracks, which holds because the
                // adapter reads the same list with no offset.
                Track track = tracks.get(position);
                Intent intent = new Intent(TrackListActivity.this, SelfMapActivity.class);
                // These two extras are what SelfMapActivity reads: its title from "extra_title"
                // and, through its map fragment, the role from "role_id".
                intent.putExtra("role_id", track.getId());
                intent.putExtra("extra_title", track.getNickname());
                startActivity(intent);
            }
        });
        // The first load sends an empty nickname before anything has been typed.
        loadData("");
    }

    /**
     * Asks for the roles whose nickname contains the text; the answer to an older text is dropped.
     */
    private void loadData(String nickname) {
        ApiParam param = new ApiParam();
        param.putParam("nickname", nickname);
        param.putParam("iid", getBindIid());
        param.setUrl(Url.TRACK_LIST);
        param.setResponseClazz(TrackListResponse.class);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<TrackListResponse>(this) {
            @Override
            public void onResponse(TrackListResponse response) {
                super.onResponse(response);
                // A failure or null data keeps the previous results on screen.
                if (response.isSuccess() && response.getData() != null) {
                    tracks.clear();
                    tracks.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        }, new MyResponseErrorListener(this));
        // Tagging and then cancelAll(this) before add: if "a" is still pending when "ab" is typed,
        // the "a" request is cancelled, so its late answer cannot overwrite the answer for "ab".
        request.setTag(this);
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        queue.cancelAll(this);
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so that no listener runs against a destroyed activity.
        BaseApplication.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    private class TrackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tracks.size();
        }

        @Override
        public Object getItem(int position) {
            return tracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since tracks carry no separate row key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the avatar, nickname and count are all set again below, so
            // a reused row shows nothing from its old track.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_track, parent, false);
            }
            Track track = tracks.get(position);
            ImageView avatarIv = (ImageView) convertView.findViewById(R.id.avatarIv);
            // The avatar URL is asked for at 96 by 96 and cut to a circle, with the placeholder
            // shown until it loads.
            Glide.with(TrackListActivity.this).load(BaseUtils.transformImageUrl(track.getImgPath(), 96, 96))
                    .placeholder(R.drawable.placeholder_me_avatar)
                    .bitmapTransform(new CircleCropTransformation(TrackListActivity.this))
                    .into(avatarIv);
            ((TextView) convertView.findViewById(R.id.nicknameTv)).setText(track.getNickname());
            ((TextView) convertView.findViewById(R.id.numTv)).setText(track.getNum() + " 个足迹");
            return convertView;
        }
    }
}
