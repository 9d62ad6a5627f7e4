package app.browser.handlers;

import android.view.View;

public final class ControllerMenuClickListener implements View.OnClickListener {
    public final BrowserDialogs.MenuFragment controller;

    public ControllerMenuClickListener(BrowserDialogs.MenuFragment controller) {
        this.controller = controller;
    }

    /**
     * Only the fragment and the view reach onReloadPage. No tab is captured.
     */
    @Override public final void onClick(View view) {
        BrowserDialogs.MenuFragment.onReloadPage(this.controller, view);
    }
}
