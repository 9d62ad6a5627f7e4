/*
 * Click listener that passes the Dialog captured at construction and the clicked view to
 * CastButton.dismissDialog on every click.
 */
package app.cast.bridge;

import android.app.Dialog;
import android.view.View;

import com.netksy.cast.CastButton;

public final class CastDialogDismissClick implements View.OnClickListener {
    public final Dialog dialog;

    public CastDialogDismissClick(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CastButton.dismissDialog(dialog, view);
    }
}
