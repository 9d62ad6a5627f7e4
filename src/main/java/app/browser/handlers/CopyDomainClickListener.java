/*
 * Click adapter storing a menu fragment and a tab, both final and set at construction; each click
 * passes them, plus the clicked view, to onCopyDomain on BrowserUiActions.MenuFragment.
 */
package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

public final class CopyDomainClickListener implements View.OnClickListener {
    public final BrowserUiActions.MenuFragment controller;
    public final ActivityCaller tab;

    public CopyDomainClickListener(BrowserUiActions.MenuFragment controller, ActivityCaller tab) {
        this.controller = controller;
        this.tab = tab;
    }

    @Override public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onCopyDomain(this.controller, this.tab, view);
    }
}
