package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

/**
 * Click adapter that hands the captured menu fragment and tab, plus the view, to onClearCache.
 */
public final class TabToggleClickListener implements View.OnClickListener {
    public final BrowserDialogs.MenuFragment controller;
    public final ActivityCaller tab;

    public TabToggleClickListener(BrowserDialogs.MenuFragment controller, ActivityCaller tab) {
        this.controller = controller;
        this.tab = tab;
    }

    @Override public final void onClick(View view) {
        BrowserDialogs.MenuFragment.onClearCache(this.controller, this.tab, view);
    }
}
