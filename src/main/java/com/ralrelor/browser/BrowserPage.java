package com.ralrelor.browser;

import android.widget.FrameLayout;

import com.valretro.common.webview.CommonWebView;

import java.util.Map;

import app.activity.ActivityCaller;

/**
 * One page in a tab's stack: a web page (WebTabView) or the home page (BrowserHomeTab). The tab shows,
 * hides and resumes it; the page reports loading and title changes to the tab's PageListener.
 */
public abstract class BrowserPage extends FrameLayout {

    protected TabContainer tabContainer;
    protected Browser browser;
    protected PageListener listener;
    protected ActivityCaller activity;

    public BrowserPage(TabContainer tabContainer) {
        super(tabContainer.getContext());
        this.tabContainer = tabContainer;
        this.browser = tabContainer.getBrowser();
        this.listener = tabContainer.getPageListener();
        this.activity = (ActivityCaller) getContext();
    }

    public abstract boolean canGoBack();

    public abstract boolean canGoForward();

    public abstract CommonWebView getWebView();

    public abstract Object getFavicon();

    public abstract String getTitle();

    public abstract String getUrl();

    public void loadUrl(String url, Map<String, String> headers) {
    }

    public void goBack() {
    }

    public void goForward() {
    }

    public void reload() {
        onReload();
    }

    public void destroy() {
        onDestroy();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onPageEvent(String event, Map<String, String> params) {
    }

    public void onReload() {
    }

    public void onShow() {
    }

    public void onStop() {
    }

    public void onHide() {
    }

    public void onDestroy() {
    }

    /** Makes the page visible and current. */
    public void show() {
        setVisibility(VISIBLE);
        activate();
    }

    public void hide() {
        setVisibility(GONE);
        onHide();
        onPause();
    }

    public void resume() {
        onResume();
    }

    /** Resumes the page and tells the tab that it is the one shown. */
    public void activate() {
        resume();
        onShow();
        listener.onPageShown(this);
    }

    public interface PageListener {
        void onLoadingChanged(BrowserPage page, boolean loading);

        void onPageShown(BrowserPage page);

        void onTitleChanged(BrowserPage page);

        default void onResumed(BrowserPage page) {
        }
    }
}
