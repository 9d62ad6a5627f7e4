/*
 * Click adapter holding a dialog, a tab and a browser. Each click forwards all three, plus the
 * clicked view, to onOpenReadLater in the same order the constructor takes them.
 */
package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

import app.activity.ActivityCaller;

import com.ralrelor.browser.Browser;

public final class DialogReadLaterClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ActivityCaller tab;
    public final Browser browser;

    public DialogReadLaterClickListener(Dialog dialog, ActivityCaller tab, Browser browser) {
        this.dialog = dialog;
        this.tab = tab;
        this.browser = browser;
    }

    @Override
    public final void onClick(View view) {
        BrowserUiActions.onOpenReadLater(this.dialog, this.tab, this.browser, view);
    }
}
