/*
 * Click adapter that keeps a dialog and a String. On each click it passes both, with the clicked
 * view, to onBlockOpenApp, and no tab is captured.
 */
package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

public final class OpenAppBlockClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final String text;

    public OpenAppBlockClickListener(Dialog dialog, String text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        BrowserUiActions.onBlockOpenApp(this.dialog, this.text, view);
    }
}
