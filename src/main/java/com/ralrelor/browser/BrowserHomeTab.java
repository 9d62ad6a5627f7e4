/*
 * Builds the browser's home page as a tab page: the constructor inflates the home layout, attaches
 * an action to each entry (sign-in or sign-out, the page menu, the URL editor, a QR scan, the tab
 * list and several activities), then calls getData. getData fills the avatar, the search engine
 * icon, the incognito or normal mode icon, the tab count and the quick access grid. It runs again
 * from onShow and after every edit to quick access entries or to the current search engine, so
 * these views follow the stored state. Quick access entries appear as up to ten tiles with
 * long-press menus, plus a tile that lists the remaining entries in a popup.
 */
package com.ralrelor.browser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.valretro.common.webview.CommonWebView;
import com.ralrelor.core.Setting;
import com.ralrelor.core.UserInfo;
import com.ralrelor.entity.QuickAccess;
import com.ralrelor.entity.SearchEngine;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.browser.handlers.BrowserUiActions;
import app.browser.handlers.UrlRouter;
import app.listener.BaseApplication;
import app.screens.DownloadTaskActivity;
import screens.BookmarkListActivity;
import app.screens.ProPromoActivity;
import app.screens.QuickAccessActivity;
import app.screens.SendContentActivity;
import app.screens.SignInActivity;
import app.screens.SignOutActivity;
import screens.UrlEditor;
import app.util.AppVersion;
import app.util.DialogHelper;
import app.util.UrlFileUtils;

import resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.ViewIds;

import org.apache.commons.lang3.StringUtils;

public class BrowserHomeTab extends BrowserPage {

    private ImageView avatarView;
    private ImageView tabModeIcon;

    private ImageView searchEngineIcon;

    private TextView tabCountView;
    private FlexboxLayout quickAccessContainer;

    /**
     * MD5 of the quick access list serialized as JSON at the last rebuild; it starts null, so the
     * first getData that computes a non-null digest builds the grid.
     */
    private String lastQuickAccessDigest;

    public BrowserHomeTab(TabContainer hostContainer) {
        super(hostContainer);

        View view = LayoutInflater.from(hostContainer.getContext())
                .inflate(LayoutRes.homePage, null);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Both extra entries are set to GONE rather than INVISIBLE, so they take no space in the
        // layout.
        boolean hideMore = Setting.isHideMore(getContext());
        if (hideMore) {
            view.findViewById(ViewIds.resMoreEntry).setVisibility(GONE);
            view.findViewById(ViewIds.resMoreEntryExtra).setVisibility(GONE);
        }

        avatarView = view.findViewById(ViewIds.resAvatar);
        tabModeIcon = view.findViewById(ViewIds.resTabMode);
        searchEngineIcon = view.findViewById(ViewIds.resSearchEngine);
        tabCountView = view.findViewById(ViewIds.resTabCount);
        quickAccessContainer = view.findViewById(ViewIds.resQuickAccess);

        view.findViewById(ViewIds.resAvatar)
                .setOnClickListener(v -> onAvatarClick(v)
        );

        view.findViewById(ViewIds.resSettings)
                .setOnClickListener(v -> openSettingsPage(hostContainer, v));

        view.findViewById(ViewIds.resFavorites)
                .setOnClickListener(v -> openFavoritesPage(v));

        view.findViewById(ViewIds.resTabManager)
                .setOnClickListener(v -> openTabManager(v));

        view.findViewById(ViewIds.resHistory)
                .setOnClickListener(v -> openHistory(v));

        view.findViewById(ViewIds.resNewTabPage)
                .setOnClickListener(v -> openNewTabPage(v));

        view.findViewById(ViewIds.resScanner)
                .setOnClickListener(v -> openScanner(v));

        view.findViewById(ViewIds.resSearchEngine)
                .setOnClickListener(v -> showSearchEngineDialog(v));

        view.findViewById(ViewIds.resToolsMenu)
                .setOnClickListener(v -> openToolsMenu(hostContainer, v));

        view.findViewById(ViewIds.resSearchPage)
                .setOnClickListener(v -> openSearchPage(v));

        view.findViewById(ViewIds.resDownloads)
                .setOnClickListener(v -> openDownloadsPage(v));

        // The entry wired above is hidden for pro users, so only non-pro users see the entry that
        // starts ProPromoActivity.
        view.findViewById(ViewIds.resDownloads)
                .setVisibility(BaseApplication.getInstance(getContext())
                        .isPro() ? GONE : VISIBLE);

        // getData reads every view field assigned above, so it must run after the findViewById
        // calls.
        getData();

        PageTracker.track(this, false);
        PageTracker.register(this);
    }

