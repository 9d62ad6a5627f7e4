package app.task.miniapp;

import android.app.Dialog;

import com.ralrelor.miniapp.MiniAppActivity;

/**
 * Click adapter that forwards the activity, the dialog captured at construction and the clicked
 * view to onBrowserClick.
 */
public final class MiniAppBrowserClickListener implements android.view.View.OnClickListener {
    public final MiniAppActivity activity;
    public final Dialog dialog;

    public MiniAppBrowserClickListener(MiniAppActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public final void onClick(android.view.View view) {
        MiniAppActivity.onBrowserClick(this.activity, this.dialog, view);
    }
}
