/*
 * Handles the server reply for a video extraction started from a tab. The reply's script runs in
 * the page's web view through selectMedias, and its result comes back through VideoResultConsumer
 * to onMediasSelected. Facebook URLs then go through FacebookExtractor and FacebookSourceConsumer
 * to openWithSource, while other URLs open the extract screen directly. Page and URL are fixed at
 * construction, so the reply applies to the page that was current when the request was made.
 */
package com.ralrelor.browser;

import android.app.Activity;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.webview.CommonWebView;

import app.screens.ExtractActivity;

import app.browser.handlers.FacebookExtractor;

import app.request.ResponseCallback;

import org.apache.commons.lang3.StringUtils;

class VideoExtractCallback extends ResponseCallback {
    final TabContainer tabContainer;
    final BrowserPage page;
    final String url;

    VideoExtractCallback(TabContainer tabContainer, BrowserPage page, String url) {
        this.tabContainer = tabContainer;
        this.page = page;
        this.url = url;
    }

    /**
     * Static entry points that the consumer classes use to reach the private steps below.
     */
    public static void invokeOpenWithSource(VideoExtractCallback callback, JSONObject videoResult, BrowserPage page, String src) {
        callback.openWithSource(videoResult, page, src);
    }

    public static void invokeMediasSelected(VideoExtractCallback callback, String url, BrowserPage page, JSONObject videoResult) {
        callback.onMediasSelected(url, page, videoResult);
    }

    @Override
    public void onSuccess(JSONObject data, int statusCode) {
        CommonWebView webView = page.getWebView();
        // With no web view the reply is dropped and no screen opens.
        if (webView != null) {
            String script = data.getString("script");
            webView.selectMedias(script, new VideoResultConsumer(this, url, page));
        }
    }

    private void onMediasSelected(String url, BrowserPage page, JSONObject videoResult) {
        // Checks the URL captured when extraction began, not the page's current URL; any URL
        // containing ".facebook.com", including subdomains, takes the extractor path.
        if (url.contains(".facebook.com")) {
            FacebookExtractor extractor =
                    new FacebookExtractor((Activity) this.tabContainer.getContext(), url);
            extractor.extract(new FacebookSourceConsumer(this, videoResult, page));
        } else {
            ExtractActivity.openExtractPage(
                    tabContainer.getContext(), page.getTitle(), page.getUrl(), videoResult);
        }
    }

    private void openWithSource(JSONObject videoResult, BrowserPage page, String src) {
        // A non-empty source is inserted at index 0 of the "video" array as an HD entry marked
        // preciseVideo, so it is listed first; videoResult must already hold that array. With an
        // empty or null source, the result opens unchanged.
        if (StringUtils.isNotEmpty(src)) {
            JSONObject video = new JSONObject();
            video.put("url", src);
            video.put("preciseVideo", true);
            video.put("quality", "HD");
            videoResult.getJSONArray("video").add(0, video);
        }
        ExtractActivity.openExtractPage(
                this.tabContainer.getContext(),
                page.getTitle(),
                page.getUrl(),
                videoResult
        );
    }
}
