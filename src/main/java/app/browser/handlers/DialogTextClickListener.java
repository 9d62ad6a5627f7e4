package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

public final /* synthetic */ class DialogTextClickListener implements View.OnClickListener {
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ String text;

    public /* synthetic */ DialogTextClickListener(Dialog dialog, String text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserUiActions.onBlockOpenApp(this.dialog, this.text, view);
    }
}
