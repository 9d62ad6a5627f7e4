/*
 * Builds a CommonWebView in an activity, sets it up with a DefaultWebClient and an anonymous
 * WebViewCallback subclass that records events into a list, then drives the shadowed WebView's
 * clients directly. Events travel from the WebView's clients (loads, redirects, downloads,
 * permission prompts, SSL errors) through CommonWebView into the callback, and from the injected
 * page script back through the "__native__" JavaScript interface. setup comes first in each test,
 * because the clients the later steps fetch from the shadow are the ones setup installed.
 */
package com.valretro.common.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;

import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.valretro.common.proxy.Screens;

/** CommonWebView passes the WebView's client events to its WebViewCallback and injects common_webview.js. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest {

    @Test
    public void pageEventsReachTheCallback() {
        // A plain activity is enough to host the view when no permission or result handling is
        // needed.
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
        // Without this, the shadow would record loadUrl calls but never fire the started and
        // finished events.
        shadow.performSuccessfulPageLoadClientCallbacks(); // loads then call the clients' page events

        // isBlocked returns true for this URL, so only "blocked" is recorded for it, and the last
        // loaded URL afterwards is the next one.
        webView.loadUrl("https://ads.example/banner");
        webView.loadUrl("https://example.com/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/", shadow.getLastLoadedUrl());

        assertEquals(Arrays.asList("blocked", "started https://example.com/", "finished https://example.com/"), events);
        assertTrue(webView.isPageLoaded());
        // The injected common_webview.js, which defines window.__webview__, is evaluated once the
        // page finishes.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("window.__webview__ = {"));

        // the page script reports its media through "__native__"; the video requests seen are added
        List<JSONObject> results = new ArrayList<>();
        // Registers results::add as the receiver of whatever the page script reports next through
        // the bridge.
        webView.selectMediasWithScript(false, null, results::add);
        ((NativeBridge) shadow.getJavascriptInterface("__native__"))
                .onSelectMedias("{\"video\":[{\"url\":\"https://example.com/v.mp4\"}]}");
        // Idling lets any work the bridge posted to the main thread run before the results are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/v.mp4", results.get(0).getJSONArray("video").getJSONObject(0).getString("url"));
        // No video requests were seen during the load, so the fuzzyVideo list is present but
        // empty.
        assertEquals(0, results.get(0).getJSONArray("fuzzyVideo").size());
    }

    @Test
    public void fileScriptsReachNoOtherFileSelectorsStayStringsAndUnsizedDownloadsArrive() {
        CommonWebView webView = new CommonWebView(Robolectric.setupActivity(Activity.class));
        List<String> downloads = new ArrayList<>();
        webView.setup(new DefaultWebClient(), new WebViewCallback(webView) {
            @Override public void onDownload(String url, String ua, String mimeType, long length) { downloads.add(url + " " + length); }
        });
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getAllowFileAccess());
        // File access is allowed, but scripts on file URLs cannot reach other file URLs.
        assertFalse(settings.getAllowFileAccessFromFileURLs());

        webView.inspectElements("a[href='x']");
        // The selector is passed as a double-quoted JavaScript string, so its single quotes go
        // through unchanged.
        assertEquals("window.__webview__.inspectElements(\"a[href='x']\");", shadowOf(webView).getLastEvaluatedJavascript());
        webView.deleteElements("a[title=\"x\"]");
        // Double quotes inside the selector are escaped with backslashes to stay inside that
        // string.
        assertEquals("window.__webview__.deleteElements(\"a[title=\\\"x\\\"]\");", shadowOf(webView).getLastEvaluatedJavascript());

        // a server that sends no content length: the WebView reports -1
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/f.zip", "ua", null, "application/zip", -1);
        // The length of -1 is passed through to the callback unchanged.
        assertEquals(Arrays.asList("https://example.com/f.zip -1"), downloads);
    }

    @Test
    public void aBlockedRedirectInAPopupIsReportedOnce() {
        CommonWebView webView = new CommonWebView(Robolectric.setupActivity(Activity.class));
        List<String> events = new ArrayList<>();
        webView.setup(new DefaultWebClient(), new WebViewCallback(webView) {
            @Override public boolean isBlocked(String url) { return url.contains("ads."); }
            @Override public void onPageBlocked() { events.add("blocked"); }
        });
        PopupTag tag = new PopupTag();
        tag.fromPopup = true;
        // The tag with fromPopup set marks this WebView as a popup window.
        webView.setTag(tag);
        // A main-frame redirect with no gesture, to a URL the callback blocks.
        WebResourceRequest redirect = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://ads.example/landing"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // The client returns true, taking over the load, and reports the block exactly once.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        assertEquals(Arrays.asList("blocked"), events);
    }

    @Test
    public void refusedPermissionsDenyThePageAndTheCameraAsksForItsOwn() {
        // A ProxyActivity caller records permission requests and routes their results back to the
        // WebView.
        Activity activity = Screens.caller();
        CommonWebView webView = new CommonWebView(activity);
        webView.setup(new DefaultWebClient(), new WebViewCallback(webView));
        List<String> answers = new ArrayList<>();
        PermissionRequest camera = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.com/"); }
            public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("granted"); }
            public void deny() { answers.add("denied"); }
        };
        // A page request for video capture becomes a request for Android's CAMERA permission.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(camera);
        assertTrue(answers.isEmpty()); // nothing before the user answers
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // A denied camera permission answers the page's request with deny.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("denied"), answers);

        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com/",
                (origin, allow, retain) -> answers.add(origin + " " + allow));
        asked = shadowOf(activity).getLastRequestedPermission();
        // One denial is passed for each requested permission, and the geolocation callback then
        // receives allow false for the origin.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("denied", "https://example.com/ false"), answers);
    }

    @Test
    public void anSslPromptDismissedWithBackCancelsTheLoad() {
        Activity activity = Screens.caller();
        CommonWebView webView = new CommonWebView(activity);
        webView.setup(new DefaultWebClient(), new WebViewCallback(webView));
        SslErrorHandler handler = new SslErrorHandler();
        // The SSL error opens a prompt dialog instead of answering the handler at once.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        ShadowDialog.getLatestDialog().cancel(); // what back and a tap outside do
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the prompt cancels the handler, and proceed is never called.
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertFalse(shadowOf(handler).wasProceedCalled());
    }
}
