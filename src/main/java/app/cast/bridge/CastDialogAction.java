package app.cast.bridge;

import android.app.Dialog;
import android.view.View;

import com.netksy.cast.CastButton;

/**
 * Holds the same button and dialog pair as CastDialogCancel, but clicks are routed to
 * CastButton.onDialogAction.
 */
public final class CastDialogAction implements View.OnClickListener {
    public final CastButton button;
    public final Dialog dialog;

    public CastDialogAction(CastButton button, Dialog dialog) {
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CastButton.onDialogAction(button, dialog, view);
    }
}
