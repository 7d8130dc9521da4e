package com.brilenex.mobile.trecetv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyAppWebViewClient extends WebViewClient

{
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        // Returning true tells the WebView not to load the URL itself; only the branch for an
        // already marked own page sets it to false.
        boolean res = true;
        String url = request.getUrl().toString();

// Los enlaces mailto se abren con la aplicación de correo
        if (url.contains("mailto:")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        } else {
            String dom = request.getUrl().getHost();
            String args = null;
            // getQueryParameter throws on opaque URIs; any failure leaves args null, which is then
            // treated like an unmarked page.
            try {
                args = request.getUrl().getQueryParameter("n3webapp");
            } catch (Exception e) {
            }

            Log.d("STATE", "Param: " + args);
            if (isOwnHost(dom)) {
// Las páginas propias se recargan marcadas con n3webapp=yes
                if (args == null) {
                    if (url.indexOf("?") == -1) {
                        url += "?";
                        url += "n3webapp=yes";
                    } else {
                        url += "&n3webapp=yes";
                    }
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("n3webapp", "yes");
                    // loadUrl starts a new navigation, so res stays true to stop the unmarked
                    // original from loading as well.
                    view.loadUrl(url, extraHeaders);
                    res = true;
                    Log.d("STATE", "**" + url);
                } else {
                    Log.d("STATE", "--" + url);
                    res = false;
                }
            } else  {
                // A null host, such as from a URL without an authority, falls through to the
                // generic external viewer.
                if (dom == null || dom.indexOf("facebook") == -1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/187753447943173"));
                    try {
                        view.getContext().startActivity(facebookIntent);
                    } catch (ActivityNotFoundException e) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            }
        }
        return res;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean res = true;

// Los enlaces mailto se abren con la aplicación de correo
        if (url.contains("mailto:")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        } else {
            String args = null;
            try {
                // The same opaque-URI case applies here; args stays null on failure.
                args = Uri.parse(url).getQueryParameter("n3webapp");
            } catch (Exception e) {
            }

            Log.d("STATE", "Param: " + args);
            if (isOwnHost(Uri.parse(url).getHost())) {
// Las páginas propias se recargan marcadas con n3webapp=yes
                if (args == null) {
                    if (url.indexOf("?") == -1) {
                        url += "?";
                        url += "n3webapp=yes";
                    } else {
                        url += "&n3webapp=yes";
                    }
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("n3webapp", "yes");
                    view.loadUrl(url, extraHeaders);
                    res = true;
                    Log.d("STATE", "**" + url);
                } else {
                    Log.d("STATE", "--" + url);
                    res = false;
                }
            } else  {
                // Unlike the request overload, this checks the whole URL string, so "facebook" in
                // a path or query also matches.
                if (url.indexOf("facebook") == -1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/146133275443311"));
                    try {
                        view.getContext().startActivity(facebookIntent);
                    } catch (ActivityNotFoundException e) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            }
        }
        return res;
    }

    /**
     * Matches the bare domain or any subdomain, ignoring case. Locale.ROOT keeps lowercasing
     * independent of the device locale. The leading dot in the suffix stops a host that only ends
     * in the same letters from matching. A null host returns false, so the caller treats it as
     * external.
     */
    private static boolean isOwnHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("13tv.es") || h.endsWith(".13tv.es");
    }
}
