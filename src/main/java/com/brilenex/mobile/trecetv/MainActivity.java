/*
 * Builds a WebView as the activity's whole content, routes its link handling through
 * MyAppWebViewClient and loads the home page carrying the n3webapp=yes marker.
 */
package com.brilenex.mobile.trecetv;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows 13tv.es in a WebView whose links MyAppWebViewClient handles.
 */
public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new MyAppWebViewClient());
        setContentView(webView);
        webView.loadUrl("https://www.13tv.es/?n3webapp=yes");
    }
}
