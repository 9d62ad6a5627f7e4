package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

import com.ralrelor.browser.Browser;

import app.activity.ActivityCaller;

/**
 * Click adapter holding a dialog, a tab and a browser. Each click passes all three, with the view,
 * to onOpenOfflinePages.
 */
public final class DialogOfflinePagesClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ActivityCaller tab;
    public final Browser browser;

    public DialogOfflinePagesClickListener(Dialog dialog, ActivityCaller tab, Browser browser) {
        this.dialog = dialog;
        this.tab = tab;
        this.browser = browser;
    }

    @Override public final void onClick(View view) {
        BrowserUiActions.onOpenOfflinePages(this.dialog, this.tab, this.browser, view);
    }
}
