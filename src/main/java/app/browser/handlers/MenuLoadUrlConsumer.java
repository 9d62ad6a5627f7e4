/*
 * Raw Consumer bound to one menu fragment. Each accepted object is cast to String and passed with
 * that fragment to MenuFragment.onLoadUrl.
 */
package app.browser.handlers;

import java.util.function.Consumer;

public final class MenuLoadUrlConsumer implements Consumer {
    public final BrowserUiActions.MenuFragment controller;

    public MenuLoadUrlConsumer(BrowserUiActions.MenuFragment controller) {
        this.controller = controller;
    }

    /**
     * Unchecked cast. A non-String argument throws ClassCastException before onLoadUrl runs.
     */
    @Override public final void accept(Object arg) {
        BrowserUiActions.MenuFragment.onLoadUrl(this.controller, (String) arg);
    }
}
