/*
 * Carries one script row's JSON into a confirm dialog callback; the Boolean answer goes to
 * ScriptItemListener.confirmDelete, which deletes only on true.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

public final class DeleteScriptConsumer implements Consumer {
    public final ScriptItemListener listener;
    public final JSONObject object;

    public DeleteScriptConsumer(ScriptItemListener scriptItemListener, JSONObject obj) {
        listener = scriptItemListener;
        object = obj;
    }

    @Override
    public final void accept(Object obj) {
        ScriptItemListener.confirmDelete(listener, object, (Boolean) obj);
    }
}
