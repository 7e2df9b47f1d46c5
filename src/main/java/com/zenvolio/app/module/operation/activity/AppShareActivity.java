/*
 * Screen for sharing the app: it adds one AppShareBmFragment and turns that fragment's rendered
 * card into an image. The save button writes the image to FileSaveDir.SAVE_IMAGE and asks for a
 * media scan. The wxFriendTv and wxCircleTv buttons send it through WeixinShareUtils with a
 * 0.4-scale thumbnail, registering this activity as the callback first. The app bar's right text
 * opens AppShareRulesActivity with the rules HTML taken from the fragment.
 */
package com.zenvolio.app.module.operation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvolio.app.module.operation.fragment.AppShareBmFragment;
import com.zenvolio.app3075.R;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.openapi.wechat.WeixinShareUtils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.ImageBmUtils;

import java.text.SimpleDateFormat;

/**
 * App分享
 */
public class AppShareActivity extends AppBarActivity implements WeixinShareUtils.Callback {

    /**
     * Set once in showTab during onCreate and read by every click handler and the rules button.
     */
    private AppShareBmFragment selectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdoor_sharebm);
        initView();
    }

    private void initView() {
        setAppBarTitle("App分享");
        setAppBarRightText("查看规则");
        findViewById(R.id.saveLocalTv).setOnClickListener(this);
        findViewById(R.id.wxCircleTv).setOnClickListener(this);
        findViewById(R.id.wxFriendTv).setOnClickListener(this);
        showTab();
    }

    @Override
    public void onAppBarRightClick() {
        super.onAppBarRightClick();
        Intent intent = new Intent(this, AppShareRulesActivity.class);
        // Before the fragment's policy response arrives, this extra is an empty string.
        intent.putExtra("rules", selectFragment.getPolicyRules());
        startActivity(intent);
    }

    private void showTab() {
        AppShareBmFragment fragment = AppShareBmFragment.getShareBmFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        selectFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveLocalTv) {
            // A null bitmap means the card is not ready; the fragment has already shown its toast,
            // so nothing more is done here.
            Bitmap bitmap = selectFragment.createShareBitmap();
            if (bitmap != null)
                saveShareImage(bitmap);
        } else if (v.getId() == R.id.wxFriendTv) {
            Bitmap bitmap = selectFragment.createShareBitmap();
            if (bitmap != null) {
                WeixinShareUtils.getInstance().setCallback(this);
                // The matrix scales each side to 0.4, so a 1000 by 1500 card gives a thumbnail of
                // about 400 by 600.
                Matrix matrix = new Matrix();
                matrix.setScale(0.4f, 0.4f);
                Bitmap thumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, false);
                // The friend button passes 0 as the last shareImage argument and the circle button
                // below passes 1; otherwise the two branches match.
                WeixinShareUtils.getInstance().shareImage(thumb, bitmap, 0);

            }
        } else if (v.getId() == R.id.wxCircleTv) {
            Bitmap bitmap = selectFragment.createShareBitmap();
            if (bitmap != null) {
                WeixinShareUtils.getInstance().setCallback(this);
                Matrix matrix = new Matrix();
                matrix.setScale(0.4f, 0.4f);
                Bitmap thumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, false);
                WeixinShareUtils.getInstance().shareImage(thumb, bitmap, 1);
            }
        } else {
            super.onClick(v);
        }
    }

    private void saveShareImage(Bitmap bitmap) {
        if (bitmap != null) {
            // Month, day and hour have no zero padding, then come two-digit minutes and seconds: 5
            // March at 14:07:09 gives 35-140709.jpg.
            String filename = new SimpleDateFormat("Md-Hmmss").format(System.currentTimeMillis()) + ".jpg";
            // A null return from saveBitmap counts as failure; on success the scan makes the new
            // file visible to media apps.
            if (ImageBmUtils.saveBitmap(FileSaveDir.SAVE_IMAGE, filename, bitmap) != null) {
                BaseUtils.notifyScanFile(this, FileSaveDir.SAVE_IMAGE + filename);
                Toast.makeText(this, "图片已保存到" + FileSaveDir.SAVE_IMAGE, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "图片正在加载中，保存图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }
}
