/*
 * Used by ScriptListActivity.loadScripts to append each Script as a row through addScript, which
 * converts it to JSON.
 */
package app.screens;

import com.ralrelor.entity.Script;

import java.util.function.Consumer;

public final class ScriptConsumer implements Consumer {
    public final ScriptListActivity owner;

    public ScriptConsumer(ScriptListActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        ScriptListActivity.addScript(this.owner, (Script) obj);
    }
}
