package com.ralrelor.browser;

import java.util.function.Consumer;

/** Loads the URL that the URL editor returns in the page. */
public final class PageUrlLoader implements Consumer<String> {
    public final BrowserPage page;
    public PageUrlLoader(BrowserPage page) {
        this.page = page;
    }

    @Override
    public final void accept(String url) {
        TabContainer.loadInPageBridge(page, url);
    }
}
