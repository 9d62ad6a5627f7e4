package app.cast.bridge;

import android.app.Dialog;
import android.view.View;

import com.netksy.cast.CastButton;

/**
 * Holds the same button and dialog pair as CastDialogStopClick, but clicks are routed to
 * CastButton.onRefreshClick.
 */
public final class CastDialogRefreshClick implements View.OnClickListener {
    public final CastButton button;
    public final Dialog dialog;

    public CastDialogRefreshClick(CastButton button, Dialog dialog) {
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CastButton.onRefreshClick(button, dialog, view);
    }
}
