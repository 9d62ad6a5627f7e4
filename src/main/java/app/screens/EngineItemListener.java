/*
 * Handles taps on rows of the search-engine list by showing a popup menu anchored inside the
 * tapped row, whose entries select, edit or delete the engine named by the row's JSON id. Menu
 * entries are task objects that call back through the static helpers here, which forward to the
 * private methods. Select and delete then ask the owning activity to rebuild its list from
 * storage, while edit opens the editor screen for that id.
 */
package app.screens;

import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.SearchEngine;

import app.util.DialogHelper;
import resources.ResourceIdsD;
import resources.StringRes;

class EngineItemListener extends JListView.OnListClickListener {
    final SearchEngineListActivity owner;

    EngineItemListener(SearchEngineListActivity owner) {
        this.owner = owner;
    }

    public static void openEditorFrom(EngineItemListener listener, long id) { listener.openEditor(id); }

    public static void confirmDelete(EngineItemListener listener, JSONObject object, long id) { listener.deleteEngine(object, id); }

    public static void selectEngineFrom(EngineItemListener listener, long id) { listener.selectEngine(id); }

    private void selectEngine(long id) {
        SearchEngine.setCurrent(id);
        SearchEngineListActivity.reloadFromActivity(owner);
    }

    private void openEditor(long id) {
        SearchEngineEditActivity.startEdit(owner.getActivity(), id);
    }

    private void deleteEngine(JSONObject object, long id) {
        // The row's isCurrent flag is set when the list is built; for the current engine a short
        // toast is shown and nothing is deleted or reloaded.
        if (object.getBooleanValue("isCurrent")) {
            Toast.makeText(owner.getContext(), "this is current search engine", Toast.LENGTH_SHORT).show();
            return;
        }
        SearchEngine.delete(id);
        SearchEngineListActivity.reloadFromActivity(owner);
    }

    @Override
    public void onListClick(View itemView, JSONObject object, int position) {
        // fastjson2's getLongValue gives 0 when id is absent, which the editor treats as adding a
        // new engine.
        long id = object.getLongValue("id");
        // getIntValue reads a missing canDelete as 0, so such rows offer only Select.
        int canDelete = object.getIntValue("canDelete");
        DialogHelper.PopupMenuBuilder popupMenu = DialogHelper.createPopupMenu(owner.getActivity(), itemView.findViewById(ResourceIdsD.menuAnchor));
        popupMenu.addItem(owner.getString(StringRes.select), new SelectEngineTask(this, id));
        // Only removable engines can be edited or deleted
        if (canDelete > 0) {
            popupMenu.addItem(owner.getString(StringRes.edit), new OpenEditorTask(this, id));
            popupMenu.addItem(owner.getString(StringRes.delete), new ConfirmDeleteTask(this, object, id));
        }
        popupMenu.show();
    }
}
