package app.cast.bridge;

import android.app.Dialog;
import android.view.View;

import com.netksy.cast.CastButton;

/**
 * Holds the same pair as CastDialogRefreshClick, but clicks go to onStopClick, so swapping the two
 * listeners swaps behaviour.
 */
public final class CastDialogStopClick implements View.OnClickListener {
    public final CastButton button;
    public final Dialog dialog;

    public CastDialogStopClick(CastButton button, Dialog dialog) {
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CastButton.onStopClick(button, dialog, view);
    }
}
