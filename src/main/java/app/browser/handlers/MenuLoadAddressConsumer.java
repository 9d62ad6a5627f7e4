package app.browser.handlers;

import java.util.function.Consumer;

public final class MenuLoadAddressConsumer implements Consumer {
    public final BrowserUiActions.MenuFragment controller;

    public MenuLoadAddressConsumer(BrowserUiActions.MenuFragment controller) {
        this.controller = controller;
    }

    /**
     * Same String cast as MenuLoadUrlConsumer, but this one routes to onLoadAddress instead
     * of onLoadUrl.
     */
    @Override public final void accept(Object arg) {
        BrowserUiActions.MenuFragment.onLoadAddress(this.controller, (String) arg);
    }
}
