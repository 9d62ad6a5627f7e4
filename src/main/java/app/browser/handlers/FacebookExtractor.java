/*
 * Finds a video manifest behind a page link by loading the page in a hidden WebView and running
 * the facebook.js asset after each page load; the script returns XML through the FacebookNative
 * JavaScript bridge. The first well-formed XML is passed, with this extractor, to MpdParseTask on
 * the UI thread, and requestMpd posts a manifest to the extraction endpoint, whose url reply
 * becomes the result. A progress dialog ties the run together: a background wait loop closes it
 * after success or about eleven seconds. Dismissing it destroys the WebView and stops the loop,
 * and the callback then gets the extracted URL, or null if none arrived, unless the user
 * cancelled.
 */
package app.browser.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.webview.CommonWebView;
import com.valretro.common.webview.DefaultWebClient;
import com.valretro.common.webview.WebViewCallback;

import app.request.RequestOptions;
import app.request.ResponseCallback;
import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.UiThreadRunner;

import java.io.ByteArrayInputStream;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.io.SAXReader;

public class FacebookExtractor {

    private static final String TAG = "FacebookExtractor";

    private Activity activity;
    private String url;
    private Dialog dialog;
    private CommonWebView webView;
    private String extractedUrl;
    /**
     * Set once the first well-formed manifest is accepted, under this object's monitor; later
     * bridge calls are then ignored.
     */
    private boolean parsed = false;
    /**
     * True while the wait-loop thread should keep polling. It is set on the first page-finish and
     * cleared on dismiss, so only one loop starts per extraction.
     */
    private volatile boolean waiting = false;
    private Consumer<String> resultCallback;
    /**
     * Set by the dialog's cancel listener; the dismiss listener reads it and skips the callback
     * when it is set.
     */
    private volatile boolean cancelled = false;

    public FacebookExtractor(Activity activity, String url) {
        this.activity = activity;
        // Only the host text is swapped, at every place it appears in the string; other URLs pass
        // through unchanged.
        this.url = url.replace("m.facebook.com", "www.facebook.com");
    }

