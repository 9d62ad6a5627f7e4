/*
 * Collects media found on a web page and shows it in three tabs (video, audio, image), with stream
 * tags and sizes filled in as background probes finish. openExtractPage writes the found JSON to a
 * cache file and starts the activity; onCreate reads and deletes that file, drops .ts segment
 * entries, and builds one MediaListFragment per tab. Each video fragment tags its entries by URL
 * path, then downloads playlists or fetches headers off the UI thread. Probe results reach the
 * list through forMatchingItem, which updates the row with the same URL under the fragment's lock
 * and then posts a task to the UI thread.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.netksy.cast.CastButton;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.download.m3u8.ExtInf;
import com.valretro.download.m3u8.M3U8;
import com.valretro.download.mpd.Mpd;
import com.valretro.juicer.view.JListView;
import com.valretro.juicer.view.JViewPager;
import com.ralrelor.component.MainActivity;

import app.browser.handlers.BlankProxyActivity;
import app.browser.handlers.ScriptConfig;
import app.ui.ViewBinder;
import app.util.AndroidVersion;
import app.util.AppVersion;
import app.util.FileHelper;
import app.util.HttpDownloader;
import app.util.UiThreadRunner;
import app.util.UriUtils;
import app.util.UrlFileUtils;
import download.ext.DownloadTasks;
import resources.LayoutRes;
import resources.ViewIds;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public final class ExtractActivity extends BlankProxyActivity {

    /**
     * One tab's list. type, resources, pageTitle and pageUrl are package-private because
     * MediaItemListener reads them directly.
     */
    public static class MediaListFragment extends Fragment {

        private ViewBinder viewBinder;
        private JListView listView;
        String type;
        JSONArray resources;
        private JSONArray fuzzyResources;
        String pageTitle;
        String pageUrl;

        /**
         * The arrays are stored as JSON strings because a Bundle cannot hold a JSONArray;
         * onCreateView parses them back, so a fragment rebuilt from its arguments sees the same
         * data. Both arrays must be non-null.
         */
        public static Fragment newInstance(String type, String pageTitle, String pageUrl, JSONArray resources, JSONArray fuzzyResources) {
            Fragment fragment = new MediaListFragment();
            Bundle args = new Bundle();
            args.putString("type", type);
            args.putString("resources", resources.toJSONString());
            args.putString("fuzzyResources", fuzzyResources.toJSONString());
            args.putString("pageTitle", pageTitle);
            args.putString("pageUrl", pageUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Every field is reloaded from the arguments each time the view is created, so the
            // list always starts from the original data, not from tags and sizes written by
            // earlier probes.
            type = getArguments().getString("type");
            resources = JSON.parseArray(getArguments().getString("resources"));
            fuzzyResources = JSON.parseArray(getArguments().getString("fuzzyResources"));
            pageTitle = getArguments().getString("pageTitle");
            pageUrl = getArguments().getString("pageUrl");

            viewBinder = new ViewBinder(inflater.getContext(), LayoutRes.fragmentMediaList);
            this.listView = viewBinder.findViewAs(ViewIds.resMediaList, JListView.class);
            listView.setEmptyView(viewBinder.findView(ViewIds.resEmptyView));
            listView.setOnListClickListener(new MediaItemListener(this));
            viewBinder.findView(ViewIds.resFeedback).setOnClickListener(new ClickForwarder(this));

            viewBinder.findView(ViewIds.resHelp).setOnClickListener(new ViewClickListener(this));

            // Only regular video entries are collected for probing; audio, image and fuzzy video
            // rows are shown but never probed.
            LinkedList<JSONObject> items = new LinkedList<>();
            for (int i = 0; i < resources.size(); i++) {
                JSONObject item = resources.getJSONObject(i);
                // A type other than these three adds no rows, which leaves the empty view showing.
                switch (type) {
                    case "video":
                        this.listView.addItem(item, LayoutRes.itemVideo, false);
                        items.add(item);
                        break;
                    case "audio":
                        this.listView.addItem(item, LayoutRes.itemAudio, false);
                        break;
                    case "img":
                        this.listView.addItem(item, LayoutRes.itemImage, false);
                        break;
                }
            }
            // The label row and the fuzzy entries come after every regular entry, so list
            // positions 0 to resources.size()-1 still match indexes in resources.
            if (type.equals("video") && !fuzzyResources.isEmpty()) {
                JSONObject label = new JSONObject();
                label.put("label", "the following may be videos");
                listView.addItem(label, LayoutRes.itemLabel, false);
                for (int i = 0; i < fuzzyResources.size(); i++) {
                    JSONObject item = fuzzyResources.getJSONObject(i);
                    this.listView.addItem(item, LayoutRes.itemVideo, false);
                }
            }
            // The adapter is notified once, after all rows are added and before the collected
            // video entries are handed to the consumer.
            listView.getAdapter().notifyDataSetChanged();
            items.forEach(new MediaUrlConsumer(this));
            return viewBinder.getRoot();
        }

        void resolveMediaUrlItem(JSONObject playItem) {
            try {
                String url = playItem.getString("url");
                String path = UriUtils.parseUri(url).getPath();
                JSONObject headersJson = playItem.getJSONObject("headers");
                // Headers are copied from the entry's JSON so each probe request sends what the
                // page sent; an entry without headers gets an empty map.
                Map<String, String> headers = new HashMap<>();
                if (headersJson != null) {
                    for (String key : headersJson.keySet()) {
                        headers.put(key, headersJson.getString(key));
                    }
                }
                playItem.put("hasTagType", true);
                if (path.endsWith(".m3u8")) {
                    playItem.put("tagType", "M3U8");
                    // Playlist probes download and parse a file, so they run on their own thread.
                    new Thread(new ProbeHlsTask(this, url, headers)).start();
                } else if (path.endsWith(".mpd")) {
                    playItem.put("tagType", "MPD");
                    new Thread(new ProbeDashTask(this, url, headers)).start();
                } else if (path.endsWith(".flv")) {
                    playItem.put("tagType", "FLV");
                    // A live FLV stream has no fixed length, so it is only marked live and no size
                    // request is made.
                    if (DownloadTasks.getFeature().isFlvLive(url)) {
                        forMatchingItem(url, MediaListFragment::markLive);
                    } else {
                        HttpDownloader.getContentLength(url, headers, new LongResultConsumer(this, url));
                    }
                } else {
                    playItem.put("tagType", "MP4");
                    // All response headers are fetched in this case so that Content-Type can later
                    // correct the MP4 tag.
                    HttpDownloader.fetchHeaders(url, headers, new MapResultConsumer(this, url, playItem));
                }
                // Runs right after the tag is set, before any probe result arrives.
                listView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A size of zero or less leaves the row unchanged.
         */
        void addM3u8SizeItem(String url, M3U8 m3u8, Long size) {
            if (size > 0) {
                forMatchingItem(url, new M3u8Consumer(size, m3u8));
            }

        }

        /**
         * Finds the first row whose data url equals the given url, applies the consumer to it and
         * posts LoadTask to the UI thread; with duplicate URLs only the first row changes, and
         * with no match nothing runs. Probe threads call this concurrently, so the fragment's
         * monitor serializes row updates. A null listView makes it return without effect.
         */
        private void forMatchingItem(String url, Consumer<JListView.Item> itemConsumer) {
            synchronized (this) {
                if (listView == null) {
                    return;
                }
                for (JListView.Item item : listView.getAdapter().getItems()) {
                    if (url.equals(item.data.getString("url"))) {
                        itemConsumer.accept(item);
                        UiThreadRunner.runOnUiThread(getActivity(), new LoadTask(this));
                        return;
                    }
                }
            }
        }

        void addSizeItem(String url, Long size) {
            if (size > 0) {
                forMatchingItem(url, new ItemSizeConsumer(size));
            }

        }

        /**
         * Adapter changes must be made on the UI thread, so this belongs there.
         */
        void refreshList() {
            this.listView.getAdapter().notifyDataSetChanged();
        }

        static void setLiveTag(JListView.Item item) {
            item.data.put("isLive", true);
        }

        static void markLiveItem(JListView.Item item) {
            item.data.put("isLive", true);
        }

        static void markLive(JListView.Item item) {
            item.data.put("isLive", true);
        }

        /**
         * Runs on a probe thread. The playlist goes into a temporary file with a random name in
         * the app's files directory, which the finally block deletes whether or not parsing
         * succeeds. A master or live playlist is only flagged; for a finished media playlist the
         * size is estimated from its middle segment. Download or parse failures are printed and
         * leave the row unchanged.
         */
        void probeM3u8(String url, Map headers) {
            File tempFile = getActivity().getFileStreamPath(UUID.randomUUID().toString() + ".m3u8");

            try {
                // The returned string serves as the base for resolving relative segment URLs in
                // the parse below.
                String baseUrl = HttpDownloader.downloadFile(url, headers, tempFile.getAbsolutePath(), null);
                String content = FileUtils.readFileToString(tempFile, "utf-8");
                M3U8 m3u8 = M3U8.parse(baseUrl, content);
                if (m3u8.isMaster()) {
                    forMatchingItem(url, new M3u8MasterConsumer());
                } else if (m3u8.isLive()) {
                    forMatchingItem(url, new M3u8LiveConsumer());
                } else {
                    // The middle segment stands in for all of them: with 9 segments index 4 is
                    // taken, with 10 index 5.
                    ExtInf middle = (ExtInf) m3u8.EXT_INF_LIST.get(m3u8.EXT_INF_LIST.size() / 2);
                    // A byte-range segment already gives its length; otherwise that segment's URL
                    // is asked for a content length with the same headers, and M3u8LongConsumer
                    // receives the result asynchronously.
                    if (middle.getByteRangeLength() > 0) {
                        forMatchingItem(url, new M3u8ListConsumer(middle, m3u8));
                    } else {
                        HttpDownloader.getContentLength(middle.url, headers, new M3u8LongConsumer(this, url, m3u8));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                FileHelper.deleteFileIfExists(tempFile);
            }

        }

        /**
         * Estimate = one segment's byte-range length times the segment count, e.g. 500000 bytes ×
         * 120 segments = 60000000 bytes, shown with a leading "≈" since segments can differ in
         * size.
         */
        static void applyM3u8Size(ExtInf extInf, M3U8 m3u8, JListView.Item item) {
            item.data.put("hasSize", true);
            item.data.put("size", "≈" + UrlFileUtils.formatFileSize(extInf.getByteRangeLength() * m3u8.EXT_INF_LIST.size()));
        }

        /**
         * Header names match case-insensitively, so "content-length" counts too. A Content-Length
         * that fails to parse is printed and skipped, leaving the length at 0. The row is updated
         * only when a positive length or a non-empty type was found.
         */
        void parseHeadersInfo(String url, JSONObject playItem, Map headers) {
            String contentType = null;
            long contentLength = 0L;
            Iterator iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                try {
                    if ("Content-Length".equalsIgnoreCase(key)) {
                        contentLength = Long.parseLong((String) headers.get(key));
                    } else if ("Content-Type".equalsIgnoreCase(key)) {
                        contentType = (String) headers.get(key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (contentLength > 0 || StringUtils.isNotEmpty(contentType)) {
                forMatchingItem(url, new ResultConsumer(contentLength, contentType, playItem));
            }
        }

        static void markPlaylistItem(JListView.Item item) {
            item.data.put("isPlayList", true);
        }

        static void markPlaylist(JListView.Item item) {
            item.data.put("isPlayList", true);
        }

        /**
         * The size goes onto the list row's data, while the tag goes onto playItem, the entry
         * resolveMediaUrlItem tagged. Types are compared lowercased as substrings, so
         * "Application/X-MpegURL; charset=utf-8" gives M3U8; if both checks match, the later MPD
         * wins.
         */
        static void applyContentInfo(long size, String contentType, JSONObject playItem, JListView.Item item) {
            if (size > 0) {
                item.data.put("hasSize", true);
                item.data.put("size", UrlFileUtils.formatFileSize(size));
            }
            if (StringUtils.isNotEmpty(contentType)) {
                if (contentType.toLowerCase().contains("application/x-mpegurl")) {
                    playItem.put("tagType", "M3U8");
                }
                if (contentType.toLowerCase().contains("application/dash")) {
                    playItem.put("tagType", "MPD");
                }
            }
        }

        /**
         * value is the content length of the middle segment, so 1000000 bytes × 300 segments shows
         * as about 300000000 bytes with a leading "≈".
         */
        static void applyM3u8Estimate(Long value, M3U8 m3u8, JListView.Item item) {
            item.data.put("hasSize", true);
            item.data.put("size", "≈" + UrlFileUtils.formatFileSize(value * m3u8.EXT_INF_LIST.size()));
        }

        static void applySize(Long value, JListView.Item item) {
            item.data.put("hasSize", true);
            item.data.put("size", UrlFileUtils.formatFileSize(value));
        }

        /**
         * The email body holds the page URL line, blank lines for the user's text, then package,
         * version code, version name and CPU info, sent to the address from ScriptConfig.
         */
        void sendFeedback(View source) {
            String subject = "I can't extract medias on the page: " + pageUrl;
            StringBuilder text = new StringBuilder();
            text.append(subject);
            text.append("\n\n\n\n\n");
            text.append("Package: " + getContext().getPackageName());
            text.append("\n");
            text.append("VersionCode: " + String.valueOf(AppVersion.getVersionCode(getContext())));
            text.append("\n");
            text.append("VersionName: " + AppVersion.getVersionName(getContext()));
            text.append("\n");
            text.append("CPU: " + AndroidVersion.getCpuInfo());
            AndroidVersion.sendEmail(getContext(), ScriptConfig.getEmail(getContext()), "Ralrelor Browser Extract Feedback", text.toString());
        }

        /**
         * Uses the same temporary-file pattern as probeM3u8. Any manifest that downloads and
         * parses marks the row as a playlist; a live manifest is also marked live, through a
         * second lookup.
         */
        void probeDashSource(String url, Map headers) {
            File tempFile = getActivity().getFileStreamPath(UUID.randomUUID().toString() + ".mpd");

            try {
                String baseUrl = HttpDownloader.downloadFile(url, headers, tempFile.getAbsolutePath(), null);
                String content = FileUtils.readFileToString(tempFile, "utf-8");
                Mpd mpd = Mpd.parse(baseUrl, content);
                forMatchingItem(url, new MpdPlaylistConsumer());
                if (mpd.isLive()) {
                    forMatchingItem(url, new MpdLiveConsumer());
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                FileHelper.deleteFileIfExists(tempFile);
            }

        }

        /**
         * Opens the configured manual URL in the main browser activity.
         */
        void openUrlInBrowser(View v) {
            String url = ScriptConfig.getManualUrl(getContext());
            MainActivity.openUrl(getActivity(), url, false, false);
        }

    }

    /**
     * The JSON travels in a fixed file in the cache directory, not in the intent; only the title
     * and URL ride as extras. A second call before the activity reads the file replaces the data.
     * An IOException is rethrown unchecked and the activity is not started.
     */
    public static void openExtractPage(final Context context, final String pageTitle, final String pageUrl, JSONObject data) {
        try {
            File file = new File(context.getCacheDir().getAbsolutePath() + "/intent_data.json");
            if (file.exists()) {
                file.delete();
            }
            FileUtils.writeStringToFile(file, data.toJSONString(), "utf-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Intent intent = ActivityLauncher.createIntent(context, ExtractActivity.class);
        intent.putExtra("pageTitle", pageTitle);
        intent.putExtra("pageUrl", pageUrl);
        context.startActivity(intent);
    }

    private TabLayout tabLayout;
    private JViewPager viewPager;
    private CastButton castButton;
    private String pageTitle;
    private String pageUrl;

    public CastButton getCastButton() {
        return castButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityExtract);
        String intentText;
        try {
            // The file is deleted once read, so a later recreation of this activity finds no file
            // and closes at once.
            File file = new File(getContext().getCacheDir().getAbsolutePath() + "/intent_data.json");
            if (!file.exists()) {
                finish();
                return;
            }
            intentText = FileUtils.readFileToString(file, "utf-8");
            file.delete();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        this.pageTitle = getIntent().getStringExtra("pageTitle");
        this.pageUrl = getIntent().getStringExtra("pageUrl");
        // A title that only repeats the URL is dropped, so downloads fall back to the default file
        // names in MediaItemListener.
        if (StringUtils.isNotEmpty(pageUrl) && StringUtils.equals(pageTitle, pageUrl)) {
            pageTitle = null;
        }
        JSONObject data = JSON.parseObject(intentText);
        // drop .ts segment entries from the video lists
        for (String type : new String[]{"video", "fuzzyVideo"}) {
            JSONArray entries = data.getJSONArray(type);
            // The entries kept here replace the
            // array. Both "video" and "fuzzyVideo" must be present. Since only the path is
            // checked, "/seg1.ts?x=1" is removed.
            JSONArray kept = new JSONArray();
            for (int i = 0; i < entries.size(); i++) {
                JSONObject item = entries.getJSONObject(i);
                String path = UriUtils.parseUri(item.getString("url")).getPath();
                if (StringUtils.isNotEmpty(path) && path.endsWith(".ts")) {
                    continue;
                }
                kept.add(item);
            }
            data.put(type, kept);
        }

        this.tabLayout = getView(ViewIds.resTabs, TabLayout.class);
        this.viewPager = getView(ViewIds.resViewPager, JViewPager.class);
        this.castButton = getView(ViewIds.resCastButton, CastButton.class);

        String[] tabTypes = new String[]{"video", "audio", "img"};
        // With three pages and a limit of 3, every tab fragment stays alive while swiping, so
        // sizes filled in by probes are kept.
        viewPager.setOffscreenPageLimit(3);
        for (int i = 0, j = 0; i < tabTypes.length; i++) {
            final String type = tabTypes[i];
            // j advances with i, so each title count comes from the same type as its page; the
            // video count covers "video" only, not the fuzzy entries.
            int count = data.getJSONArray(tabTypes[j]).size();
            String title = "";
            switch (j) {
                case 0:
                    title = "Video (" + count + ")";
                    break;
                case 1:
                    title = "Audio (" + count + ")";
                    break;
                case 2:
                    title = "Image (" + count + ")";
                    break;
            }
            j++;
            viewPager.addPage(new JViewPager.Page(title) {
                @Override
                public Fragment createFragment(int position, String tabTitle) {
                    // The page position selects the type; only the video page at position 0 gets
                    // the fuzzy list, the others an empty array because newInstance serializes
                    // both.
                    JSONArray resources = data.getJSONArray(tabTypes[position]);
                    if (position == 0) {
                        JSONArray fuzzyResources = data.getJSONArray("fuzzyVideo");
                        return MediaListFragment.newInstance(tabTypes[position], pageTitle, pageUrl, resources, fuzzyResources);
                    } else {
                        return MediaListFragment.newInstance(tabTypes[position], pageTitle, pageUrl, resources, new JSONArray());
                    }
                }
            }, false);
        }
        viewPager.getAdapter().notifyDataSetChanged();
        // Tabs are bound after all pages exist, so their titles come from the page titles set
        // above.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and clearing the button means getCastButton returns null afterwards.
        if (castButton != null) {
            castButton.release();
            castButton = null;
        }
    }
}
