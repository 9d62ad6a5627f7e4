/*
 * Click adapter holding a dialog, the Uri to open and a tab. Each click forwards them with the
 * view to onOpenExternalLink, in the order dialog, Uri, tab, view.
 */
package app.browser.handlers;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import app.activity.ActivityCaller;

public final class OpenAppAllowClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Uri uri;
    public final ActivityCaller tab;

    public OpenAppAllowClickListener(Dialog dialog, Uri uri, ActivityCaller tab) {
        this.dialog = dialog;
        this.uri = uri;
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        BrowserUiActions.onOpenExternalLink(this.dialog, this.uri, this.tab, view);
    }
}
