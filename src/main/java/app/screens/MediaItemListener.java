/*
 * Handles taps in one MediaListFragment's list, reading the fragment's type, resources, pageUrl
 * and pageTitle directly. A row tap plays a video or audio entry or previews images; taps on a
 * row's buttons start a download, open the cast chooser, run a reverse image search or show a
 * popup menu of link actions. The post methods hand those link actions to
 * BridgeRegistry.runOnActivity, and the short methods at the end perform them against the
 * fragment's activity.
 */
package app.screens;

import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.netksy.cast.CastButton;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.download.api.DownloadInfo;
import com.valretro.juicer.view.JListView;
import com.valretro.player.VideoPlayerActivity;
import com.valretro.player.dto.VideoPlayListItem;
import com.ralrelor.component.MainActivity;

import app.activity.ActivityCaller;
import app.host.bridge.BridgeRegistry;
import app.util.AndroidVersion;
import app.util.DialogHelper;
import app.util.UrlFileUtils;
import resources.StringRes;
import resources.ViewIds;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class MediaItemListener extends JListView.OnListClickListener {

    final ExtractActivity.MediaListFragment fragment;

    MediaItemListener(ExtractActivity.MediaListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, JSONObject item, int position) {
        try {
            String url = item.getString("url");
            switch (fragment.type) {
                case "video":
                case "audio":
                    // The row's headers are copied so playback sends what the page sent.
                    JSONObject headersJson = item.getJSONObject("headers");
                    Map<String, String> headers = new HashMap<>();
                    if (headersJson != null) {
                        for (String key : headersJson.keySet()) {
                            headers.put(key, headersJson.getString(key));
                        }
                    }
                    VideoPlayListItem playItem = new VideoPlayListItem();
                    playItem.videoUri = url;
                    playItem.headers = headers;
                    // Only the tapped entry is queued, starting at index 0.
                    VideoPlayerActivity.launch(fragment.getActivity(), ObjectLists.listOf(playItem), 0, null);
                    break;
                case "img":
                    // Every image URL goes to the preview, and position indexes them directly
                    // because the image tab has no label or fuzzy rows.
                    String[] urls = new String[fragment.resources.size()];
                    for (int i = 0; i < urls.length; i++) {
                        urls[i] = fragment.resources.getJSONObject(i).getString("url");
                    }
                    ImagePreviewActivity.start(fragment.getActivity(), urls, position);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChildClick(View view, JSONObject item, int position) {
        int id = view.getId();
        if (id == ViewIds.resDownload) {
            String url = item.getString("url");
            // File names follow the type: a video on page "Cats" becomes "Cats.mp4" and one with
            // an empty title "video.mp4"; audio uses ".mp3" or "music.mp3".
            DownloadInfo downloadInfo = new DownloadInfo(fragment.pageUrl, url);
            if ("video".equals(fragment.type)) {
                downloadInfo.fileName = StringUtils.isNotEmpty(fragment.pageTitle) ? fragment.pageTitle + ".mp4" : "video.mp4";
            }
            if ("audio".equals(fragment.type)) {
                downloadInfo.fileName = StringUtils.isNotEmpty(fragment.pageTitle) ? fragment.pageTitle + ".mp3" : "music.mp3";
            }
            // Image names come from substrings of the whole URL; ".png" is checked last, so a URL
            // containing both ".gif" and ".png" is saved as image.png, and one with neither as
            // image.jpg.
            if ("img".equals(fragment.type)) {
                downloadInfo.fileName = "image.jpg";
                if (url.contains(".gif")) {
                    downloadInfo.fileName = "image.gif";
                }
                if (url.contains(".png")) {
                    downloadInfo.fileName = "image.png";
                }
            }
            JSONObject headersJson = item.getJSONObject("headers");
            if (headersJson != null) {
                for (String key : headersJson.keySet()) {
                    downloadInfo.headers.put(key, headersJson.getString(key));
                }
            }
            // The fragment's host activity must be an ActivityCaller for this cast to hold.
            DownloadTaskActivity.startDownloadWithCheck((ActivityCaller) fragment.getActivity(), downloadInfo);
            return;
        }
        if (id == ViewIds.resCast) {
            // The host is a proxy whose target is the ExtractActivity owning the cast button; that
            // button is null once the activity has been destroyed.
            ExtractActivity activity = (ExtractActivity) ((ProxyActivity) fragment.getActivity()).getTarget();
            CastButton castButton = activity.getCastButton();
            // The chooser is given the tapped entry's JSON as the media to cast.
            castButton.setMediaProvider(new JsonSupplier(item));
            castButton.showChooser();
            BridgeRegistry.runOnActivity(fragment.getActivity(), new StaticRunnable());
            return;
        }
        if (id == ViewIds.resSearchImage) {
            String url = item.getString("url");
            // The image URL is URL-encoded into the image_url query parameter of a reverse image
            // search page.
            url = "https://images.google.com/searchbyimage?image_url=" + UrlFileUtils.urlEncode(url);
            MainActivity.openUrl(fragment.getActivity(), url, false, false);
            return;
        }
        if (id == ViewIds.resMore) {
            String url = item.getString("url");
            // Each menu entry gets a runnable holding this listener and the tapped url.
            DialogHelper.PopupMenuBuilder pm = DialogHelper.createPopupMenu(fragment.getActivity(), view);
            pm.addItem(fragment.getString(StringRes.openBookmark), new ShareLinkRunnable(this, url));
            pm.addItem(fragment.getString(StringRes.pathOwner), new CopyLinkRunnable(this, url));
            pm.addItem(fragment.getString(StringRes.pathDelete), new OpenInBrowserRunnable(this, url));
            pm.addItem(fragment.getString(StringRes.showSearch), new ShowLinkRunnable(this, url));
            pm.show();
        }
    }

    void postShareLink(String url) {
        BridgeRegistry.runOnActivity(fragment.getActivity(), new TaskRunnable(this, url));
    }

    void postShowLink(String url) {
        BridgeRegistry.runOnActivity(fragment.getActivity(), new ForwardingRunnable(this, url));
    }

    void postOpenInBrowser(String url) {
        BridgeRegistry.runOnActivity(fragment.getActivity(), new KeyedTaskRunnable(this, url));
    }

    void postCopyLink(String url) {
        BridgeRegistry.runOnActivity(fragment.getActivity(), new UrlArgRunnable(this, url));
    }

    static String getUrlOf(JSONObject item) {
        return item.getString("url");
    }

    /**
     * Copies the url to the clipboard and confirms with a short toast.
     */
    void copyLink(String url) {
        AndroidVersion.copyToClipboard(fragment.getActivity(), url);
        Toast.makeText(fragment.getActivity(), "copy success", Toast.LENGTH_SHORT).show();
    }

    void showLink(String url) {
        DialogHelper.showMessage(fragment.getActivity(), url);
    }

    void openInBrowser(String url) {
        AndroidVersion.openUrl(fragment.getActivity(), url);
    }

    void shareLink(String url) {
        String shareTitle = fragment.getString(StringRes.shareTitle);
        AndroidVersion.shareText(fragment.getActivity(), shareTitle, url);
    }

    static void noOpAction() {}
}