    /** Static bridges for the separate listener classes (the Home*ClickListener classes and the consumers). */
    public static void showSearchEnginesBridge(BrowserHomeTab tab, View v) { tab.showSearchEngineDialog(v); }
    public static void openHistoryBridge(BrowserHomeTab tab, View v) { tab.openHistory(v); }
    public static void openToolsMenuBridge(BrowserHomeTab tab, TabContainer container, View v) { tab.openToolsMenu(container, v); }
    public static void openSettingsBridge(TabContainer container, View v) { openSettingsPage(container, v); }
    public static void openTabManagerBridge(BrowserHomeTab tab, View v) { tab.openTabManager(v); }
    public static void openDownloadsBridge(View v) { openDownloadsPage(v); }
    public static void openNewTabPageBridge(BrowserHomeTab tab, View v) { tab.openNewTabPage(v); }
    public static void openFavoritesBridge(BrowserHomeTab tab, View v) { tab.openFavoritesPage(v); }
    public static void openScannerBridge(BrowserHomeTab tab, View v) { tab.openScanner(v); }
    public static void onMenuItemSelectedBridge(BrowserHomeTab tab, List items, String url, QuickAccess entry, Integer i) { tab.onMenuItemSelected(items, url, entry, i); }
    public static void loadUrlBridge(TabContainer container, String url) { loadUrlInBrowser(container, url); }
    public static void selectSearchEngineBridge(BrowserHomeTab tab, List engines, Integer i) { tab.selectSearchEngine(engines, i); }

    /**
     * The chosen index is mapped back to a string resource id through itemResIdList, which must be
     * the list whose labels were shown; for example, index 2 gives StringRes.rename. Both new-tab
     * choices keep this container's incognito mode and differ only in the first createTab
     * argument; the toast names the second choice as the background case.
     */
    private void onMenuItemSelected(List itemResIdList, String url, QuickAccess quickAccess, Integer integer) {
        int resId = (int) itemResIdList.get(integer);
        if (resId == StringRes.newTab) {
            browser.createTab(false, tabContainer.isIncognito()).openUrl(url);
            Toast.makeText(getContext(), "new tab created", Toast.LENGTH_SHORT).show();
        } else if (resId == StringRes.newTabBackground) {
            browser.createTab(true, tabContainer.isIncognito()).openUrl(url);
            Toast.makeText(getContext(), "new tab created in background", Toast.LENGTH_SHORT).show();
        } else if (resId == StringRes.rename) {
            // Rename and URL edits are stored only when the dialog reports ok, then getData
            // rebuilds the tiles because the changed list gives a new digest.
            DialogHelper.showInputDialog(activity, "title", quickAccess.title, new DialogHelper.InputCallback() {
                @Override
                public void onResult(boolean ok, String newName) {
                    if (ok) {
                        QuickAccess.rename(quickAccess.getId(), newName);
                        getData();
                    }
                }
            });
        } else if (resId == StringRes.editUrl) {
            DialogHelper.showInputDialog(activity, "url", url, new DialogHelper.InputCallback() {
                @Override
                public void onResult(boolean ok, String newUrl) {
                    if (ok) {
                        QuickAccess.updateUrl(quickAccess.getId(), newUrl);
                        getData();
                    }
                }
            });
        } else if (resId == StringRes.delete) {
            // Deletion happens at once with no confirmation, then getData refreshes the tiles.
            QuickAccess.deleteQuickAccess(quickAccess.getId());

            getData();
        }
    }

    /**
     * Long-press handler; the tile's tag must hold its QuickAccess, which getData sets. Labels are
     * built from the resource id list in the same order, so one selected position indexes both
     * lists. Returning true consumes the long press, so the tile's click listener does not also
     * fire.
     */
    private boolean showQuickAccessMenu (View view) {
        QuickAccess quickAccess = (QuickAccess) view.getTag();
        String url = quickAccess.url;

        List menuItemList = new LinkedList();
        menuItemList.add(StringRes.newTab);
        menuItemList.add(StringRes.newTabBackground);
        menuItemList.add(StringRes.rename);
        menuItemList.add(StringRes.editUrl);
        menuItemList.add(StringRes.delete);

        List itemStrList = new LinkedList();
        for (Object obj : menuItemList) {
            itemStrList.add(getContext().getString((Integer) obj));
        }
        DialogHelper.showChoiceList(activity,
                null,
                (String[]) itemStrList.toArray(new String[menuItemList.size()]),
                item -> onMenuItemSelected(menuItemList, url, quickAccess, (Integer) item));
        return true;
    }

