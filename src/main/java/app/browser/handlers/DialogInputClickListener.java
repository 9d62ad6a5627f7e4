package app.browser.handlers;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final /* synthetic */ class DialogInputClickListener implements View.OnClickListener {
    public final /* synthetic */ EditText nameInput;
    public final /* synthetic */ EditText urlInput;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ BrowserUiActions.InputCallback listener;

    public /* synthetic */ DialogInputClickListener(EditText nameInput, EditText urlInput, Dialog dialog, BrowserUiActions.InputCallback listener) {
        this.nameInput = nameInput;
        this.urlInput = urlInput;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserUiActions.onSavePassword(this.nameInput, this.urlInput, this.dialog, this.listener, view);
    }
}
