/*
 * Binds one request row and its rule input to a click. onClick forwards the listener, row, input
 * and clicked view to the static RequestItemListener.copyClick, so the listener travels as an
 * argument.
 */
package app.screens;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson2.JSONObject;

public final class CopyUrlClickListener implements View.OnClickListener {
    public final RequestItemListener listener;
    public final EditText ruleInput;
    public final JSONObject item;

    public CopyUrlClickListener(RequestItemListener listener, JSONObject item, EditText ruleInput) {
        this.listener = listener;
        this.item = item;
        this.ruleInput = ruleInput;
    }

    @Override
    public final void onClick(View view) {
        RequestItemListener.copyClick(this.listener, this.item, this.ruleInput, view);
    }
}
