package app.browser.handlers;

import android.view.View;

public final class ControllerClickListener implements View.OnClickListener {
    public final BrowserDialogs.MenuFragment controller;

    public ControllerClickListener(BrowserDialogs.MenuFragment controller) {
        this.controller = controller;
    }

    /**
     * Only the menu fragment and the view are passed, so onTranslate receives no tab.
     */
    @Override public final void onClick(View view) {
        BrowserDialogs.MenuFragment.onTranslate(this.controller, view);
    }
}
