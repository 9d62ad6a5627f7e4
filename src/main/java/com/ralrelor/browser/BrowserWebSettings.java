/*
 * Supplies the per-tab configuration that the shared web client queries. Most answers are read
 * from the static Setting store on each call rather than cached, so a change there applies the
 * next time the client asks. The fullscreen container and the incognito flag are fixed at
 * construction by the tab that creates this object.
 */
package com.ralrelor.browser;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.valretro.common.webview.DefaultWebClient;
import com.ralrelor.core.Setting;

public class BrowserWebSettings extends DefaultWebClient {
    private ViewGroup fullscreenContainer;
    private boolean incognito;
    /**
     * Both values come from the creating tab and are only returned later, never changed.
     */
    public BrowserWebSettings(ViewGroup container, boolean incognito) {
        fullscreenContainer = container;
        this.incognito = incognito;
    }
    @Override
    public boolean isNightMode() {
        return Setting.isNightMode();
    }
    @Override
    public boolean isImagesEnabled(){
        return Setting.isShowImages();
    }
    public boolean isSwipeEnabled() {
        return true;
    }
    @Override
    public boolean isJavaScriptEnabled() {
        return Setting.isOptionEnabled();
    }
    @Override
    public boolean isPopupBlocked() {
        return Setting.isPopupBlock();
    }
    @Override
    public ViewGroup getFullscreenContainer() {
        return fullscreenContainer;
    }
    @Override
    public String getSelectionMenuTitle() {
        return "Ralrelor Menu";
    }
    @Override
    public String getUserAgent(Context context) {
        // The title of the selected preset picks the agent string, and an unrecognised title falls
        // back to the parent class's choice.
        String agent = Setting.getUserAgent().title;
        switch (agent) {
            case "Default":
                return WebSettings.getDefaultUserAgent(context);
            case "Android":
                // Same as the platform default but with the "; wv" marker removed, so the agent
                // string no longer carries that token.
                return WebSettings.getDefaultUserAgent(context).replace("; wv", "");
            case "Customize":
                // Returns whatever string the user entered, with no check that it is non-empty.
                return Setting.getCustomUserAgent();
            case "iPad":
                // The three fixed presets below return hard-coded agent strings and do not depend
                // on the device.
                return "Mozilla/5.0 (iPad; CPU OS 11_0 like Mac OS X) AppleWebKit/604.1.34 (KHTML, like Gecko) Version/11.0 Mobile/15A5341f Safari/604.1";
            case "iPhone":
                return "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1";
            case "Chrome PC":
                return "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) " + "Chrome/80.0.3987.100 Safari/537.36";
            default:
                return super.getUserAgent(context);
        }
    }
    @Override
    public boolean isIncognito() {
        return incognito;
    }
    @Override
    public int getTextZoom() {
        return Setting.getZoom();
    }
    @Override
    public boolean isDesktopMode() {
        return Setting.isDesktopMode();
    }
    @Override
    public boolean isAdBlockEnabled() {
        return Setting.isAdBlockEnabled();
    }
    @Override
    public boolean isSaveDataEnabled() {
        return Setting.isSaveHistory();
    }
    @Override
    public boolean isLoadImagesEnabled() {
        return Setting.isShowImages();
    }
}
