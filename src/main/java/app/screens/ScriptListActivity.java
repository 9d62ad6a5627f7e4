/*
 * Lists the stored scripts and opens the editor for a new or tapped script. loadScripts clears the
 * adapter without redrawing, adds one row per Script through ScriptConsumer and addScriptRow, then
 * redraws once. It runs in onCreate, in onResume, and after a delete through refreshScripts, so
 * edits made in the editor appear when the user returns. On first start the list is loaded twice,
 * because onResume follows onCreate.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.Script;

import app.browser.handlers.BlankProxyActivity;
import resources.LayoutRes;
import resources.ResourceIdsD;

public final class ScriptListActivity extends BlankProxyActivity {
    private JListView list;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_script_list);

        list = (JListView) findViewById(ResourceIdsD.listView);
        // 空状态
        list.setEmptyView(getView(ResourceIdsD.emptyView));
        list.setOnListClickListener(new ScriptItemListener(this));

        loadScripts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadScripts();
    }

    public static void launch(Context ctx) {
        ctx.startActivity(ActivityLauncher.createIntent(ctx, ScriptListActivity.class));
    }

    // 添加脚本
    public void adScript(View view) {
        // Passes id 0L, unlike a row tap in ScriptItemListener, which passes the tapped script's
        // stored id.
        ScriptEditActivity.start(getActivity(), 0L);
    }

    static void refreshScripts(ScriptListActivity activity) {
        activity.loadScripts();
    }

    private void loadScripts() {
        // Clearing with false and notifying once after all rows are added avoids redrawing the
        // list for every script.
        list.getAdapter().clear(false);
        Script.getList().forEach(new ScriptConsumer(this));
        list.getAdapter().notifyDataSetChanged();
    }

    private void addScriptRow(Script script) {
        // The JSON round trip turns the Script's serialized fields into the JSONObject that
        // JListView rows bind to.
        JSONObject data = JSON.parseObject(JSON.toJSONString(script));
        list.addItem(data, LayoutRes.item_script, false);
    }

    public static void addScript(ScriptListActivity activity, Script script) {
        activity.addScriptRow(script);
    }
}
