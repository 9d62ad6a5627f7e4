package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

import com.ralrelor.browser.Browser;

import app.activity.ActivityCaller;

public final class DialogManualClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Browser browser;
    public final ActivityCaller tab;

    public DialogManualClickListener(Dialog dialog, Browser browser, ActivityCaller tab) {
        this.dialog = dialog;
        this.browser = browser;
        this.tab = tab;
    }

    /**
     * Argument order is dialog, browser, tab, view. This differs from the tab-then-browser order
     * used by DialogOfflinePagesClickListener.
     */
    @Override public final void onClick(View view) {
        BrowserUiActions.onOpenManual(this.dialog, this.browser, this.tab, view);
    }
}
