package app.listener;

import android.app.Dialog;
import android.view.View;

import com.ralrelor.component.MainActivity;

/**
 * Hands the captured dialog and the clicked view to MainActivity.closeDialog.
 */
public final class MainDialogDismissClick implements View.OnClickListener {
    public final Dialog dialog;

    public MainDialogDismissClick(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.closeDialog(dialog, view);
    }
}
