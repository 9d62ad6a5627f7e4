/*
 * Connects site setting rows to their actions: a tap opens the settings screen for that row's
 * site, and a long press asks for confirmation before deleting. The answer comes back through
 * DeleteSiteConsumer to confirmDelete, and only true deletes the setting and reloads the list.
 */
package app.screens;

import android.view.View;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.SiteSetting;

import app.util.DialogHelper;

class SiteItemListener extends JListView.ListClickListener {
    final SiteSettingListActivity activity;

    SiteItemListener(SiteSettingListActivity parent) {
        activity = parent;
    }

    @Override
    public void onItemClick(View view, JSONObject data, int position) {
        // Rows are keyed by the site string, not by a numeric id.
        SiteSettingActivity.start(activity.getContext(), data.getString("site"));
    }

    @Override
    public void onItemLongClick(View view, JSONObject data, int position) {
        DialogHelper.showConfirm(activity.getActivity(), "Delete this site setting?", new DeleteSiteConsumer(this, data));
    }

    public static void confirmDelete(SiteItemListener listener, JSONObject data, Boolean result) {
        listener.deleteSite(data, result);
    }

    private void deleteSite(JSONObject data, Boolean confirm) {
        // A false answer leaves the setting and the list untouched.
        if (confirm) {
            SiteSetting.delete(data.getString("site"));
            // Reloads from storage so the removed site disappears and the remaining order matches
            // SiteSetting.getList.
            SiteSettingListActivity.refreshSites(activity);
        }
    }
}
