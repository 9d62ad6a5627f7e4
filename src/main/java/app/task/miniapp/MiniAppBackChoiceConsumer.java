/*
 * Adapts a dialog's choice callback to the activity: the activity is captured at construction, and
 * each accepted value is forwarded with it to MiniAppActivity.handleDialogChoice.
 */
package app.task.miniapp;

import com.ralrelor.miniapp.MiniAppActivity;

import java.util.function.Consumer;

public final class MiniAppBackChoiceConsumer implements Consumer {
    public final MiniAppActivity activity;

    public MiniAppBackChoiceConsumer(MiniAppActivity activity) {
        this.activity = activity;
    }

    /**
     * Unchecked cast. A non-Integer choice throws ClassCastException before handleDialogChoice
     * runs.
     */
    @Override public final void accept(Object arg) {
        MiniAppActivity.handleDialogChoice(this.activity, (Integer) arg);
    }
}
