/*
 * Handles taps on one captured request row by opening a bottom sheet that offers to turn the
 * request's URL into a user block rule, copy it, or download it. The rule input starts with the
 * URL's host, and the host-and-path button can replace that with host plus path. The static
 * methods take the listener and the row's data as explicit arguments and forward them to private
 * instance methods. Those methods read the page URL and title from the owning fragment, so rules
 * and downloads are tied to the page that made the request.
 */
package app.screens;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.download.api.DownloadInfo;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.AdblockRule;

import app.activity.ActivityCaller;
import app.util.AndroidVersion;
import app.util.DialogHelper;
import app.util.UriUtils;
import resources.LayoutRes;
import resources.ResourceIdsD;

import org.apache.commons.lang3.StringUtils;

class RequestItemListener extends JListView.ListClickListener {
    final RequestListActivity.RequestListFragment fragment;

    RequestItemListener(RequestListActivity.RequestListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, JSONObject obj, int pos) {
        // The sheet is built fresh on every tap, so each row's click listeners capture that row's
        // JSON and the edit field of that sheet only.
        Dialog dialog = DialogHelper.createBottomSheet(fragment.getActivity(), LayoutRes.dialog_request_action);
        View dialogView = dialog.getWindow().getDecorView();
        EditText urlPatternEdit = dialogView.findViewById(ResourceIdsD.ruleInput);
        // Prefills the rule with the host alone, the broadest pattern offered; for a URL on host
        // a.test with path /x.js the field reads a.test.
        urlPatternEdit.setText(UriUtils.parseUri(obj.getString("url")).getHost());
        ((TextView) dialogView.findViewById(ResourceIdsD.urlText)).setText(obj.getString("url"));
        dialogView.findViewById(ResourceIdsD.hostPathButton).setOnClickListener(new HostPathClickListener(obj, urlPatternEdit));
        dialogView.findViewById(ResourceIdsD.copyButton).setOnClickListener(new CopyUrlClickListener(this, obj, urlPatternEdit));
        dialogView.findViewById(ResourceIdsD.addRuleButton).setOnClickListener(new AddRuleClickListener(this, urlPatternEdit, dialog));
        dialogView.findViewById(ResourceIdsD.downloadButton).setOnClickListener(new DownloadRequestClickListener(this, dialog, obj));
        DialogHelper.showDialog(dialog);
    }

    public static void fillHost(JSONObject obj, EditText pattern, View view) {
        fillHostAndPath(obj, pattern, view);
    }

    /**
     * Uses Uri.parse here, while the initial prefill uses UriUtils.parseUri; scheme, query and
     * fragment are dropped, so host a.test with path /x/y.js becomes a.test/x/y.js.
     */
    private static void fillHostAndPath(JSONObject data, EditText target, View v) {
        Uri uri = Uri.parse(data.getString("url"));
        target.setText(uri.getHost() + uri.getPath());
    }

    public static void copyClick(RequestItemListener listener, JSONObject data, EditText field, View v) {
        listener.copyUrl(data, field, v);
    }

    /**
     * Also writes the full URL into the rule field, so a following add-rule tap would save the
     * exact URL instead of the host pattern.
     */
    private void copyUrl(JSONObject data, EditText field, View view) {
        String url = data.getString("url");
        field.setText(url);
        AndroidVersion.copyToClipboard(fragment.getContext(), url);
        Toast.makeText(fragment.getContext(), "copy success", Toast.LENGTH_SHORT).show();
    }

    public static void addRuleClick(RequestItemListener listener, EditText field, Dialog dialog, View v) {
        listener.addUserRule(field, dialog, v);
    }

    private void addUserRule(EditText field, Dialog dialog, View view) {
        String rule = field.getText().toString();
        // An empty field does nothing and leaves the sheet open, so no blank rule is ever stored.
        if (StringUtils.isEmpty(rule)) {
            return;
        }
        // The rule is saved with the fragment's page URL and title, which record where it was
        // created.
        AdblockRule.addUserRule(fragment.getContext(), rule,
                RequestListActivity.RequestListFragment.getPageUrl(fragment),
                RequestListActivity.RequestListFragment.getPageTitle(fragment)
        );
        DialogHelper.dismissSafely(dialog);
        Toast.makeText(fragment.getContext(), "add success", Toast.LENGTH_SHORT).show();
    }

    public static void downloadClick(RequestItemListener listener, Dialog dialog, JSONObject data, View v) {
        listener.downloadRequest(dialog, data, v);
    }

    private void downloadRequest(Dialog dialog, JSONObject data, View view) {
        // The sheet is dismissed before the download starts, so it is not left over the next
        // screen.
        DialogHelper.dismissSafely(dialog);

        // The page URL goes first and the request URL second, pairing the file with the page it
        // was loaded from.
        DownloadInfo downloadInfo = new DownloadInfo(
                RequestListActivity.RequestListFragment.getPageUrl(fragment),
                data.getString("url")
        );
        // The cast requires the fragment's host activity to implement ActivityCaller.
        DownloadTaskActivity.startDownloadWithCheck((ActivityCaller) fragment.getActivity(), downloadInfo);
    }
}
