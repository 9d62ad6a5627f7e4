/*
 * Bridges WebView's browser-chrome events to the app. Title, icon, progress and window-close
 * events are forwarded to WebViewCallback. JavaScript alert/confirm/prompt calls are shown through
 * DialogHelper, and their JsResult is completed from the user's answer. Geolocation and
 * camera/microphone requests become runtime permission requests, and the small static helpers at
 * the end feed the result back to WebView. Fullscreen video goes to
 * CommonWebView.showCustomView/hideCustomView, file choosing goes to a document picker, and new
 * windows become a PopupWebView dialog or a callback-created WebView. The view's context is cast
 * to both Activity and ActivityCaller, so it must be both.
 */
package com.valretro.common.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Set;

import app.activity.ActivityCaller;
import app.util.DialogHelper;
import app.util.DocumentIntents;
import app.util.LogUtils;
import app.util.PermissionRequests;

class ChromeClient extends WebChromeClient {

    /**
     * The owning view supplies the context and the fullscreen handling; defaultWebClient is the
     * configuration handed on to popup dialogs.
     */
    final CommonWebView webView;
    final WebViewCallback webViewCallback;
    final DefaultWebClient defaultWebClient;

    ChromeClient(CommonWebView webView, WebViewCallback webViewCallback, DefaultWebClient defaultWebClient){
        super();
        this.webView = webView;
        this.webViewCallback = webViewCallback;
        this.defaultWebClient = defaultWebClient;
    }

    @Override
    public void onCloseWindow(WebView window) {
        webViewCallback.onCloseWindow();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only ERROR-level messages are logged as errors, with source and line appended; every
        // other level is logged at debug with the text alone.
        boolean shouldLogError = consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR;
        if (shouldLogError) {
            LogUtils.logError(CommonWebView.TAG, "WebView日志: " + consoleMessage.message() + "  "
                    + consoleMessage.sourceId() + " " + consoleMessage.lineNumber());
        } else {
            LogUtils.logDebug(CommonWebView.TAG, "WebView日志: " + consoleMessage.message());
        }
        // Returning true tells WebView the message was handled, so it is not logged a second time
        // by the default handling.
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Windows opened without a user gesture are refused; returning false tells WebView that no
        // window was created.
        if (!isUserGesture) {
            return false;
        }
        // The callback can veto the popup based on the opener's current URL.
        if (!webViewCallback.canOpenWindow(view.getUrl())) {
            return false;
        }
        WebView newWebView;
        // Non-dialog windows get a PopupTag with fromPopup set, so
        // WebClient.shouldOverrideUrlLoading can report blocked non-redirect navigations in them.
        if (isDialog) {
            PopupWebView dialog = new PopupWebView(webView.getContext(),defaultWebClient);
            dialog.init();
            newWebView = dialog.getWebView();
        } else {
            newWebView = webViewCallback.createWebView();
            PopupTag popupTag = new PopupTag();
            popupTag.fromPopup = true;
            newWebView.setTag(popupTag);
        }
        // The new WebView must be put in the transport and the message sent, otherwise the window
        // is never attached; returning true confirms the creation.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The prompt is answered asynchronously once the runtime permission result arrives;
        // invokeGeolocation passes retain=false, so WebView asks again next time.
        PermissionRequests.requestLocationPermissions((ActivityCaller) webView.getContext(),
                granted -> invokeGeolocation(callback,origin,granted));
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }


    @Override
    public void onHideCustomView() {
        webView.hideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Cancelling at once lets the page's alert() return without waiting for the dialog to be
        // dismissed.
        DialogHelper.showMessage((Activity) webView.getContext(), message);
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult jResult) {
        Activity activity = (Activity) webView.getContext();
        // Returning true promises WebView that jResult will be completed later; confirmOrCancel
        // does so from the dialog's answer.
        DialogHelper.showConfirm(activity, message, confirmed -> confirmOrCancel(jResult, confirmed));
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult jResult) {
        Activity activity = (Activity) webView.getContext();
        DialogHelper.showInputDialog(activity, message, defaultValue, new PromptCallback(this,jResult));
        return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {

        ActivityCaller activity = (ActivityCaller) webView.getContext();
        Set<String> permissions = new HashSet<>();
        // Resources are matched by substring, so for example
        // "android.webkit.resource.AUDIO_CAPTURE" maps to RECORD_AUDIO and VIDEO_CAPTURE maps to
        // CAMERA; other resources add nothing, and the set removes duplicates.
        for (String permission : request.getResources()) {
            if (permission.contains("AUDIO_CAPTURE")) {
                permissions.add(android.Manifest.permission.RECORD_AUDIO);
            } else if (permission.contains("VIDEO_CAPTURE")) {
                permissions.add(android.Manifest.permission.CAMERA);
            }
        }
        // grantRequest grants every resource originally requested, including ones that mapped to
        // no permission, or denies them all.
        activity.requestPermissions(permissions.toArray(new String[permissions.size()]),granted -> grantRequest(request, granted));
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Reaching 100 marks the page as loaded, and this happens before the callback hears the
        // progress.
        if (newProgress >= 100) {
            webView.setPageLoaded(true);
        }
        this.webViewCallback.onProgressChanged(newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        webViewCallback.onReceivedIcon(icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        webViewCallback.onReceivedTitle(title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        webView.showCustomView(view,callback);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true promises that filePathCallback will be called; FileChooserCallback does
        // so on both pick and cancel.
        DocumentIntents.openDocuments((ActivityCaller)webView.getContext(),null,new FileChooserCallback(this,filePathCallback));
        return true;
    }

    /**
     * retain is false in both branches, so the decision only holds for this request.
     */
    private static void invokeGeolocation(GeolocationPermissions.Callback geolocationCallback, String origin, Boolean granted) {
        if (granted) {
            geolocationCallback.invoke(origin, true, false);
        } else {
            geolocationCallback.invoke(origin, false, false);
        }
    }

    private static void confirmOrCancel(JsResult result, Boolean confirmed) {
        if (confirmed) {
            result.confirm();
        } else {
            result.cancel();
        }
    }

    /**
     * A grant passes back exactly the resources the page asked for.
     */
    private static void grantRequest(PermissionRequest permissionRequest, Boolean granted) {
        if (granted) {
            permissionRequest.grant(permissionRequest.getResources());
        } else {
            permissionRequest.deny();
        }
    }

}
