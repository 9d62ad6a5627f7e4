/*
 * Binds a request row and a rule input to a click. onClick passes them, with the clicked view, to
 * the static RequestItemListener.fillHost.
 */
package app.screens;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson2.JSONObject;

public final class HostPathClickListener implements View.OnClickListener {
    public final JSONObject item;
    public final EditText ruleInput;

    public HostPathClickListener(JSONObject item, EditText ruleInput) {
        this.item = item;
        this.ruleInput = ruleInput;
    }

    @Override
    public final void onClick(View view) {
        RequestItemListener.fillHost(this.item, this.ruleInput, view);
    }
}
