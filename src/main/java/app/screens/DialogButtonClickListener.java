/*
 * Routes a click on the rate notice's button to NoticeTask.onRateButtonClick, passing the owning
 * task and the dialog so the handler can dismiss it.
 */
package app.screens;

import android.app.Dialog;
import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final NoticeTask owner;
    public final Dialog dialog;
    public DialogButtonClickListener(NoticeTask owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void onClick(View it) {
        NoticeTask.onRateButtonClick(this.owner, this.dialog, it);
    }
}
