package app.browser.handlers;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import app.activity.ActivityCaller;

public final /* synthetic */ class UriDialogClickListener implements View.OnClickListener {
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ Uri uri;
    public final /* synthetic */ ActivityCaller tab;

    public /* synthetic */ UriDialogClickListener(Dialog dialog, Uri uri, ActivityCaller tab) {
        this.dialog = dialog;
        this.uri = uri;
        this.tab = tab;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserUiActions.onOpenExternalLink(this.dialog, this.uri, this.tab, view);
    }
}
