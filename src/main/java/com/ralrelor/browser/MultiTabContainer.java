/*
 * Tab container that keeps a stack of pages, newest at index 0, and opens each navigation as a new
 * page on top instead of reusing the current page. openUrl and shouldOverrideLoad both go through
 * openPage and record the URL in urlHistory. goBack first uses the top page's own history, then
 * pops pages with a close animation, and closes the tab once the stack is empty. goForward falls
 * back to urlHistory when the page itself cannot go forward.
 */
package com.ralrelor.browser;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebResourceRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import resources.Anims;
import app.util.AnimationHelper;

import org.apache.commons.lang3.StringUtils;

public final class MultiTabContainer extends TabContainer {

    //记录打开过的URL，用于页面自身无法前进时按记录前进
    private List<String> urlHistory = new LinkedList<String>();

    public MultiTabContainer(Browser browser, boolean incognito, TabListener listener) {
        super(browser, incognito, listener);
    }

    /**
     * Ignores one trailing slash on each side, so "a.com/x/" equals "a.com/x", but "x//" still
     * differs from "x" because removeEnd strips only one "/"; two nulls compare equal.
     */
    private boolean sameUrl(String src, String target) {
        src = StringUtils.removeEnd(src, "/");
        target = StringUtils.removeEnd(target, "/");
        return StringUtils.equals(src, target);
    }

    /**
     * Every branch pushes a new page at index 0; they differ in whether the switch is animated.
     * Coming from a home tab, the web page shows at once and the home tab stays beneath it in the
     * stack.
     */
    private void openPage(final String url, final Map<String,String> headers) {
        BrowserPage currPage = this.getCurrPage();

        if (currPage != null && currPage instanceof BrowserHomeTab) {
            BrowserPage page = new WebTabView(this);
            this.pageContainer.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.pages.add(0, page);

            page.loadUrl(url, headers);
            this.showPageOnTop(page);
        } else if (Browser.HOME_URL.equals(url)) {
            BrowserPage page = new BrowserHomeTab(this);
            this.pageContainer.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.pages.add(0, page);

            this.showPageOnTop(page);
        } else {
            final BrowserPage page = new WebTabView(this);
            this.pageContainer.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.pages.add(0, page);


            // The size is 1 only when the stack was empty before the add, so there is no previous
            // page to animate away.
            if (this.pages.size() <= 1) {
                page.loadUrl(url, headers);
                this.showPageOnTop(page);
            } else {
                currPage = this.pages.get(1);
                page.setVisibility(View.VISIBLE);
                AnimationHelper.animateFromResource(page, Anims.open_enter, null);
                AnimationHelper.animateFromResource(currPage, Anims.open_exit,
                        new AnimationHelper.AnimateCallbacks() {
                            @Override
                            public void onStart(Animation animation) {}

                            @Override
                            public void onEnd(Animation animation) {
                                // Loading and hiding the other pages wait until the exit animation
                                // ends, so the old page stays visible while it slides out.
                                page.loadUrl(url, headers);
                                MultiTabContainer.this.showPageOnTop(page);
                            }
                        }
                );
            }
        }
    }

    @Override
    public void openUrl(String url) {
        this.openPage(url, null);
        this.urlHistory.add(url);
    }

    @Override
    public boolean shouldOverrideLoad(WebResourceRequest request) {
        Map<String, String> headers = request.getRequestHeaders();
        if (headers == null) {
            headers = new HashMap<>();
        }
        // A missing or empty Referer is set to the current page's URL, so the new page names the
        // page it came from; an existing Referer is kept.
        if (StringUtils.isEmpty(headers.get("Referer"))) {
            headers.put("Referer", this.getCurrPage().getUrl());
        }
        // Every intercepted request becomes a new page on the stack, and the method always returns
        // true.
        this.openPage(request.getUrl().toString(), headers);
        this.urlHistory.add(request.getUrl().toString());
        return true;
    }

    @Override
    public void goBack() {
        if (this.pages.isEmpty()) {
            this.browser.closeTab(this.tabId);
            return;
        }

        final BrowserPage current = this.pages.get(0);
        // In-page history is used first; the page itself is popped only when it has nothing to go
        // back to.
        if (current.canGoBack()) {
            current.goBack();
        } else {
            if (this.pages.size() > 1) {
                // The stack changes before the animations start, so getCurrPage already returns
                // the previous page while they run.
                final BrowserPage closing = this.pages.remove(0);
                final BrowserPage previous = this.pages.get(0);

                if (previous instanceof BrowserHomeTab) {
                    this.toolbar.setVisibility(View.GONE);
                }

                AnimationHelper.animateFromResource(previous, Anims.close_enter, null);
                AnimationHelper.animateFromResource(closing, Anims.close_exit,
                        new AnimationHelper.AnimateCallbacks() {
                    @Override
                    public void onStart(Animation animation) {
                        // Both pages are resumed at the start so each can draw while animating;
                        // the closing page is destroyed only at the end.
                        previous.setVisibility(View.VISIBLE);
                        previous.resume();
                        closing.resume();
                    }

                    @Override
                    public void onEnd(Animation animation) {
                        closing.destroy();
                        previous.activate();
                    }
                });
            } else {
                // The only page is destroyed at once, with no animation, which empties the stack
                // and closes the tab just below.
                BrowserPage closing = this.pages.remove(0);
                closing.destroy();
            }

            if (this.pages.isEmpty()) {
                this.browser.closeTab(this.tabId);
            }
        }
    }

    @Override
    public void goForward() {
        BrowserPage currPage = this.getCurrPage();
        if (currPage == null) {
            return;
        }

        if (currPage.canGoForward()) {
            currPage.goForward();
        } else {
            String currUrl = currPage.getUrl();
            // Searches from the newest entry back and opens the entry recorded right after the
            // first match. For example, with history [a, b, c] and the page on b, c opens. When
            // the match is the last entry, get(i + 1) throws IndexOutOfBoundsException; it is
            // caught and the search continues with older entries, and nothing opens if none
            // follows.
            for (int i = this.urlHistory.size()-1; i >= 0; i --) {
                if (this.sameUrl(currUrl, this.urlHistory.get(i))) {
                    try {
                        this.openPage(this.urlHistory.get(i + 1), null);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
