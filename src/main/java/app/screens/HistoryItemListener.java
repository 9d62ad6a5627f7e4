/*
 * Handles interaction with history rows. A plain tap on a row with a URL returns it to the caller
 * as RESULT_OK and closes the screen. The menu view opens a popup of three actions, each built as
 * a runnable over the row's JSON. The static invoke* methods expose the private actions, which
 * read the row's url or id field; actions that change what is listed finish with
 * HistoryActivity.refreshHistory.
 */
package app.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.History;

import org.apache.commons.lang3.StringUtils;

import app.util.DialogHelper;
import app.util.DialogHelper.PopupMenuBuilder;
import resources.ResourceIdsD;
import resources.StringRes;

class HistoryItemListener extends JListView.OnListClickListener {

    final HistoryActivity activity;

     HistoryItemListener(final HistoryActivity activity) {
        super();
        this.activity = activity;
    }

    public static void invokeOpenUrl(HistoryItemListener listener, JSONObject data) {
        listener.openUrl(data);
    }

    public static void invokeFillSearch(HistoryItemListener listener, JSONObject data) {
        listener.fillSearchFromUrl(data);
    }

    public static void invokeDeleteEntry(HistoryItemListener listener, JSONObject data) {
        listener.deleteEntry(data);
    }

    @Override
    public void onItemClick(View parent, JSONObject data, int position) {
        // Date header rows hold only "title", so url is missing there and the empty check leaves
        // the screen open.
        String url = data.getString("url");
        if (StringUtils.isNotEmpty(url)) {
            Intent result = new Intent();
            result.putExtra("url", url);
            this.activity.getActivity().setResult(Activity.RESULT_OK, result);
            this.activity.finish();
        }
    }

    @Override
    public void onItemMenuClick(View parent, JSONObject data, int position) {
        // Only the view with id resLowerC1 opens the menu; taps on other views are ignored.
        int viewId = parent.getId();

        if (viewId == ResourceIdsD.resLowerC1) {
            PopupMenuBuilder menu = DialogHelper.createPopupMenu(this.activity.getActivity(), parent);
            menu.addItem(this.activity.getString(StringRes.t), new JsonHandlerRunnable(this, data));
            menu.addItem(this.activity.getString(StringRes.K), new JsonDeleteRunnable(this, data));
            menu.addItem(this.activity.getString(StringRes.f), new DispatchRunnable(this, data));
            menu.show();
        }
    }

    private void fillSearchFromUrl(JSONObject data) {
        String url = data.getString("url");
        if (StringUtils.isEmpty(url)) {
            return;
        }

        HistoryActivity.getSearchInput(activity).setText(Uri.parse(url).getHost());
        HistoryActivity.refreshHistory(activity);
    }

    /**
     * Rows without a URL, such as headers, are skipped; otherwise UrlOpener.open handles the URL
     * without closing this screen.
     */
    private void openUrl(JSONObject data) {
        String url = data.getString("url");

        if (StringUtils.isEmpty(url)) {
            return;
        }

        UrlOpener.open(activity.getActivity(), url);
    }

    private void deleteEntry(JSONObject data) {
        // Deletes by the row's numeric id and reloads so the row disappears.
        History.delete(data.getLongValue("id"));
        HistoryActivity.refreshHistory(activity);
    }
}
