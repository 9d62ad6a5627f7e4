/*
 * Lists the stored search engines and lets the user add one. loadEngines rebuilds the list from
 * SearchEngine.getList, turning each entity into a JSON row with an icon resource and a boolean
 * isCurrent flag. It runs on every onResume, so the list is refreshed after returning from the
 * editor, and EngineItemListener calls it again after a select or delete.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.SearchEngine;

import app.browser.handlers.BlankProxyActivity;
import resources.LayoutRes;
import resources.ResourceIdsD;

public final class SearchEngineListActivity extends BlankProxyActivity {

    private JListView engineList;

    static void reloadFromActivity(SearchEngineListActivity activity) {
        activity.loadEngines();
    }

    private void loadEngines() {
        // Each reload starts from an empty adapter, so rows are never duplicated across reloads.
        engineList.getAdapter().clear(false);
        for (SearchEngine engine : SearchEngine.getList()) {
            // Convert the entity into a JSON row for the list
            JSONObject o = JSON.parseObject(JSON.toJSONString(engine));
            o.put("icon", engine.getIconRes());
            // The entity stores isCurrent as an int; only 1 becomes true. EngineItemListener reads
            // this flag to refuse deleting the current engine.
            o.put("isCurrent", engine.isCurrent == 1);
            engineList.addItem(o, LayoutRes.searchEngineListItem, false);
        }
        // The adapter is notified once, after every row has been added.
        engineList.getAdapter().notifyDataSetChanged();
    }

    public static void launch(Context context) {
        context.startActivity(ActivityLauncher.createIntent(context, SearchEngineListActivity.class));
    }

    public void add(View view) {
        // Id 0 makes the editor start empty and take the add path on save.
        SearchEngineEditActivity.startEdit(getActivity(), 0L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.searchEngineListActivity);
        engineList = (JListView) findViewById(ResourceIdsD.listView);
        engineList.setOnListClickListener(new EngineItemListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadEngines();
    }

}
