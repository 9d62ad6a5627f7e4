package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

public final class RequestsClickListener implements View.OnClickListener {
    public final BrowserUiActions.MenuFragment controller;
    public final ActivityCaller tab;

    public RequestsClickListener(BrowserUiActions.MenuFragment controller, ActivityCaller tab) {
        this.controller = controller;
        this.tab = tab;
    }

    /**
     * Click adapter that sends the menu fragment, the tab and the clicked view to onOpenRequests.
     */
    @Override public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onOpenRequests(this.controller, this.tab, view);
    }
}
