package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

import app.activity.ActivityCaller;

/**
 * Click adapter that passes its stored dialog, its tab and the clicked view to onOpenSocial.
 */
public final class DialogSocialClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ActivityCaller tab;

    public DialogSocialClickListener(Dialog dialog, ActivityCaller tab) {
        this.dialog = dialog;
        this.tab = tab;
    }

    @Override public final void onClick(View view) {
        BrowserUiActions.onOpenSocial(this.dialog, this.tab, view);
    }
}
