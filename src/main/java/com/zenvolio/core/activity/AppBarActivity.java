/*
 * Wraps every subclass's layout in a shared app bar frame with back, title and right-text views.
 * setContentView must run before the app bar setters, which look up views inside the frame. Back
 * finishes the screen and the right text calls onAppBarRightClick, which subclasses override.
 */
package com.zenvolio.core.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.app3075.R;

/**
 * A screen whose content sits under an app bar with back, title and right text.
 */
public class AppBarActivity extends SuperActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_app_bar);
        // Inflates the subclass layout into appBarContent and attaches it there.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.appBarContent), true);
        findViewById(R.id.appBarBack).setOnClickListener(this);
        findViewById(R.id.appBarRight).setOnClickListener(this);
    }

    public View getAppBar() {
        return findViewById(R.id.appBar);
    }

    public void setAppBarTitle(String title) {
        ((TextView) findViewById(R.id.appBarTitle)).setText(title);
    }

    public void setAppBarRightText(String text) {
        ((TextView) findViewById(R.id.appBarRight)).setText(text);
    }

    public void setAppBarBackgroundColor(int color) {
        getAppBar().setBackgroundColor(color);
    }

    /**
     * Empty by default, so the right text does nothing unless overridden.
     */
    public void onAppBarRightClick() {
    }

    /**
     * Subclasses that override onClick must pass unknown views to super, or back and right stop
     * working.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.appBarBack) {
            finish();
        } else if (v.getId() == R.id.appBarRight) {
            onAppBarRightClick();
        }
    }
}
