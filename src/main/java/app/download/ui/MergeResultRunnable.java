/*
 * Runnable that captures a handler, a dialog and a result, so that
 * MergeResultHandler.onMergeResult runs later, when UiThreadRunner executes it, with exactly the
 * values that accept received.
 */
package app.download.ui;

import android.app.Dialog;

import com.valretro.download.api.MergeResult;

public final class MergeResultRunnable implements Runnable {
    public final MergeResultHandler owner;
    public final Dialog dialog;
    public final MergeResult result;

    public MergeResultRunnable(MergeResultHandler owner, Dialog dialog, MergeResult result) {
        this.owner = owner;
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    public final void run() {
        MergeResultHandler.onMergeResult(owner, dialog, result);
    }
}
