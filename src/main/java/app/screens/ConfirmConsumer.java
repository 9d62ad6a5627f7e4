/*
 * Adapts a confirm dialog's answer for rule deletion: accept casts the value to Boolean and passes
 * it, with the captured listener and row, to RuleListActivity.ItemListener.deleteRuleIfConfirmed.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

public final class ConfirmConsumer implements Consumer {
    public final RuleListActivity.ItemListener listener;
    public final JSONObject item;

    public ConfirmConsumer(RuleListActivity.ItemListener listener, JSONObject item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public final void accept(Object value) {
        RuleListActivity.ItemListener.deleteRuleIfConfirmed(this.listener, this.item, (Boolean) value);
    }
}
