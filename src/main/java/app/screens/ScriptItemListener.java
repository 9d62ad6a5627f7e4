/*
 * Connects script list rows to their actions: a tap opens the editor for that row's id, and a long
 * press asks for confirmation before deleting. The confirmation result comes back through
 * DeleteScriptConsumer to confirmDelete, and only a true answer deletes the script and reloads the
 * list.
 */
package app.screens;

import android.view.View;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.Script;

import app.util.DialogHelper;

class ScriptItemListener extends JListView.ListClickListener {
    final ScriptListActivity activity;

    ScriptItemListener(ScriptListActivity parent) {
        activity = parent;
    }

    @Override
    public void onItemClick(View view, JSONObject data, int position) {
        // The row JSON carries the script's id because ScriptListActivity builds rows by
        // serializing Script objects.
        ScriptEditActivity.start(activity.getActivity(), data.getLongValue("id"));
    }

    @Override
    public void onItemLongClick(View view, JSONObject data, int position) {
        DialogHelper.showConfirm(activity.getActivity(), "Delete this script?", new DeleteScriptConsumer(this, data));
    }

    public static void confirmDelete(ScriptItemListener listener, JSONObject data, Boolean result) {
        listener.deleteScript(data, result);
    }

    private void deleteScript(JSONObject data, Boolean confirm) {
        // A false answer leaves the script and the list untouched.
        if (confirm) {
            Script.delete(data.getLongValue("id"));
            // The list is reloaded from storage rather than by removing one row, so the order
            // matches Script.getList.
            ScriptListActivity.refreshScripts(activity);
        }
    }
}
