/*
 * Click adapter that keeps two input fields, their dialog and an InputCallback. Each click
 * forwards all four, plus the view, to the static onSavePassword.
 */
package app.browser.handlers;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final class PasswordDialogSaveClickListener implements View.OnClickListener {
    /**
     * The EditText objects are kept rather than their text, so nothing typed is copied when the
     * listener is built.
     */
    public final EditText nameInput;
    public final EditText passwordInput;
    public final Dialog dialog;
    public final BrowserUiActions.InputCallback listener;

    public PasswordDialogSaveClickListener(EditText nameInput, EditText passwordInput, Dialog dialog, BrowserUiActions.InputCallback listener) {
        this.nameInput = nameInput;
        this.passwordInput = passwordInput;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        BrowserUiActions.onSavePassword(this.nameInput, this.passwordInput, this.dialog, this.listener, view);
    }
}
