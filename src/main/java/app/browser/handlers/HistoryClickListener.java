/*
 * Forwards each click to the static MenuFragment.onOpenHistory handler, along with the controller
 * and caller captured at construction.
 */
package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

public final class HistoryClickListener implements View.OnClickListener {
    public final BrowserUiActions.MenuFragment controller;
    public final ActivityCaller tab;

    /**
     * Neither argument is null-checked here, so a null only reaches the handler once a click
     * happens.
     */
    public HistoryClickListener(BrowserUiActions.MenuFragment controller, ActivityCaller tab) {
        this.controller = controller;
        this.tab = tab;
    }

    @Override public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onOpenHistory(this.controller, this.tab, view);
    }
}
