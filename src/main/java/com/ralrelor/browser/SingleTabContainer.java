/*
 * Tab container that holds at most one web page and reuses it for every URL, with home tabs pushed
 * on top of it. A WebTabView is created only when the stack is empty, and shouldOverrideLoad never
 * intercepts a request. goBack closes the tab when neither the page nor the stack has anything to
 * return to.
 */
package com.ralrelor.browser;

import android.view.ViewGroup;
import android.webkit.WebResourceRequest;

/**
 *  单标签页面基础实现
 */
public final class SingleTabContainer extends TabContainer {

    public SingleTabContainer(Browser browser, boolean incognito, TabListener listener) {
        super(browser, incognito, listener);
    }

    @Override
    public void openUrl(String url) {
        if (Browser.HOME_URL.equals(url)) {
            BrowserHomeTab page = new BrowserHomeTab(this);
            this.pageContainer.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.pages.add(0, page);
            this.showPageOnTop(page);
        } else {
            BrowserPage currPage = this.getCurrPage();
            // A home tab on top is removed and destroyed, so the URL loads into the page beneath
            // it, or into a new web page if the stack is then empty.
            if (currPage != null && currPage instanceof BrowserHomeTab) {
                currPage = this.pages.remove(0);
                currPage.destroy();
            }

            currPage = this.getCurrPage();
            if (currPage == null) {
                currPage = new WebTabView(this);
                this.pageContainer.addView(currPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.pages.add(0, currPage);
            }

            currPage.loadUrl(url, null);
            currPage.show();
        }
    }

    @Override
    public boolean shouldOverrideLoad(WebResourceRequest request) {

        // Always false, unlike MultiTabContainer, which opens every intercepted request as a new
        // page.
        return false;
    }

    @Override
    public void goBack() {
        if (this.pages.isEmpty()) {
            this.browser.closeTab(this.tabId);
        } else {
            BrowserPage currPage = this.getCurrPage();
            // Leaving a home tab shows the page under it; with nothing under it, control falls
            // through to closing the tab.
            if (currPage instanceof BrowserHomeTab) {
                currPage = this.pages.remove(0);
                currPage.destroy();
                currPage = this.getCurrPage();
                if (currPage != null) {
                    currPage.show();
                    return;
                }
            } else if (currPage.canGoBack()) {
                currPage.goBack();
                return;
            }

            this.browser.closeTab(this.tabId);
        }
    }

    @Override
    public void goForward() {
        BrowserPage currPage = this.getCurrPage();
        if (currPage != null && currPage.canGoForward()) {
            currPage.goForward();
        }
    }
}
