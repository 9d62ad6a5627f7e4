package com.valretro.common.webview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.List;
import java.util.function.Consumer;

import app.util.DialogHelper;

/** The "__native__" JavaScript interface that common_webview.js reports to. */
class NativeBridge {

    private final CommonWebView webView;

    NativeBridge(CommonWebView webView) {
        this.webView = webView;
    }

    /**
     * window.__webview__.selectMedias() ends here with {video, audio, img: [{url, ...}]}. The video
     * requests the RequestMonitor saw are added as fuzzyVideo; then CommonWebView's pending
     * consumer gets the result on the UI thread.
     */
    @JavascriptInterface
    public void onSelectMedias(String json) {
        JSONObject result;
        try {
            result = JSON.parseObject(json);
        } catch (Exception e) {
            Log.e(CommonWebView.TAG, "bad selectMedias result", e);
            result = null;
        }
        if (result == null) {
            result = new JSONObject();
        }
        for (String key : new String[]{"video", "audio", "img", "fuzzyVideo"}) {
            if (result.getJSONArray(key) == null) {
                result.put(key, new JSONArray());
            }
        }
        final JSONObject data = result;
        // not webView.post: a WebView that is not attached (hidden) would never run it
        new Handler(Looper.getMainLooper()).post(() -> deliver(data));
    }

    private void deliver(JSONObject data) {
        RequestMonitor monitor = webView.getRequestMonitor();
        if (monitor != null) {
            List<RequestInfo> videos = monitor.getRequestMap().get(MatcherType.Video.name());
            if (videos != null) {
                JSONArray fuzzy = data.getJSONArray("fuzzyVideo");
                for (RequestInfo info : videos) {
                    JSONObject item = new JSONObject();
                    item.put("url", info.url);
                    fuzzy.add(item);
                }
            }
        }
        if (webView.dialog != null) {
            DialogHelper.dismissSafely(webView.dialog);
            webView.dialog = null;
        }
        Consumer<JSONObject> consumer = webView.jsonConsumer;
        webView.jsonConsumer = null;
        if (consumer != null) {
            consumer.accept(data);
        }
    }
}
