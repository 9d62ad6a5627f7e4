/*
 * Click adapter holding only a menu fragment, with no tab; each click forwards the fragment and
 * the clicked view to onReloadPage.
 */
package app.browser.handlers;

import android.view.View;

public final class ReloadPageClickListener implements View.OnClickListener {
    public final BrowserUiActions.MenuFragment controller;

    public ReloadPageClickListener(BrowserUiActions.MenuFragment controller) {
        this.controller = controller;
    }

    @Override public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onReloadPage(this.controller, view);
    }
}