    /**
     * Click handler for a tile; it reads the entry from the view tag, which getData sets when the
     * tile is inflated.
     */
    private void openTagUrl (View view) {
        QuickAccess quickAccess = (QuickAccess) view.getTag();
        tabContainer.openUrl(quickAccess.url);
    }

    private void openQuickAccessUrl(QuickAccess quickAccess) {
        tabContainer.openUrl(quickAccess.url);
    }

    /**
     * Only entries from index 10 onward are listed; for example, with 13 entries the popup holds
     * indices 10, 11 and 12.
     */
    private void showOverflowMenu(List quickAccessList, View view) {
        DialogHelper.PopupMenuBuilder popupMenu = DialogHelper.createPopupMenu(activity, view);

        // the first ten entries are shown directly on the page
        for (int i=10; i<quickAccessList.size(); i++) {
            QuickAccess quickAccess = (QuickAccess) quickAccessList.get(i);
            popupMenu.addItem(quickAccess.title, () -> openQuickAccessUrl(quickAccess));
        }

        popupMenu.show();
    }

    /**
     * A null stored user info is treated as signed out.
     */
    private void onAvatarClick(View view) {
        if (Setting.getUserInfo() == null) {
            SignInActivity.launch(activity);
        }
        else {
            SignOutActivity.launch(activity);
        }
    }

    /**
     * Needs only the container, so it is static and the static bridge can call it without a page
     * instance.
     */
    private static void openSettingsPage (TabContainer tabContainer, View view) {
        BrowserUiActions.showPageMenu(tabContainer.getBrowser());
    }

    /**
     * Opens the URL editor with no initial text and this container's incognito mode, then loads
     * the entered URL in the same container.
     */
    private void openToolsMenu (TabContainer tabContainer, View view) {
        UrlEditor.show(activity, null, tabContainer.isIncognito(), url -> loadUrlInBrowser(tabContainer, (String) url));
    }

    /**
     * Starts a QR code scan through UrlRouter with this page's browser.
     */
    private void openSearchPage (View view) {
        UrlRouter.scanQrCode(activity, browser);
    }

    /**
     * Static because it needs only the clicked view's context to start ProPromoActivity.
     */
    private static void openDownloadsPage (View view) {
        ProPromoActivity.start(view.getContext());
    }

    /**
     * Starts SendContentActivity and passes the app's version name.
     */
    private void openFavoritesPage (View view) {
        SendContentActivity.start(getContext(), AppVersion.getVersionName(getContext()));
    }

    private void openTabManager (View view) {
        browser.showTabList();
    }

    private void openHistory (View view) {
        QuickAccessActivity.launch(getContext());
    }

    private void openNewTabPage (View view) {
        BookmarkListActivity.open(activity, 0L);
    }

    private void openScanner (View view) {
        DownloadTaskActivity.launch(activity);
    }

    /**
     * position indexes the same list whose titles showSearchEngineDialog displayed; after the new
     * current engine is saved, getData refreshes the engine icon.
     */
    private void selectSearchEngine(List searchEngineList, Integer position) {
        SearchEngine searchEngine = (SearchEngine) searchEngineList.get(position);
        SearchEngine.setCurrent(searchEngine.getId());
        getData();
    }

    /**
     * Titles are copied in list order, so dialog position i matches searchEngineList index i. The
     * context is cast to Activity, so this page must be created with an Activity context.
     */
    private void showSearchEngineDialog (View view) {
        List<SearchEngine> searchEngineList = SearchEngine.getList();

        int length = searchEngineList.size();
        String[] itemStrList = new String[length];
        for (int i=0; i<length; i++) {
            itemStrList[i] = searchEngineList.get(i).title;
        }
        DialogHelper.showChoiceList((Activity) getContext(),
                getContext().getString(StringRes.selectSearchEngine),
                itemStrList,
                item -> selectSearchEngine(searchEngineList, (Integer) item));
    }

