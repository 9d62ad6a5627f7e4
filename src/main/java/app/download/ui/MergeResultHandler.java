/*
 * Receives the merge outcome and reports it to the user. accept hands the result and the progress
 * dialog to a MergeResultRunnable run through UiThreadRunner. That runnable calls showMergeResult,
 * which closes the dialog and then either shows a finish message or asks whether to open the log.
 * A yes answer, passed through MergeLogPromptListener, starts LogViewActivity on the activity's
 * output directory.
 */
package app.download.ui;

import android.app.Dialog;

import com.valretro.common.proxy.ProxyActivity;
import com.valretro.download.api.MergeResult;

import java.util.function.Consumer;

import app.util.DialogHelper;
import app.util.UiThreadRunner;

class MergeResultHandler implements Consumer<MergeResult> {
    final MergeActivity owner;

    final Dialog dialog;

    MergeResultHandler(MergeActivity owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public static void onMergeResult(MergeResultHandler handler, Dialog dialog, MergeResult result) {
        handler.showMergeResult(dialog, result);
    }

    public static void onLogPromptResult(MergeResultHandler handler, Boolean value) {
        handler.openLogIfRequested(value);
    }

    private void openLogIfRequested(Boolean open) {
        if (open) {
            LogViewActivity.start(this.owner.getActivity(), MergeActivity.getOutputDir(this.owner));
        }
    }

    private void showMergeResult(Dialog dialog, MergeResult mergeResult) {
        // Dismissed before either branch, so the dialog closes whether or not the merge succeeded.
        DialogHelper.dismissSafely(dialog);

        if (mergeResult.success) {
            DialogHelper.showMessage(this.owner.getActivity(), "Merge finish");
            return;
        }

        Consumer listener = new MergeLogPromptListener(this);
        DialogHelper.showConfirm(this.owner.getActivity(), "Merge failed, go to see logs?", listener);
    }

    @Override
    public void accept(MergeResult mergeResult) {
        ProxyActivity activity = this.owner.getActivity();
        UiThreadRunner.runOnUiThread(activity, new MergeResultRunnable(this, this.dialog, mergeResult));
    }
}
