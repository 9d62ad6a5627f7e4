package com.valretro.common.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Page events of a CommonWebView, passed on by ChromeClient, WebClient and CommonWebView itself.
 * Every method does nothing (or answers the neutral value) unless overridden.
 */
public class WebViewCallback {

    protected final CommonWebView webView;

    public WebViewCallback(CommonWebView webView) {
        this.webView = webView;
    }

    /** the page called window.close() */
    public void onCloseWindow() {
    }

    /** a page (at url) asks for a new window; false refuses it */
    public boolean canOpenWindow(String url) {
        return false;
    }

    /** the WebView a new (non-dialog) window loads in; asked only after canOpenWindow returned true */
    public WebView createWebView() {
        return null;
    }

    public void onProgressChanged(int progress) {
    }

    public void onReceivedIcon(Bitmap icon) {
    }

    public void onReceivedTitle(String title) {
    }

    public void onPageStarted(String url) {
    }

    public void onPageCommitVisible(String url) {
    }

    public void onPageFinished(String url) {
    }

    /** the main frame failed to load */
    public void onLoadError() {
    }

    /** true blocks the page or request (ad blocking) */
    public boolean isBlocked(String url) {
        return false;
    }

    /** a page load was refused because isBlocked answered true */
    public void onPageBlocked() {
    }

    /** a link to a scheme other than http, https and file */
    public void onUnknownScheme(WebResourceRequest request) {
    }

    /** a response to use instead of the network's; null lets the request through */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return null;
    }

    /** a navigation the user started; true: handled here, the WebView does not load it */
    public boolean overrideUrlLoading(WebResourceRequest request) {
        return false;
    }

    public void onDownload(String url, String userAgent, String mimeType, long contentLength) {
    }

    /** the window visibility the WebView should see (e.g. VISIBLE to keep media playing) */
    public int adjustWindowVisibility(int visibility) {
        return visibility;
    }

    /** the element under the last touch, after a long press or the selection menu item */
    public void onDomSelected(DomInfo info) {
    }
}
