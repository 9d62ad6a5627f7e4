package com.ralrelor.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.core.Setting;
import com.valretro.juicer.view.JListView;

import java.util.ArrayList;
import java.util.List;

import app.util.DialogHelper;
import resources.LayoutRes;
import resources.ViewIds;

/**
 * The tab manager that MainActivity hosts: it creates, switches and closes tabs (single or multi tab
 * mode per the settings, normal or incognito) and holds the container that fullscreen video uses.
 */
public class Browser extends FrameLayout implements TabContainer.TabListener {

    public static final String HOME_URL = "ralrelor://tab/home";

    private final List<TabContainer> tabs = new ArrayList<>();
    private final FrameLayout fullscreenContainer;
    private TabContainer currTab;

    public Browser(Context context) {
        super(context);
        fullscreenContainer = new FrameLayout(context);
        addView(fullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public boolean isFullscreen() {
        return Setting.isFullscreen();
    }

    public FrameLayout getFullscreenContainer() {
        return fullscreenContainer;
    }

    /** Opens a new tab; a background tab stays hidden until it is picked in the tab list. */
    public TabContainer createTab(boolean background, boolean incognito) {
        TabContainer tab = Setting.isSingleTabMode(getContext())
                ? new SingleTabContainer(this, incognito, this)
                : new MultiTabContainer(this, incognito, this);
        addView(tab, indexOfChild(fullscreenContainer), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabs.add(tab);
        if (background) {
            tab.setVisibility(GONE);
        } else {
            switchTab(tab);
        }
        updateTabCount();
        return tab;
    }

    public void switchTab(TabContainer tab) {
        if (currTab != null && currTab != tab) currTab.suspend();
        currTab = tab;
        tab.showAll();
    }

    public void closeTab(String tabId) {
        for (TabContainer tab : tabs) {
            if (tab.getTabId().equals(tabId)) {
                tabs.remove(tab);
                tab.destroy();
                if (tab == currTab) {
                    currTab = null;
                    if (tabs.isEmpty()) {
                        goHome();
                    } else {
                        switchTab(tabs.get(tabs.size() - 1));
                    }
                }
                updateTabCount();
                return;
            }
        }
    }

    private void updateTabCount() {
        for (TabContainer tab : tabs) tab.setTabCount(tabs.size());
    }

    public List<TabContainer> getTabList() {
        return tabs;
    }

    public TabContainer getCurrTab() {
        return currTab;
    }

    /** Loads the URL in the current tab, or in a new one when there is none. */
    public void loadUrl(String url) {
        (currTab != null ? currTab : createTab(false, false)).openUrl(url);
    }

    /** Opens a new tab on the home page. */
    public void goHome() {
        createTab(false, false).openUrl(HOME_URL);
    }

    public BrowserPage getCurrPage() {
        return currTab == null ? null : currTab.getCurrPage();
    }

    public String getTitle() {
        return currTab == null ? null : currTab.getTitle();
    }

    public String getUrl() {
        return currTab == null ? null : currTab.getUrl();
    }

    /** Back within the current tab; false when there is no tab to go back in. */
    public boolean goBack() {
        if (currTab == null) return false;
        currTab.goBack();
        return true;
    }

    /** The tab list: tap a tab to switch to it, its close button to close it, or open a new tab. */
    public void showTabList() {
        Dialog dialog = DialogHelper.createBottomSheet((Activity) getContext(), LayoutRes.dialogTabList);
        JListView list = dialog.findViewById(ViewIds.tabList);
        for (TabContainer tab : tabs) {
            JSONObject row = new JSONObject();
            row.put("tabTitle", (tab.isIncognito() ? "[incognito] " : "") + tab.getTitle());
            row.put("tabUrl", tab.getUrl());
            row.put("tabId", tab.getTabId());
            list.addItem(row, LayoutRes.itemTab, false);
        }
        list.getAdapter().notifyDataSetChanged();
        list.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onItemClick(View view, JSONObject data, int position) {
                dialog.dismiss();
                switchTab(tabs.get(position));
            }

            @Override
            public void onChildClick(View view, JSONObject data, int position) {
                dialog.dismiss();
                closeTab(data.getString("tabId"));
            }
        });
        dialog.findViewById(ViewIds.newTab).setOnClickListener(v -> {
            dialog.dismiss();
            createTab(false, false).openUrl(HOME_URL);
        });
        dialog.findViewById(ViewIds.newIncognitoTab).setOnClickListener(v -> {
            dialog.dismiss();
            createTab(false, true).openUrl(HOME_URL);
        });
        DialogHelper.showDialog(dialog);
    }

    @Override
    public void onPageChanged(TabContainer tab) {
    }

    @Override
    public void onTitleChanged(TabContainer tab) {
    }
}
