package app.browser.handlers;

import android.view.View;

public final class ControllerMenuClickListener implements View.OnClickListener {
    public final BrowserUiActions.MenuFragment controller;

    public ControllerMenuClickListener(BrowserUiActions.MenuFragment controller) {
        this.controller = controller;
    }

    /**
     * Only the fragment and the view reach onReloadPage. No tab is captured.
     */
    @Override public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onReloadPage(this.controller, view);
    }
}
