package com.zenvolio.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.zenvolio.core.media.activity.MediaPickerActivity;

public class BaseUtils {

    /**
     * The image URL asking the server for a w x h rendition.
     */
    public static String transformImageUrl(String url, int w, int h) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + w + "&h=" + h;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void notifyScanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The coordinates as text, "lat,lng": the address line when no address is known.
     */
    public static String assemblyLatLng(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    public static void executeAsyncTask(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Lets the user pick up to maxCount pictures; they come back to the fragment's onActivityResult
     * as "extra_multiple_images_path" (String[]).
     */
    public static void selectMultiImage(Fragment fragment, int maxCount, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MediaPickerActivity.class);
        intent.putExtra(MediaPickerActivity.EXTRA_MAX, maxCount);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Lets the user pick one short video; it comes back to the fragment's onActivityResult as
     * "extra_video_path" and "extra_video_time" (seconds).
     */
    public static void aliyunSortVideo(Context activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(MediaPickerActivity.EXTRA_VIDEO, true);
        fragment.startActivityForResult(intent, requestCode);
    }
}
