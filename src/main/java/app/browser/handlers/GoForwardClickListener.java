/*
 * Click adapter that captures only the menu fragment. Each click passes it and the view to
 * onGoForward, with no tab.
 */
package app.browser.handlers;

import android.view.View;

public final class GoForwardClickListener implements View.OnClickListener {
    public final BrowserUiActions.MenuFragment handler;

    public GoForwardClickListener(BrowserUiActions.MenuFragment handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onGoForward(this.handler, view);
    }
}
