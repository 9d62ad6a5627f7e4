package app.browser.handlers;

import java.util.function.Consumer;

public final class ControllerIntegerConsumer implements Consumer {
    public final BrowserDialogs.MenuFragment controller;

    public ControllerIntegerConsumer(BrowserDialogs.MenuFragment controller) {
        this.controller = controller;
    }

    /**
     * The argument must be an Integer or null. Anything else throws ClassCastException here.
     */
    @Override public final void accept(Object arg) {
        BrowserDialogs.MenuFragment.onZoomEvent(this.controller, (Integer) arg);
    }
}
