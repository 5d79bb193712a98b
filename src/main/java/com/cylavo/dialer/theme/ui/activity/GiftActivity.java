/*
 * Builds a WebView in code, makes it the whole screen and loads the page named by the gift_url
 * string; no layout or banner is used.
 */
package com.cylavo.dialer.theme.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.cylavo.dialer.theme.spheresorange.R;

/**
 * Shows the free-apps web page.
 */
public class GiftActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.gift_url));
    }
}
