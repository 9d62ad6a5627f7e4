/*
 * Lists every stored per-site setting and routes row taps and long presses to SiteItemListener.
 * loadSites rebuilds the whole list from SiteSetting.getList, turning each entry into a JSONObject
 * row, and redraws once at the end. It runs only in onCreate and after a delete through
 * refreshSites; there is no onResume reload, so changes made on the settings screen show only when
 * this screen is recreated.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.SiteSetting;

import app.browser.handlers.BlankProxyActivity;
import resources.LayoutRes;
import resources.ResourceIdsD;

import java.util.List;

public final class SiteSettingListActivity extends BlankProxyActivity {
    private JListView list;

    public static void launch(Context ctx) {
        ctx.startActivity(ActivityLauncher.createIntent(ctx, SiteSettingListActivity.class));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_site_setting_list);

        list = (JListView) findViewById(ResourceIdsD.listView);
        list.setOnListClickListener(new SiteItemListener(this));

        loadSites();
    }

    static void refreshSites(SiteSettingListActivity activity) {
        activity.loadSites();
    }

    private void loadSites() {
        // Clearing with false and notifying once after all rows are added avoids a redraw per
        // site; an empty settings list leaves the list empty.
        list.getAdapter().clear(false);
        List<SiteSetting> sites = SiteSetting.getList();
        for (SiteSetting e : sites) {
            // The JSON round trip gives each row the SiteSetting's serialized fields, including
            // the site key that SiteItemListener reads.
            JSONObject data = JSON.parseObject(JSON.toJSONString(e));
            list.addItem(data, LayoutRes.item_site_setting, false);
        }
        list.getAdapter().notifyDataSetChanged();
    }
}
