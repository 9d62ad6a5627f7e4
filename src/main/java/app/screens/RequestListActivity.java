/*
 * Shows the network requests captured for the browser's current page, split into tabs by resource
 * type, with a search box that filters every tab by URL. Launching goes open, then
 * OpenRequestListTask, then launch, then saveRequestsAndOpen, which writes the page's request map
 * as JSON to a cache file and starts the activity. onCreate reads that file once, deletes it, and
 * builds one RequestListFragment per type from it. The browser is kept in a static field so clear
 * can reset the page's request monitor; onDestroy drops that reference. Each fragment gets its own
 * copy of its request array through its arguments bundle.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.webview.RequestInfo;
import com.valretro.juicer.view.JListView;
import com.valretro.juicer.view.JViewPager;
import com.ralrelor.browser.BrowserPage;
import com.ralrelor.browser.TabContainer;

import app.browser.handlers.BlankProxyActivity;
import app.listener.BaseApplication;
import app.ui.LayoutHolder;
import resources.LayoutRes;
import resources.ResourceIdsD;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public final class RequestListActivity extends BlankProxyActivity {
    private EditText searchInput;

    private JViewPager pager;

    private TabLayout tabLayout;

    /**
     * Set only by saveRequestsAndOpen and cleared in onDestroy; clear does nothing while it is
     * null.
     */
    private static TabContainer sharedBrowser;

    /**
     * Does not start the activity directly; the work runs through the application's runWithKey.
     */
    public static void open(Context context, TabContainer browser) {
        // 打开资源列表
        BaseApplication.getInstance(context).runWithKey(new OpenRequestListTask(browser, context));
    }

    /**
     * Clears the monitor's record first, then empties every visible list, drops the pages and
     * rebuilds all nine tabs from an empty object, so each tab reads as, for example, JS (0).
     */
    public void clear(View view) {
        // 清空
        if (sharedBrowser == null) {
            return;
        }
        BrowserPage currPage = sharedBrowser.getCurrPage();
        if (currPage == null) {
            return;
        }

        // Resetting the monitor means a later reopen starts from requests made after this clear.
        currPage.getWebView().getRequestMonitor().reset();

        // 刷新所有列表
        pager.getAdapter().getPages().forEach(new PagerConsumer());
        pager.getAdapter().clearPages(true);

        // An empty JSONObject makes every getJSONArray lookup in setupTabs return null, which is
        // replaced by an empty array.
        setupTabs(new JSONObject());
        Toast.makeText(getActivity(), "clear finish", Toast.LENGTH_SHORT).show();
    }

    public static void refreshPage(JViewPager.Page pageInfo) {
        reloadFragment(pageInfo);
    }

    /**
     * Reaches the fragment through the page's fragmentRef and empties its adapter through
     * stopLoading.
     */
    private static void reloadFragment(JViewPager.Page pageInfo) {
        RequestListFragment frag = (RequestListFragment) pageInfo.fragmentRef.get();
        frag.stopLoading();
    }

    public static void launch(TabContainer browser, Context ctx) {
        saveRequestsAndOpen(browser, ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_request_list);

        String json;
        try {
            // The same cache path is written by saveRequestsAndOpen; a missing file means there is
            // nothing to show, so the activity finishes at once.
            File cacheFile = new File(getContext().getCacheDir().getAbsolutePath() + "/intent_data.json");
            if (!cacheFile.exists()) {
                finish();
                return;
            }
            json = FileUtils.readFileToString(cacheFile, "utf-8");
            // Deleting after reading makes the data single-use, so a later start without a fresh
            // save finishes instead of showing stale requests.
            cacheFile.delete();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        tabLayout = getView(ResourceIdsD.tabLayout, TabLayout.class);
        pager = getView(ResourceIdsD.viewPager, JViewPager.class);

        searchInput = getView(ResourceIdsD.searchInput, EditText.class);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is applied to every page's fragment, so all tabs stay filtered
                // to the same key.
                String key = getSearchInput().getText().toString().trim();
                for (int i = 0; i < getPager().getAdapter().getCount(); i++) {
                    ((RequestListFragment) getPager().getAdapter().getItem(i)).setFilter(key);
                }
            }
        });

        setupTabs(JSON.parseObject(json));
    }

    private JViewPager getPager() {
        return pager;
    }

    private EditText getSearchInput() {
        return searchInput;
    }

    private void setupTabs(final JSONObject data) {
        // These strings are both the tab labels and the keys looked up in the request map JSON; a
        // key absent from the map yields an empty tab.
        final String[] types = new String[]{"XHR", "Doc", "JS", "CSS", "Image", "Video", "Audio", "Font", "Block"};

        // The limit equals the tab count, so the pager keeps every tab's fragment alive once
        // created.
        pager.setOffscreenPageLimit(types.length);
        for (int i = 0; i < types.length; i++) {
            final String type = types[i];
            JSONArray dataList = data.getJSONArray(types[i]);
            if (dataList == null) {
                dataList = new JSONArray();
            }
            // The label shows the count before any filtering, for example Image (12).
            String name = types[i] + " (" + dataList.size() + ")";
            pager.addPage(new JViewPager.Page(name) {
                @Override
                public Fragment createFragment(int position, String title) {
                    // Page URL and title come from the intent extras set in saveRequestsAndOpen,
                    // not from the cache file.
                    String pageUrl = getIntent().getStringExtra("pageUrl");
                    String pageTitle = getIntent().getStringExtra("pageTitle");
                    // Looks the array up again by position, which matches the loop index because
                    // pages are added in array order.
                    JSONArray dataList = data.getJSONArray(types[position]);
                    return RequestListFragment.newInstance(pageTitle, pageUrl, dataList == null ? new JSONArray() : dataList);
                }
            }, false);
        }
        // Pages are added with false and the adapter is told of the change once, before the tab
        // layout is bound to the pager.
        pager.getAdapter().notifyDataSetChanged();
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedBrowser != null) {
            sharedBrowser = null;
        }
    }

    /**
     * Holds one resource type's request array and shows it in a list, either all rows or only
     * those whose URL contains the current filter.
     */
    public static class RequestListFragment extends Fragment {
        private String pageUrl;

        private String pageTitle;

        private JSONArray requests;

        private LayoutHolder listHolder;

        private JListView list;
        private String filter;

        /**
         * The array is stored as a JSON string in the arguments bundle and parsed again in
         * onCreateView, so each fragment holds its own copy.
         */
        public static Fragment newInstance(String pageTitle, String pageUrl, JSONArray dataList) {
            Fragment fragment = new RequestListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("pageUrl", pageUrl);
            bundle.putString("pageTitle", pageTitle);
            bundle.putString("requestArray", dataList.toJSONString());
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Always rebuilds from the full requests array, so narrowing or widening the filter needs
         * no earlier state.
         */
        private void updateList() {
            list.getAdapter().clear(false);
            // A null or empty filter shows every request.
            if (StringUtils.isEmpty(filter)) {
                list.addItems(requests, LayoutRes.item_request, true);
            } else {
                JSONArray data = new JSONArray();
                for (int i = 0; i < requests.size(); i++) {
                    JSONObject item = requests.getJSONObject(i);
                    // The match is a case-sensitive substring test on url; the filter api keeps a
                    // URL containing api but not one containing only API.
                    if (item.getString("url").contains(filter)) {
                        data.add(item);
                    }
                }
                list.addItems(data, LayoutRes.item_request, true);
            }
        }

        /**
         * Empties the adapter; the requests array is kept, so a later setFilter would fill the
         * list again.
         */
        public void stopLoading() {
            list.getAdapter().clear(true);
        }

        public void setFilter(String filter) {
            this.filter = filter;
            updateList();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            pageTitle = getArguments().getString("pageTitle");
            pageUrl = getArguments().getString("pageUrl");
            // Arguments are read here rather than in newInstance, so they are reparsed each time
            // the view is created.
            requests = JSON.parseArray(getArguments().getString("requestArray"));

            listHolder = new LayoutHolder(inflater.getContext(), LayoutRes.fragment_request_list);
            list = listHolder.findView(ResourceIdsD.listView, JListView.class);
            // Row taps go to RequestItemListener, which reads this fragment's page URL and title
            // through the static getters below.
            list.setOnListClickListener(new RequestItemListener(this));
            updateList();

            return listHolder.getRoot();
        }

        static String getPageTitle(RequestListFragment fragment) {
            return fragment.pageTitle;
        }

        static String getPageUrl(RequestListFragment fragment) {
            return fragment.pageUrl;
        }

    }

    /**
     * Must finish writing the cache file before starting the activity, because onCreate finishes
     * at once if the file is missing.
     */
    private static void saveRequestsAndOpen(TabContainer browser, Context ctx) {
        sharedBrowser = browser;

        BrowserPage currPage = browser.getCurrPage();
        // The map is keyed by resource type; its JSON form is what setupTabs reads with the type
        // names.
        Map<String, List<RequestInfo>> requestInfoList = currPage.getWebView().getRequestMonitor().getRequestMap();
        // The request map is handed to the activity through a cache file
        try {
            File cacheFile = new File(ctx.getCacheDir().getAbsolutePath() + "/intent_data.json");
            // An old file is removed first so the write below starts from an empty file.
            if (cacheFile.exists()) {
                cacheFile.delete();
            }

            FileUtils.writeStringToFile(cacheFile, JSON.toJSONString(requestInfoList), "utf-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Page URL and title travel as intent extras, separately from the request data in the
        // file.
        Intent intent = ActivityLauncher.createIntent(ctx, RequestListActivity.class);
        intent.putExtra("pageUrl", browser.getUrl());
        intent.putExtra("pageTitle", browser.getTitle());

        ctx.startActivity(intent);
    }
}
