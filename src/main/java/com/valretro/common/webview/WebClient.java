/*
 * Handles navigation and resource events for CommonWebView. Page lifecycle callbacks toggle the
 * view's pageLoaded flag, and on commit and finish they inject common_webview.js plus optional
 * force-scale and desktop scripts before telling WebViewCallback. Every resource request passes
 * through shouldInterceptRequest: ad-blocked URLs get an empty response, and other requests are
 * recorded in the RequestMonitor and offered to the callback. Navigations pass through
 * shouldOverrideUrlLoading, which filters schemes, blocks ads and hands user-initiated links to
 * the callback. HTTP auth and SSL errors are resolved through dialogs whose buttons answer the
 * handler.
 */
package com.valretro.common.webview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;

import org.apache.commons.lang3.StringUtils;

import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.KeyboardUtils;
import app.util.UiThreadRunner;
import resources.IdRes;
import resources.LayoutRes;
import resources.StyleRes;

class WebClient extends WebViewClient {

    final CommonWebView webView;
    final DefaultWebClient defaultWebClient;
    final WebViewCallback webViewCallback;

    WebClient(CommonWebView webView, DefaultWebClient defaultWebClient, WebViewCallback webViewCallback){
        super();
        this.webView = webView;
        this.defaultWebClient = defaultWebClient;
        this.webViewCallback = webViewCallback;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Scripts are injected at first paint and again at finish, so window.__webview__ exists
        // early and is rebuilt once all content has loaded.
        webView.setPageLoaded(true);
        String jsCommands = FileHelper.readAssetText(webView.getContext(),"common_webview.js");
        if(defaultWebClient.isForceScale()){
            jsCommands += FileHelper.readAssetText(webView.getContext(),"common_webview_forcescale.js");
        }
        if(defaultWebClient.isDesktopMode()){
            jsCommands += FileHelper.readAssetText(webView.getContext(),"common_webview_desktop.js");
        }
        webView.evaluateJavascript(jsCommands,null);
        webViewCallback.onPageCommitVisible(url);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        webView.setPageLoaded(true);
        String jsCommands = FileHelper.readAssetText(webView.getContext(),"common_webview.js");
        if(defaultWebClient.isForceScale()){
            jsCommands += FileHelper.readAssetText(webView.getContext(),"common_webview_forcescale.js");
        }
        if(defaultWebClient.isDesktopMode()){
            jsCommands += FileHelper.readAssetText(webView.getContext(),"common_webview_desktop.js");
        }
        webView.evaluateJavascript(jsCommands,null);
        webViewCallback.onPageFinished(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Cleared at start so selectMediasWithScript refuses until the new page commits, finishes
        // or reaches 100%.
        webView.setPageLoaded(false);
        webViewCallback.onPageStarted(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures reach the callback; failed subresources are ignored.
        if (request.isForMainFrame()) {
            webViewCallback.onLoadError();
        }
    }

    private static void dismissAndCancel(Dialog dialog, HttpAuthHandler handler, View v) {
        DialogHelper.dismissSafely(dialog);
        handler.cancel();
    }

    /**
     * OK with either field empty does nothing and leaves the dialog open; only when both are
     * filled is it dismissed and the credentials sent.
     */
    private static void dismissAndProceed(EditText usernameEt, EditText passwordEt,Dialog dialog, HttpAuthHandler handler, View view) {
        String username = usernameEt.getText().toString();
        String password = passwordEt.getText().toString();
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            DialogHelper.dismissSafely(dialog);
            handler.proceed(username, password);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

        Dialog dialog = DialogHelper.createCenterDialog((Activity)webView.getContext(),LayoutRes.dialog_http_auth);
        // Not cancelable, so the handler is only answered through the two buttons.
        dialog.setCancelable(false);
        final View v = dialog.getWindow().getDecorView().getRootView();
        EditText usernameEt = v.findViewById(IdRes.edit_username),
                passwordEt = v.findViewById(IdRes.edit_password);
        v.findViewById(IdRes.button_cancel).setOnClickListener(clicked -> dismissAndCancel(dialog,handler,clicked));
        v.findViewById(IdRes.button_ok).setOnClickListener(clicked -> dismissAndProceed(usernameEt,passwordEt,dialog,handler,clicked));
        DialogHelper.showDialog(dialog);
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // With isIgnoreSslError every certificate error proceeds silently; otherwise the user
        // decides.
        if (defaultWebClient.isIgnoreSslError()) {
            handler.proceed();
        } else {
            Activity activity = (Activity) webView.getContext();
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity,StyleRes.dialog_theme);
            builder.setMessage("SSL Certificate error. Do you want to continue anyway?");
            builder.setPositiveButton("Continue", new SslProceedListener(this,handler));
            builder.setNegativeButton("Cancel", new SslCancelListener(this,handler));
            // Dismissing by back or outside touch also cancels, so every way out of the dialog
            // answers the handler.
            builder.setOnCancelListener(dialog -> handler.cancel());
            builder.show();
        }
    }

    private void forwardRequest(WebResourceRequest request) {
        // The page URL is read when this runs on the UI thread, not when the request was made.
        webView.getRequestMonitor().addRequest(webView.getUrl(),request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // This is called off the UI thread, which is why monitor recording is posted to the UI
        // thread below.
        String url = request.getUrl().toString();

        com.alibaba.fastjson2.JSONObject jsonObject = new com.alibaba.fastjson2.JSONObject();
        jsonObject.put("url",url);
        jsonObject.put("isRedirect",request.isRedirect());
        jsonObject.put("hasGesture",request.hasGesture());
        jsonObject.put("isForMainFrame",request.isForMainFrame());
        jsonObject.put("method",request.getMethod());
        jsonObject.put("headers",request.getRequestHeaders());

        // The description is built for every request but only logged when isLogRequests is on.
        if(defaultWebClient.isLogRequests()){
            Log.d(CommonWebView.TAG,"拦截资源请求:\n" + jsonObject.toJSONString(com.alibaba.fastjson2.JSONWriter.Feature.PrettyFormat));
        }

        if (webView.isAdBlocked(url)) {
            if(defaultWebClient.isRequestMonitorEnabled()){
                webView.getRequestMonitor().addBlockedRequest(request);
            }
            // A blocked resource gets an empty text/html body instead of being fetched.
            return new WebResourceResponse("text/html", "utf-8",
                    new ByteArrayInputStream(new byte[]{}));
        }
        if(defaultWebClient.isRequestMonitorEnabled()){
            // Posted to the UI thread because forwardRequest calls webView.getUrl(), which WebView
            // only allows there.
            UiThreadRunner.runOnUiThread((Activity) webView.getContext(),() -> forwardRequest(request));
        }
        // A non-null response from the callback wins; null falls back to WebView's own network
        // load.
        WebResourceResponse response = webViewCallback.interceptRequest(request);
        if(response != null){
            return response;
        }
        return super.shouldInterceptRequest(view,request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        com.alibaba.fastjson2.JSONObject jsonObject = new com.alibaba.fastjson2.JSONObject();
        jsonObject.put("url",request.getUrl().toString());
        jsonObject.put("isRedirect",request.isRedirect());
        jsonObject.put("hasGesture",request.hasGesture());
        jsonObject.put("isForMainFrame",request.isForMainFrame());
        jsonObject.put("getMethod",request.getMethod());
        jsonObject.put("getRequestHeaders",request.getRequestHeaders());

        // Unlike resource requests, navigations are always logged.
        Log.d(CommonWebView.TAG,"拦截页面跳转:\n" + jsonObject.toJSONString(com.alibaba.fastjson2.JSONWriter.Feature.PrettyFormat));

        String url = request.getUrl().toString();
        // view-source: loads are left to WebView, and this check comes before the scheme filter so
        // they are not treated as unknown schemes.
        if (url.startsWith("view-source:")) {
            return false;
        }
        // Any other scheme, such as mailto: or intent:, goes to onUnknownScheme and the load is
        // cancelled.
        if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://"))) {
            webViewCallback.onUnknownScheme(request);
            return true;
        }
        if (webView.isAdBlocked(url)) {
            // Blocked navigations are always cancelled with a toast; the callback hears of it for
            // redirects, or for non-redirect loads in a window that ChromeClient tagged as a
            // popup.
            if(request.isRedirect()){
                webViewCallback.onPageBlocked();
            }
            // The tag must be a PopupTag or null, or this cast throws.
            PopupTag popupTag = (PopupTag) webView.getTag();
            if(!request.isRedirect() && popupTag != null && popupTag.fromPopup){
                webViewCallback.onPageBlocked();
            }
            Toast.makeText(webView.getContext(),"page blocked by adblocker", Toast.LENGTH_SHORT).show();
            return true;
        }
        // A navigation to the current URL loads directly and is not recorded.
        if (StringUtils.equals(url, webView.getUrl())) {
            return false;
        }
        if(defaultWebClient.isRequestMonitorEnabled()){
            webView.getRequestMonitor().addRequest(webView.getUrl(),request);
        }
        // Redirects load without asking the callback; gesture-driven navigations hide the keyboard
        // and let the callback decide, and all others load normally.
        if (request.isRedirect()) {
            return false;
        }
        if (request.hasGesture()) {
            KeyboardUtils.hideKeyboard((Activity) webView.getContext(),null);
            return webViewCallback.overrideUrlLoading(request);
        }
        return false;
    }
}
