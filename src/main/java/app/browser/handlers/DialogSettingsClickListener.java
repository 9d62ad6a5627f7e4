package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

import app.activity.ActivityCaller;

/**
 * Click adapter that forwards its dialog, its tab and the clicked view to onOpenSettings.
 */
public final class DialogSettingsClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ActivityCaller tab;

    public DialogSettingsClickListener(Dialog dialog, ActivityCaller tab) {
        this.dialog = dialog;
        this.tab = tab;
    }

    @Override public final void onClick(View view) {
        BrowserUiActions.onOpenSettings(this.dialog, this.tab, view);
    }
}
