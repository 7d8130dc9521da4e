/*
 * Starts MainActivity under Robolectric and checks, through shadows, what the activity loads and
 * what MyAppWebViewClient does with each kind of link. startApp pulls the WebView out of the
 * content frame and the client out of its shadow. Each test then calls shouldOverrideUrlLoading
 * directly, through both the WebResourceRequest overload and the String overload. Results are read
 * back only as side effects: the WebView shadow's last loaded URL and headers, or the next intent
 * the activity shadow recorded.
 */
package com.brilenex.mobile.trecetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private static final String HOME = "https://www.13tv.es/?n3webapp=yes";

    private Activity activity;
    private WebView webView;
    private MyAppWebViewClient client;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity hands the WebView straight to setContentView, so it is the first child of
        // the android.R.id.content frame.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        client = (MyAppWebViewClient) shadowOf(webView).getWebViewClient();
    }

    /** The start command of the README: MainActivity shows the marked home page. */
    @Test
    public void startsOnHomePage() {
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void ownPageIsReloadedMarked() {
        // Unmarked links on the home domain or its subdomains are taken over and reloaded with the
        // marker added, after ? when there is no query and after & when there is one.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://www.13tv.es/directo")));
        assertLoaded("https://www.13tv.es/directo?n3webapp=yes");
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://noticias.13tv.es/a?id=7")));
        assertLoaded("https://noticias.13tv.es/a?id=7&n3webapp=yes");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://13tv.es/buscar?q=cine"));
        assertLoaded("https://13tv.es/buscar?q=cine&n3webapp=yes");
    }

    @Test
    public void markedOwnPageLoadsNothing() {
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://www.13tv.es/a?n3webapp=yes")));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.13tv.es/b?x=1&n3webapp=yes"));
        // The last loaded URL is still the startup one, so returning false made no loadUrl call
        // and leaves loading to the WebView.
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void mailtoOpensMailApp() {
        // Mail links use ACTION_SENDTO rather than ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:redaccion@13tv.es")));
        assertStarted(Intent.ACTION_SENDTO, "mailto:redaccion@13tv.es");
    }

    @Test
    public void facebookOpensThePage() {
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://www.facebook.com/13tv")));
        assertStarted(Intent.ACTION_VIEW, "fb://page/187753447943173");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.facebook.com/13tv"));
        assertStarted(Intent.ACTION_VIEW, "fb://page/146133275443311");
    }

    @Test
    public void otherLinksGoOut() {
        // This host only ends with the home domain name, so it counts as foreign; non-http schemes
        // such as tel are sent out the same way.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://fake13tv.es/")));
        assertStarted(Intent.ACTION_VIEW, "https://fake13tv.es/");
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:+34911234567")));
        assertStarted(Intent.ACTION_VIEW, "tel:+34911234567");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://fake13tv.es/b"));
        assertStarted(Intent.ACTION_VIEW, "https://fake13tv.es/b");
    }

    @Test
    public void linksWithoutTheirAppDoNotCrash() {
        String page = "https://www.facebook.com/13tv";
        // With checkActivities on, starting an intent that nothing resolves throws, and only the
        // web page URL gets a resolver; every link must still return true.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
        for (String url : new String[] {page, "whatsapp://send", "mailto:a@13tv.es"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)));
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
        }
        assertStarted(Intent.ACTION_VIEW, page);
        assertStarted(Intent.ACTION_VIEW, page);
    }

    private void assertLoaded(String url) {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        // A marked reload must also send the marker as its only extra HTTP header.
        assertEquals(Collections.singletonMap("n3webapp", "yes"), shadow.getLastAdditionalHttpHeaders());
    }

    private void assertStarted(String action, String url) {
        // getNextStartedActivity removes the oldest unchecked intent, so checks must follow the
        // calls in order; with none left, the null return fails on getAction.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static WebResourceRequest request(String url) {
        // The proxy answers every method with the parsed Uri, so only getUrl gives a meaningful
        // result to the client.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
