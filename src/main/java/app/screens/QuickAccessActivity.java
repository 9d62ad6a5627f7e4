/*
 * Lists the stored quick-access entries. Row clicks and child clicks go to
 * QuickAccessClickListener, which calls loadQuickAccess again after each rename, url edit or
 * delete.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;

import app.browser.handlers.BlankProxyActivity;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.QuickAccess;
import java.util.List;
import resources.LayoutRes;
import resources.ViewIds;

/**
 * 快捷访问列表
 */
public class QuickAccessActivity extends BlankProxyActivity {

    private JListView listView;

    public static void launch(Context context) {
        context.startActivity(ActivityLauncher.createIntent(context, QuickAccessActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.quickAccessLayout);

        listView = findViewById(ViewIds.list);

        listView.setOnListClickListener(new QuickAccessClickListener(this));

        loadQuickAccess();
    }

    /**
     * Package-private so the listener can refresh the list. Each call rebuilds it from
     * QuickAccess.getQuickAccessList, so repeated calls never add duplicate rows.
     */
    void loadQuickAccess() {
        // 清空后重新填充，最后统一刷新
        listView.getAdapter().clear(false);

        List<QuickAccess> fs = QuickAccess.getQuickAccessList();
        for (QuickAccess f : fs) {
            // The JSON round trip gives each row a JSONObject whose "url", "title" and "id" keys
            // the listener reads.
            JSONObject o = JSON.parseObject(JSON.toJSONString(f));
            listView.addItem(o, LayoutRes.quickAccessItemLayout, false);
        }

        listView.getAdapter().notifyDataSetChanged();
    }
}