    /**
     * Shared by the static bridge and the URL editor callback.
     */
    private static void loadUrlInBrowser(TabContainer tabContainer, String url) {
        tabContainer.openUrl(url);
    }

    /** The home page hides the toolbar, so the tab shows the count here when it changes. */
    void setTabCount(int tabCount) {
        tabCountView.setText("" + tabCount);
    }

    private void getData () {
        UserInfo userInfo = Setting.getUserInfo();

        // The placeholder is set first, so with no user info it replaces any earlier photo.
        avatarView.setImageResource(DrawableRes.avatarPlaceholder);
        if (userInfo != null)
        {
            // Uses the application context, so the load follows the application lifecycle rather
            // than the activity's; the image cross-fades in over 200 ms.
            Glide.with(getContext().getApplicationContext())
                    .load(userInfo.photoUrl)
                    .transition(new DrawableTransitionOptions().crossFade(200))
                    .into(avatarView);
        }

        searchEngineIcon.setImageResource(SearchEngine.getCurrent().getIconRes());

        tabModeIcon.setImageResource(tabContainer.isIncognito() ?
                DrawableRes.incognitoIcon : DrawableRes.normalIcon);

        // Writes the same view setTabCount updates, using the size of the browser's current tab
        // list.
        tabCountView.setText("" + browser.getTabList().size());

        // the quick access views are rebuilt only when the list has changed
        String digest = UrlFileUtils.md5(com.alibaba.fastjson2.JSON.toJSONString(QuickAccess.getQuickAccessList()));
        // Any change in the serialized entries, including titles, URLs or order, changes the
        // digest and triggers a rebuild; an unchanged list keeps the existing tiles and their
        // listeners.
        if (!StringUtils.equals(digest, lastQuickAccessDigest)) {
            lastQuickAccessDigest = digest;
            quickAccessContainer.removeAllViews();
            // Counts the tiles added so far.
            int quickAccessIndex = 0;
            for (QuickAccess quickAccess : QuickAccess.getQuickAccessList()) {
                View itemView = LayoutInflater.from(getContext()).inflate(LayoutRes.quickAccessItem, null);
                itemView.setTag(quickAccess);

                ((TextView)itemView.findViewById(ViewIds.resQuickAccessTitle)).setText(quickAccess.title);

                itemView.setOnLongClickListener(v -> showQuickAccessMenu(v));
                itemView.setOnClickListener(v -> openTagUrl(v));

                quickAccessContainer.addView(itemView);

                quickAccessIndex++;
                // After the tenth tile the count is 10 and the loop ends; for example, with 12
                // entries it stops after index 9.
                if (quickAccessIndex>9) {
                    break;
                }
            }

            // A count above 9 only shows that ten tiles were added. The size check decides whether
            // to add the more tile: exactly ten entries give none, while twelve add one whose
            // popup lists the last two. The early return simply ends getData, which has no later
            // steps.
            if (quickAccessIndex>9) {
                // The more tile's listener keeps this list object and passes it to
                // showOverflowMenu.
                List<QuickAccess> quickAccessList = QuickAccess.getQuickAccessList();
                if (quickAccessList.size() <= 10) {
                    return;
                }

                View itemView = LayoutInflater.from(getContext())
                        .inflate(LayoutRes.quickAccessMore, null);

                itemView.setOnClickListener(v -> showOverflowMenu(quickAccessList, v));

                quickAccessContainer.addView(itemView);
            }
        }
    }

    /**
     * This page has no web view, so back and forward are reported as unavailable and getWebView
     * returns null.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public CommonWebView getWebView() {
        return null;
    }

    @Override
    public void onPageEvent(String s, Map<String, String> map) {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onReload() {
    }

    /**
     * Each time the page is shown, getData refreshes the avatar, engine, mode and tab count; the
     * quick access tiles are rebuilt only if their digest changed.
     */
    @Override
    public void onShow() {
        getData();
        PageTracker.update(this);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {
    }
    /**
     * Returns a drawable resource id as the favicon object.
     */
    @Override
    public Object getFavicon() {
        return DrawableRes.homeFavicon;
    }
    @Override
    public String getTitle() {
        return "Home";
    }
    /**
     * The page reports Browser.HOME_URL as its URL.
     */
    @Override
    public String getUrl() {
        return Browser.HOME_URL;
    }
}
