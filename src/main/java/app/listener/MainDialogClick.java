package app.listener;

import android.app.Dialog;
import android.view.View;

import com.ralrelor.component.MainActivity;

/**
 * Hands the captured dialog and the clicked view to MainActivity.onMainDialogClick.
 */
public final class MainDialogClick implements View.OnClickListener {
    public final Dialog dialog;

    public MainDialogClick(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onMainDialogClick(dialog, view);
    }
}
