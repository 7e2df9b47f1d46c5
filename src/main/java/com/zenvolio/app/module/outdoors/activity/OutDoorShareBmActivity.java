/*
 * Shows an outing share poster in a fragment and lets the user save it or send it to WeChat.
 * initView reads the starting style and shows its fragment. Each tap on the right text moves to
 * the next style and replaces the fragment. The save and share buttons both ask the current
 * fragment for a bitmap, and do nothing when it returns null.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvolio.app.module.outdoors.fragment.OutDoorShareBmFragment;
import com.zenvolio.app3075.R;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.openapi.wechat.WeixinShareUtils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.ImageBmUtils;

import java.text.SimpleDateFormat;

/**
 * Outing share poster in one of eleven styles; the app bar's right text turns to the next style.
 * The intent's extras are read by OutDoorShareBmFragment; "style" picks the first style shown.
 */
public class OutDoorShareBmActivity extends AppBarActivity implements WeixinShareUtils.Callback {

    /**
     * Styles are numbered 1 to 11.
     */
    private static final int STYLE_COUNT = 11;

    private OutDoorShareBmFragment selectFragment;
    private int style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdoor_sharebm);
        initView();
    }

    private void initView() {
        setAppBarTitle("分享海报");
        setAppBarRightText("换个样式");
        findViewById(R.id.saveLocalTv).setOnClickListener(this);
        findViewById(R.id.wxCircleTv).setOnClickListener(this);
        findViewById(R.id.wxFriendTv).setOnClickListener(this);
        // A missing "style" extra starts at style 1.
        style = getIntent().getIntExtra("style", 1);
        showTab();
    }

    @Override
    public void onAppBarRightClick() {
        super.onAppBarRightClick();
        // Cycles 1→2→…→11→1; for example 11 % 11 + 1 = 1 and 3 % 11 + 1 = 4.
        style = style % STYLE_COUNT + 1;
        showTab();
    }

    private void showTab() {
        OutDoorShareBmFragment fragment = OutDoorShareBmFragment.getShareBmFragment(style);
        // replace removes the previous style's fragment, so only one poster sits in
        // fragmentContainer at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        // Every save and share call draws from this fragment, so it must track the last one put
        // in.
        selectFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveLocalTv) {
            Bitmap bitmap = selectFragment.createShareBitmap();
            if (bitmap != null)
                saveShareImage(bitmap);
        } else if (v.getId() == R.id.wxFriendTv) {
            shareToWeixin(0);
        } else if (v.getId() == R.id.wxCircleTv) {
            shareToWeixin(1);
        } else {
            // Passes app bar back and right clicks to AppBarActivity, which finishes the screen or
            // calls onAppBarRightClick.
            super.onClick(v);
        }
    }

    /**
     * scene 0 is a WeChat friend, 1 the moments; the thumbnail is the poster at 40%.
     */
    private void shareToWeixin(int scene) {
        Bitmap bitmap = selectFragment.createShareBitmap();
        if (bitmap != null) {
            // Set before sharing so the result comes back to this activity.
            WeixinShareUtils.getInstance().setCallback(this);
            Matrix matrix = new Matrix();
            matrix.setScale(0.4f, 0.4f);
            // A 1000 x 1600 poster gives a 400 x 640 thumbnail; the full bitmap is sent alongside
            // it.
            Bitmap thumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, false);
            WeixinShareUtils.getInstance().shareImage(thumb, bitmap, scene);
        }
    }

    private void saveShareImage(Bitmap bitmap) {
        // The name is month and day unpadded, a dash, then hour unpadded with two-digit minutes
        // and seconds, plus ".jpg".
        String filename = new SimpleDateFormat("Md-Hmmss").format(System.currentTimeMillis()) + ".jpg";
        // A null result is treated as a failed save.
        if (ImageBmUtils.saveBitmap(FileSaveDir.SAVE_IMAGE, filename, bitmap) != null) {
            // Asks the system to scan the new file so it shows up in the gallery.
            BaseUtils.notifyScanFile(this, FileSaveDir.SAVE_IMAGE + filename);
            Toast.makeText(this, "图片已保存到" + FileSaveDir.SAVE_IMAGE, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }
}
