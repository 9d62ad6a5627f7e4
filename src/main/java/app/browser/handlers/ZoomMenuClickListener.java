/*
 * Click adapter that keeps a menu fragment and an ActivityCaller tab, and on each click passes
 * both, with the clicked view, to MenuFragment.onShowZoomMenu.
 */
package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

public final class ZoomMenuClickListener implements View.OnClickListener {
    public final BrowserUiActions.MenuFragment handler;
    public final ActivityCaller tab;

    public ZoomMenuClickListener(BrowserUiActions.MenuFragment handler, ActivityCaller tab) {
        this.handler = handler;
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onShowZoomMenu(this.handler, this.tab, view);
    }
}
