/*
 * Consumer that casts each value to Integer and forwards it, with the stored menu fragment, to
 * onZoomEvent; other types throw ClassCastException.
 */
package app.browser.handlers;

import java.util.function.Consumer;

public final class ZoomChangeConsumer implements Consumer {
    public final BrowserUiActions.MenuFragment controller;

    public ZoomChangeConsumer(BrowserUiActions.MenuFragment controller) {
        this.controller = controller;
    }

    @Override public final void accept(Object arg) {
        BrowserUiActions.MenuFragment.onZoomEvent(this.controller, (Integer) arg);
    }
}
