/*
 * Click adapter that keeps a menu fragment and an ActivityCaller tab, and on each click passes
 * both, with the clicked view, to MenuFragment.onShareSite.
 */
package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

public final class ShareSiteClickListener implements View.OnClickListener {
    public final BrowserUiActions.MenuFragment handler;
    public final ActivityCaller tab;

    public ShareSiteClickListener(BrowserUiActions.MenuFragment handler, ActivityCaller tab) {
        this.handler = handler;
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onShareSite(this.handler, this.tab, view);
    }
}
