/*
 * Click adapter holding a dialog and a tab, fixed at construction; every click forwards both, with
 * the clicked view, to BrowserUiActions.onRateApp.
 */
package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

import app.activity.ActivityCaller;

public final class DialogRateAppClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ActivityCaller tab;

    public DialogRateAppClickListener(Dialog dialog, ActivityCaller tab) {
        this.dialog = dialog;
        this.tab = tab;
    }

    @Override public final void onClick(View view) {
        BrowserUiActions.onRateApp(this.dialog, this.tab, view);
    }
}
