package com.zenvolio.app3075;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenvolio.core.config.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs one activity of the app under Robolectric (the Android host).
 * System properties: launch.activity (class name), launch.extras ("key=value;..." with values
 * "int:3", "long:3", "double:1.5", "bool:true", "array:a|b" or a plain string), launch.server
 * (a server address; default: the stub server, started here), launch.role ("id,nickname,imgPath",
 * stored as sign-in would), launch.location ("lat,lng": the device's last known gps fix),
 * launch.address (what the device's geocoder answers for any place), launch.wait (ms to let loads
 * finish), launch.png (where the window goes).
 * Not a test: its name does not end in Test, so "mvn test" skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceGeocoder.class)
public class ActivityLauncher {

    @Test
    public void launch() throws Exception {
        String server = System.getProperty("launch.server", "");
        if (server.isEmpty()) {
            TestSupport.useServer();
        } else {
            Url.setHost(server.endsWith("/") ? server : server + "/");
        }
        System.out.println("server: " + Url.HOST);
        String role = System.getProperty("launch.role", "");
        if (!role.isEmpty()) {
            String[] r = (role + ",,").split(",", -1);
            TestSupport.signIn(Long.parseLong(r[0].trim()), r[1], r[2]);
        }
        String location = System.getProperty("launch.location", "");
        if (!location.isEmpty()) {
            String[] ll = location.split(",");
            DeviceGeocoder.locate(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
        }
        String address = System.getProperty("launch.address", "");
        DeviceGeocoder.answer(address.isEmpty() ? null : address);
        Class<?> cls = Class.forName(System.getProperty("launch.activity", "com.zenvolio.app.activity.IndexActivity"));
        Intent intent = new Intent();
        for (String pair : System.getProperty("launch.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                putExtra(intent, pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
        TestSupport.idleFor(Long.parseLong(System.getProperty("launch.wait", "3000")));
        View window = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName() + " ==");
        for (String text : TestSupport.texts(window)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));  // a first draw starts the images' cross-fades; let them end
        TestSupport.idleFor(500);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launch.png", "target/launch.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + png.getAbsolutePath());
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (value.startsWith("int:")) {
            intent.putExtra(key, Integer.parseInt(value.substring(4)));
        } else if (value.startsWith("long:")) {
            intent.putExtra(key, Long.parseLong(value.substring(5)));
        } else if (value.startsWith("double:")) {
            intent.putExtra(key, Double.parseDouble(value.substring(7)));
        } else if (value.startsWith("bool:")) {
            intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
        } else if (value.startsWith("array:")) {
            intent.putExtra(key, value.substring(6).split("\\|"));
        } else {
            intent.putExtra(key, value);
        }
    }
}
