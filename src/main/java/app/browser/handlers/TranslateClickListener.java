/*
 * Click adapter holding only a menu fragment; each click forwards the fragment and the clicked
 * view to onTranslate.
 */
package app.browser.handlers;

import android.view.View;

public final class TranslateClickListener implements View.OnClickListener {
    public final BrowserUiActions.MenuFragment controller;

    public TranslateClickListener(BrowserUiActions.MenuFragment controller) {
        this.controller = controller;
    }

    @Override public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onTranslate(this.controller, view);
    }
}
