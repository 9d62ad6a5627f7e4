/*
 * Each instance ties one rule field to one dialog, so every dialog needs its own listener to act
 * on its own field.
 */
package app.screens;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * Forwards a click to RequestItemListener.addRuleClick with the input field and dialog captured at
 * construction.
 */
public final class AddRuleClickListener implements View.OnClickListener {
    public final RequestItemListener listener;
    public final EditText ruleInput;
    public final Dialog dialog;

    public AddRuleClickListener(RequestItemListener listener, EditText ruleInput, Dialog dialog) {
        this.listener = listener;
        this.ruleInput = ruleInput;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The order is listener, rule field, dialog, then the clicked view, which is not one of
        // the captured fields.
        RequestItemListener.addRuleClick(this.listener, this.ruleInput, this.dialog, view);
    }
}
