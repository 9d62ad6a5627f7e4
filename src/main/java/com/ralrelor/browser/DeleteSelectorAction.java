package com.ralrelor.browser;

import java.util.function.Consumer;

/** Loads the URL that the URL editor returns in the page. */
public final class DeleteSelectorAction implements Consumer<String> {
    public final BrowserPage page;
    public DeleteSelectorAction(BrowserPage page) {
        this.page = page;
    }

    @Override
    public final void accept(String url) {
        TabContainer.loadInPageBridge(page, url);
    }
}