    /**
     * Must run on the UI thread, because it builds a dialog and a WebView.
     */
    public void extract(Consumer<String> callback) {

        // 记录回调
        this.resultCallback = callback;

        // 创建等待弹出框
        dialog = DialogHelper.createProgressDialog(activity, "loading", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "解析取消");
                cancelled = true;
            }
        });
        // Dismissal is the single exit for success, timeout and user cancel alike, so WebView
        // teardown and the callback both live in this listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 销毁隐藏的webview
                webView.stopLoading();
                webView.destroy();
                // 结束等待线程
                waiting = false;
                Log.d(TAG, "解析结束");
                if (!cancelled) {
                    // Delivers whatever extractedUrl holds at this moment; after a timeout with no
                    // reply, that is still null.
                    callback.accept(getExtractedUrl());
                }
            }
        });
        DialogHelper.showDialog(dialog);

        // 创建隐藏的webview来执行解析脚本
        webView = new CommonWebView(activity);

        // 设置webview
        DefaultWebClient defaultClient = new DefaultWebClient() {
            @Override
            public boolean isJavaScriptEnabled() {
                return true;
            }
            @Override
            public boolean isDomStorageEnabled() {
                return true;
            }
        };
        PageClient client = new PageClient(webView);
        webView.setup(defaultClient, client);

        // 设置js与手机交互
        webView.addJavascriptInterface(new JsBridge(this), "FacebookNative");

        // 访问链接
        Log.d(TAG, "开始访问页面: " + url);
        webView.loadUrl(url);
    }

    /**
     * Guarded by the instance monitor because the wait-loop thread reads this value while other
     * callbacks write it.
     */
    private void setExtractedUrl(String extractedUrl) {
        synchronized (this) {
            this.extractedUrl = extractedUrl;
        }
    }

    private String getExtractedUrl() {
        synchronized (this) {
            return extractedUrl;
        }
    }


    /**
     * Static entry point that lets other classes in the package reach the private requestMpd.
     */
    static void runRequestMpd(FacebookExtractor extractor, String mpd) {
        extractor.requestMpd(mpd);
    }

    /**
     * 请求解析mpd地址
     */
    private void requestMpd(String mpd) {

        // 请求mpd地址
        JSONObject params = new JSONObject();
        params.put("mpd", mpd);
        RequestOptions options = new RequestOptions();
        // No request dialog here, so the extractor's own progress dialog stays the only one shown.
        options.showDialog = false;
        ApiClient.post(activity, "https://api.service.example/ralrelor/core/extractFacebook/v1", params, options, new MpdCallback());
    }

    /**
     * 解析mpd地址
     */
    private void parseMpd(String mpd) {
        // Bridge methods run off the UI thread, so the monitor keeps two close calls from both
        // passing the parsed check.
        synchronized (this) {
            Log.d(TAG, "解析facebook: 解析完成: " + mpd);
            if (StringUtils.isEmpty(mpd))
                return;
            if (parsed)
                return;
            try {
                // 验证返回的数据是否是有效的xml格式
                SAXReader reader = new SAXReader();
                // 不解析外部实体
                try {
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }
                // Parsing only validates the text: the document is thrown away and the original
                // string travels on. Malformed text returns before parsed is set, so a later
                // bridge call can still succeed.
                reader.read(new ByteArrayInputStream(mpd.getBytes("utf-8")));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            parsed = true;
            // parsed is already true by this point, so any repeat call stops at the check above.
            UiThreadRunner.runOnUiThread(activity, new MpdParseTask(this, mpd));
        }
    }

    /**
     * 页面客户端
     */
    class PageClient extends WebViewCallback {
        PageClient(CommonWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(String url) {

            // 开始等待解析完成
            if (!waiting) {
                // The flag flips before the thread starts, so repeated page-finish events still
                // start only one wait loop.
                waiting = true;
                new Thread(new WaitLoopRunnable(this)).start();
                Log.d(TAG, "解析启动等待线程");
            }

            // 通过执行js返回url
            Log.d(TAG, "解析facebook: 页面加载完成, 开始执行js, 当前页面: " + url);
            // The script is read again and run on every finished page, not just the first one.
            String code = FileHelper.readAssetText(activity, "facebook.js");
            webView.evaluateJavascript(code, null);
        }

        @Override
        public void onLoadError() {

        }

        @Override
        public void onPageStarted(String url) {

        }

        /**
         * Static bridges that let WaitLoopRunnable and DismissRunnable reach the private methods
         * below.
         */
        public static void runWaitLoop(PageClient client) {
            client.waitForExtraction();
        }

        public static void runDismiss(PageClient client) {
            client.dismissDialog();
        }
        /**
         * Polls once a second on its own thread. i counts wakeups, so the check first passes at i
         * = 11, about eleven seconds in, and forces a dismiss even without a result. The loop also
         * ends quietly when waiting turns false because the dialog closed some other way.
         */
        private void waitForExtraction() {
            int i = 0;
            while (waiting) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
                // 超时或者获取成功都退出
                if (i > 10 || StringUtils.isNotEmpty(getExtractedUrl())) {
                    // Dialog work must happen on the UI thread, so the dismissal is posted instead
                    // of being done here.
                    UiThreadRunner.runOnUiThread(activity, new DismissRunnable(this));
                    break;
                }
            }
            Log.d(TAG, "解析等待线程结束");
        }

        private void dismissDialog() {
            // Success and timeout can both try to close the same dialog, hence dismissSafely.
            DialogHelper.dismissSafely(dialog);
        }
    }

    /**
     * 请求返回回调
     */
    class MpdCallback extends ResponseCallback {
        @Override
        public void onSuccess(JSONObject body, int code) {
            // A reply without url stores null, and the callback then receives null.
            String mpdUrl = body.getString("url");
            Log.d(TAG, "成功解析mpdUrl: " + mpdUrl);
            setExtractedUrl(mpdUrl);
            // Closing the dialog here fires the dismiss listener, which delivers the URL and stops
            // the wait loop.
            DialogHelper.dismissSafely(dialog);
        }
    }

    /**
     * 与js桥梁
     */
    private static class JsBridge {
        private FacebookExtractor owner;
        public JsBridge(FacebookExtractor owner) {
            this.owner = owner;
        }

        /**
         * Called by the page script; the argument goes straight to parseMpd as the manifest text.
         */
        @JavascriptInterface
        public void onExtract(String html) {
            owner.parseMpd(html);
        }
    }
}
