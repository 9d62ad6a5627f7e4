package com.valretro.common.webview;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;

/**
 * Settings of a CommonWebView. CommonWebView, ChromeClient and WebClient read them on setup and
 * again on every onResume; subclasses override the getters they want to change.
 */
public class DefaultWebClient {

    public boolean isMediaGestureRequired() {
        return true;
    }

    public RequestMonitor.Config getRequestMonitorConfig() {
        return new RequestMonitor.Config();
    }

    public boolean isJavaScriptEnabled() {
        return true;
    }

    /** true: pages may not open windows by script without a user gesture */
    public boolean isPopupBlocked() {
        return true;
    }

    public int getTextZoom() {
        return 100;
    }

    public boolean isThirdPartyCookiesAllowed() {
        return true;
    }

    public boolean isDesktopMode() {
        return false;
    }

    public String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /** false blocks images loaded from the network */
    public boolean isImagesEnabled() {
        return true;
    }

    /** false stops the WebView from loading any image automatically */
    public boolean isLoadImagesEnabled() {
        return true;
    }

    public boolean isIncognito() {
        return false;
    }

    public boolean isDomStorageEnabled() {
        return !isIncognito();
    }

    /** whether form data and passwords are saved (never in incognito) */
    public boolean isSaveDataEnabled() {
        return true;
    }

    /** the app's night mode; the system's dark theme darkens pages too */
    public boolean isNightMode() {
        return false;
    }

    /** false: WebViewCallback.isBlocked is not asked */
    public boolean isAdBlockEnabled() {
        return true;
    }

    public boolean isSafeBrowsingEnabled() {
        return true;
    }

    /** title of an extra text-selection menu item that picks the touched element; null adds none */
    public String getSelectionMenuTitle() {
        return null;
    }

    /** where fullscreen video goes; null: no fullscreen video */
    public ViewGroup getFullscreenContainer() {
        return null;
    }

    public boolean isShowCloseButton() {
        return true;
    }

    public boolean isAutoLandscape() {
        return true;
    }

    /** lets the user zoom pages whose viewport forbids it (asset common_webview_forcescale.js) */
    public boolean isForceScale() {
        return false;
    }

    public boolean isIgnoreSslError() {
        return false;
    }

    public boolean isLogRequests() {
        return false;
    }

    public boolean isRequestMonitorEnabled() {
        return true;
    }
}
