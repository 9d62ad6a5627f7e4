package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

/**
 * Click adapter that hands the captured menu fragment and tab, plus the view, to onOpenBookmarks.
 */
public final class BookmarksClickListener implements View.OnClickListener {
    public final BrowserUiActions.MenuFragment controller;
    public final ActivityCaller tab;

    public BookmarksClickListener(BrowserUiActions.MenuFragment controller, ActivityCaller tab) {
        this.controller = controller;
        this.tab = tab;
    }

    @Override public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onOpenBookmarks(this.controller, this.tab, view);
    }
}
