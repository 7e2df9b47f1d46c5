/*
 * Application class that sets the app's server host from a resource at start. It keeps a static
 * instance so other classes can reach the app, builds a Volley request queue on first use, and
 * reads the signed-in role from shared preferences on every call.
 */
package com.zenvolio.core;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.zenvolio.app3075.R;
import com.zenvolio.core.bean.UserRole;
import com.zenvolio.core.config.Url;

import java.io.File;

public class BaseApplication extends Application {
    /**
     * Sign-in (outside this part of the app) keeps the signed-in role here: id, nickname, imgPath.
     */
    public static final String PREFS_ROLE = "user_role";

    private static BaseApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance and getCurrentUserRole depend on this, so they return or fail on null before
        // onCreate has run.
        instance = this;
        // Runs before any request, so Url.HOST and App_SHARE_URL point at the configured server.
        Url.setHost(getString(R.string.server_host));
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Cached responses go under a "volley" folder in the app's cache dir; the queue is
            // started once, when created.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * The signed-in role, or a guest role (id 0) when nobody is signed in.
     */
    public static UserRole getCurrentUserRole(long iid) {
        SharedPreferences sp = instance.getSharedPreferences(PREFS_ROLE, MODE_PRIVATE);
        // Missing keys give id 0 and empty nickname and image path.
        return new UserRole(sp.getLong("id", 0), sp.getString("nickname", ""), sp.getString("imgPath", ""));
    }
}
