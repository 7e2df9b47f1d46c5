// Stand-in for the multi-image picker and the Aliyun short-video SDK's picker (that SDK is served by no registry).
package com.zenvolio.core.media.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvolio.app3075.R;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.util.BaseUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Plain stand-in for the multi-image picker and the Aliyun short-video SDK's picker (that SDK is served
 * by no registry): lists the picture files of the device's Pictures folder (or, with EXTRA_VIDEO, the
 * video files of its Movies folder), newest first, and returns the ones ticked, up to EXTRA_MAX.
 * Results: "extra_multiple_images_path" (String[]), or "extra_video_path" and "extra_video_time" (s).
 */
public class MediaPickerActivity extends AppBarActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_MAX = "extra_max";
    public static final String EXTRA_VIDEO = "extra_video";
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};

    private ListView listView;
    private List<File> files = new ArrayList<>();
    private boolean video;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        max = video ? 1 : getIntent().getIntExtra(EXTRA_MAX, 9);
        setAppBarTitle(video ? "选择视频" : "选择图片");
        setAppBarRightText("确定");

        collect(Environment.getExternalStoragePublicDirectory(
                video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        listView = (ListView) findViewById(R.id.mediaList);
        listView.setChoiceMode(video ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(findViewById(R.id.mediaEmptyTv));
        listView.setAdapter(new ArrayAdapter<>(this,
                video ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice,
                names));
        listView.setOnItemClickListener(this);
    }

    private void collect(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child);
            } else {
                String name = child.getName().toLowerCase(Locale.ROOT);
                for (String type : video ? VIDEO_TYPES : IMAGE_TYPES) {
                    if (name.endsWith(type)) {
                        files.add(child);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listView.getCheckedItemCount() > max) {
            listView.setItemChecked(position, false);
            BaseUtils.showToast(this, "最多选择" + max + "张图片");
        }
    }

    @Override
    public void onAppBarRightClick() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                paths.add(files.get(i).getPath());
            }
        }
        if (paths.isEmpty()) {
            BaseUtils.showToast(this, video ? "请选择视频" : "请选择图片");
            return;
        }
        Intent data = new Intent();
        if (video) {
            data.putExtra("extra_video_path", paths.get(0));
            data.putExtra("extra_video_time", getDuration(paths.get(0)));
        } else {
            data.putExtra("extra_multiple_images_path", paths.toArray(new String[paths.size()]));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The video's length in seconds, 0 when it cannot be read.
     */
    private static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // nothing was held
            }
        }
    }
}
