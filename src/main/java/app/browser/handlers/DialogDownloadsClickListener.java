package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

import app.activity.ActivityCaller;

/**
 * Click adapter that forwards its dialog, its tab and the clicked view to onOpenDownloads.
 */
public final class DialogDownloadsClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ActivityCaller tab;

    public DialogDownloadsClickListener(Dialog dialog, ActivityCaller tab) {
        this.dialog = dialog;
        this.tab = tab;
    }

    @Override public final void onClick(View view) {
        BrowserUiActions.onOpenDownloads(this.dialog, this.tab, view);
    }
}
