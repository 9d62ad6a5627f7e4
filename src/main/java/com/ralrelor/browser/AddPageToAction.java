package com.ralrelor.browser;

import java.util.function.Consumer;

/** Adds the page to the list picked in the "add to" choice. */
public final class AddPageToAction implements Consumer<Integer> {
    public final TabContainer tab;
    public final BrowserPage page;
    public AddPageToAction(TabContainer tab, BrowserPage page) {
        this.tab = tab;
        this.page = page;
    }

    @Override
    public final void accept(Integer type) {
        TabContainer.addPageToBridge(tab, page, type);
    }
}
