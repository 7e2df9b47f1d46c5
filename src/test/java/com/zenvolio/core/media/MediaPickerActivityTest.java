package com.zenvolio.core.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zenvolio.app3075.R;
import com.zenvolio.core.media.activity.MediaPickerActivity;
import com.zenvolio.core.util.BaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

    public static class HostFragment extends Fragment {
        int requestCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    @Test
    public void picksTickedPicturesUpToTheMaximumForTheFragment() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        new File(dir, "trip").mkdirs();
        String[] names = {"a.jpg", "trip/b.png", "c.jpg", "notes.txt"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            f.createNewFile();
            f.setLastModified(1_000_000L * (i + 1));
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment fragment = new HostFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        BaseUtils.selectMultiImage(fragment, 2, 1000);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, started.intent).setup().get();
        ListView list = picker.findViewById(R.id.mediaList);
        assertEquals(3, list.getCount());  // newest first: c.jpg, trip/b.png, a.jpg
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 1, 1);  // a third one is refused
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.appBarRight).performClick();

        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1000, fragment.requestCode);
        assertArrayEquals(new String[]{new File(dir, "c.jpg").getPath(), new File(dir, "a.jpg").getPath()},
                fragment.data.getStringArrayExtra("extra_multiple_images_path"));
    }

    @Test
    public void picksOneVideoWithUnknownLength() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File video = new File(dir, "walk.mp4");
        video.createNewFile();
        Intent intent = new Intent().putExtra(MediaPickerActivity.EXTRA_VIDEO, true);
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
        ((ListView) picker.findViewById(R.id.mediaList)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.appBarRight).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(video.getPath(), result.getStringExtra("extra_video_path"));
        assertEquals(0, result.getIntExtra("extra_video_time", -1));
    }
}
