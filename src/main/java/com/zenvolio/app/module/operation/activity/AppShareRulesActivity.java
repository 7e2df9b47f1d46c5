/*
 * Shows the rules text passed in the "rules" extra as HTML in a WebView under a fixed title; the
 * other overrides only defer to AppBarActivity.
 */
package com.zenvolio.app.module.operation.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zenvolio.app3075.R;
import com.zenvolio.core.activity.AppBarActivity;

public class AppShareRulesActivity extends AppBarActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_share_rules);
        initView();
    }

    private void initView() {
        setAppBarTitle("规则说明");
        String rules = getIntent().getStringExtra("rules");
        webView = findViewById(R.id.webView);
        // With a null base URL the string itself is loaded as inline UTF-8 HTML rather than a page
        // fetched by address.
        webView.loadDataWithBaseURL(null, rules, "text/html", "utf-8", null);
    }

    @Override
    public void onAppBarRightClick() {
        super.onAppBarRightClick();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
