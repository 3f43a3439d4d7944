/*
 * Shows the help page in a WebView. The server base comes from the JVM system property
 * "dt.server", or a built-in default when it is unset, followed by the help topic path with
 * type=0.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;

public class HelpWebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help_web);
        initViews();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        tvTitle.setText(getResources().getString(R.string.text_help));
        webView.loadUrl(System.getProperty("dt.server", "http://help.example") + "/topic/toShowHelp?type=0");
    }
}
