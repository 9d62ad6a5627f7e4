package app.cast.bridge;

import android.app.Dialog;
import android.view.View;

import com.netksy.cast.CastButton;

/**
 * Holds the same pair as CastDialogAction, but clicks go to onDialogCancel, so swapping the two
 * listeners swaps behaviour.
 */
public final class CastDialogCancel implements View.OnClickListener {
    public final CastButton button;
    public final Dialog dialog;

    public CastDialogCancel(CastButton button, Dialog dialog) {
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CastButton.onDialogCancel(button, dialog, view);
    }
}
