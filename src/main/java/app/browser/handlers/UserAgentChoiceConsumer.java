/*
 * Consumer that receives the chosen index as an Integer and passes it, with the stored menu
 * fragment, item array and tab, to onChooseUserAgent. The array is kept by reference, not copied.
 * A non-Integer argument throws ClassCastException.
 */
package app.browser.handlers;

import java.util.function.Consumer;

import app.activity.ActivityCaller;

public final class UserAgentChoiceConsumer implements Consumer {
    public final BrowserUiActions.MenuFragment controller;
    public final String[] items;
    public final ActivityCaller tab;

    public UserAgentChoiceConsumer(BrowserUiActions.MenuFragment controller, String[] items, ActivityCaller tab) {
        this.controller = controller;
        this.items = items;
        this.tab = tab;
    }

    @Override public final void accept(Object arg) {
        BrowserUiActions.MenuFragment.onChooseUserAgent(this.controller, this.items, this.tab, (Integer) arg);
    }
}
