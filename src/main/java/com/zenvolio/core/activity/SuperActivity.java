package com.zenvolio.core.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenvolio.app3075.R;

public class SuperActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The item (app) this screen is bound to: the intent's "iid", else the app's own.
     */
    public long getBindIid() {
        return getIntent().getLongExtra("iid", getResources().getInteger(R.integer.bind_iid));
    }

    /**
     * Whether this screen draws under a translucent status bar; none here does.
     */
    public boolean isChangeStatusBar() {
        return false;
    }

    public Class<?> getActivityClass() {
        return getClass();
    }

    @Override
    public void onClick(View v) {
    }
}
