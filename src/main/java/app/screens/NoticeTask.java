/*
 * Background step that waits two seconds and then shows a centred rate dialog over the download
 * screen. The dialog's button opens the store URL and dismisses the dialog. Any dismissal triggers
 * NoticeDismissListener, which stores the flag that turns the notice off.
 */
package app.screens;

import android.app.Dialog;
import android.view.View;

import app.browser.handlers.ScriptConfig;
import app.util.AndroidVersion;
import app.util.DialogHelper;
import app.util.AsyncDialogTask.TaskCallback;
import app.util.AsyncDialogTask.TaskRunner;
import resources.LayoutRes;
import resources.ResourceIdsD;

class NoticeTask extends TaskCallback {

    final DownloadTaskActivity activity;

     NoticeTask(final DownloadTaskActivity activity) {
        super();
        this.activity = activity;
    }

    public static void onRateButtonClick(NoticeTask task, Dialog dialog, View v) {
        task.rateAndDismiss(dialog, v);
    }

    @Override
    public Object doInBackground(TaskRunner runner) {
        try {
            // The delay runs in the background step, so the dialog appears about two seconds later
            // without blocking the screen.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onSuccess(Object result) {
        Dialog dialog = DialogHelper.createCenterDialog(activity.getActivity(), LayoutRes.H);
        // The button is looked up from the dialog window's root view, since the layout was
        // inflated into the dialog.
        View layout = dialog.getWindow().getDecorView().getRootView();
        layout.findViewById(ResourceIdsD.resLowerX1).setOnClickListener(new DialogButtonClickListener(this, dialog));
        dialog.setOnDismissListener(new NoticeDismissListener(this));
        DialogHelper.showDialog(dialog);
    }

    /**
     * Opens the store page first, then dismisses the dialog, which in turn fires
     * NoticeDismissListener.
     */
    private void rateAndDismiss(Dialog dialog, View v) {
        AndroidVersion.openUrl(activity.getActivity(), ScriptConfig.getStoreUrl(activity.getContext()));
        DialogHelper.dismissSafely(dialog);
    }
}
