package com.valretro.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** CommonWebView passes the WebView's client events to its WebViewCallback and injects common_webview.js. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest {

    @Test
    public void pageEventsReachTheCallback() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CommonWebView webView = new CommonWebView(activity);
        List<String> events = new ArrayList<>();
        webView.setup(new DefaultWebClient(), new WebViewCallback(webView) {
            @Override public void onPageStarted(String url) { events.add("started " + url); }
            @Override public void onPageFinished(String url) { events.add("finished " + url); }
            @Override public boolean isBlocked(String url) { return url.contains("ads."); }
            @Override public void onPageBlocked() { events.add("blocked"); }
        });
        ShadowWebView shadow = shadowOf(webView);
        shadow.performSuccessfulPageLoadClientCallbacks(); // loads then call the clients' page events

        webView.loadUrl("https://ads.example/banner");
        webView.loadUrl("https://example.com/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/", shadow.getLastLoadedUrl());

        assertEquals(Arrays.asList("blocked", "started https://example.com/", "finished https://example.com/"), events);
        assertTrue(webView.isPageLoaded());
        assertTrue(shadow.getLastEvaluatedJavascript().contains("window.__webview__ = {"));

        // the page script reports its media through "__native__"; the video requests seen are added
        List<JSONObject> results = new ArrayList<>();
        webView.selectMediasWithScript(false, null, results::add);
        ((NativeBridge) shadow.getJavascriptInterface("__native__"))
                .onSelectMedias("{\"video\":[{\"url\":\"https://example.com/v.mp4\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/v.mp4", results.get(0).getJSONArray("video").getJSONObject(0).getString("url"));
        assertEquals(0, results.get(0).getJSONArray("fuzzyVideo").size());
    }
}
