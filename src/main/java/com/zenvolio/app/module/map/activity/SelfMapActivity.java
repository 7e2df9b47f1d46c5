package com.zenvolio.app.module.map.activity;

import android.os.Bundle;

import com.zenvolio.app.module.map.fragment.GlobalMapFragment;
import com.zenvolio.app3075.R;
import com.zenvolio.core.activity.AppBarActivity;

/**
 * The self-mode map: the map fragment with "isSelf", which reads "role_id" (long) and "type" (int)
 * from this screen's intent and shows only that role's or that type's bubbles.
 */
public class SelfMapActivity extends AppBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_map);
        setAppBarTitle(getIntent().getStringExtra("extra_title"));
        if (savedInstanceState == null) {
            GlobalMapFragment fragment = new GlobalMapFragment();
            Bundle args = new Bundle();
            args.putBoolean("isSelf", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
}
