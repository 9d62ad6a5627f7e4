/*
 * Base view for one browser tab: it inflates the tab layout and toolbar, keeps a stack of
 * BrowserPage views in pages with the visible page at index 0, and leaves openUrl, goBack,
 * goForward and shouldOverrideLoad to subclasses. Toolbar buttons get separate handler objects,
 * and the public static bridge methods forward to private actions such as stopping, reloading,
 * editing the URL, saving the page or starting video extraction. The shared pageListener keeps the
 * title, stop and reload buttons and toolbar in step with the shown page and reports changes to
 * the TabListener.
 */
package com.ralrelor.browser;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.core.Setting;
import com.ralrelor.entity.QuickAccess;
import com.ralrelor.entity.ReadLater;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import app.browser.handlers.ApiClient;
import app.request.RequestOptions;
import app.screens.BookmarkEditActivity;
import screens.BookmarkListActivity;
import app.util.DialogHelper;
import app.util.ViewRemover;
import app.browser.handlers.BrowserUiActions;
import screens.UrlEditor;
import resources.LayoutRes;
import resources.ResourceIdsD;
import resources.Strings;
import resources.Drawables;
import ui.InflatedLayout;
import app.activity.ActivityCaller;

import org.apache.commons.lang3.StringUtils;

public abstract class TabContainer extends FrameLayout {

    /**
     * Notified from pageListener when a page is shown or the top page's title changes.
     */
    protected TabListener listener;
    protected Browser browser;
    /**
     * Random UUID string made once per container; it is what this class and its subclasses pass to
     * Browser.closeTab.
     */
    protected String tabId;
    protected boolean incognito;
    /**
     * Ad-block setting read at construction and again on every refreshPage; setEnableAdBlock
     * changes it for this tab only until the next refresh.
     */
    protected boolean adBlockEnabled;

    protected FrameLayout pageContainer;
    protected LinearLayout toolbar;
    protected BrowserPage.PageListener pageListener;

    protected TextView titleView;
    protected TextView tabCountView;
    protected View stopButton;
    protected View reloadButton;

    /**
     * Page stack: index 0 is the top page that getCurrPage returns; subclasses push new pages at
     * index 0 and pop them from there.
     */
    protected List<BrowserPage> pages = new LinkedList<BrowserPage>();

    public TabContainer(Browser browser, boolean incognito, TabListener listener) {
        super(browser.getContext());
        // In a layout editor preview, construction stops here and every field except pages stays
        // unset.
        if (this.isInEditMode()) return;

        this.listener = listener;
        this.browser = browser;
        this.incognito = incognito;
        this.adBlockEnabled = Setting.isAdBlockEnabled();
        this.tabId = UUID.randomUUID().toString();

        // 如果使用保存”位于顶部“则使用顶部toolbar的布局资源
        int resId = Setting.getToolbarLayout().equals("Top") 
            ? LayoutRes.tab_with_top_toolbar : LayoutRes.tab;
        
        // The inflated root fills this FrameLayout, and each view below is looked up in it by id,
        // whichever of the two layouts was chosen.
        InflatedLayout ig = new InflatedLayout(this.getContext(), resId);
        this.addView(ig.getRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.toolbar = ig.findTypedView(ResourceIdsD.toolbar, LinearLayout.class);
        this.pageContainer = ig.findTypedView(ResourceIdsD.page_container, FrameLayout.class);
        this.titleView = ig.findTypedView(ResourceIdsD.title, TextView.class);
        this.tabCountView = ig.findTypedView(ResourceIdsD.tab_count, TextView.class);
        this.stopButton = ig.findView(ResourceIdsD.stop);
        this.reloadButton = ig.findView(ResourceIdsD.reload);

        this.titleView.setOnClickListener(new TitleClickHandler(this, incognito));
        this.stopButton.setOnClickListener(new ReloadClickHandler(this));
        this.reloadButton.setOnClickListener(new StopClickHandler(this));
        
        // The tab count's parent, not the count text, takes the click. In single-tab mode it is
        // hidden but still gets its handler, which is built from the Browser rather than this tab.
        View countParent = (View) tabCountView.getParent();

        if(Setting.isSingleTabMode(getContext())){
            countParent.setVisibility(View.GONE);
        }

        countParent.setOnClickListener(new TabCountClickHandler(browser));

        ig.findView(ResourceIdsD.forward).setOnClickListener(new ForwardClickHandler(this));
        // A long press on forward opens BookmarkListActivity with 0L instead of navigating.
        ig.findView(ResourceIdsD.forward).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BookmarkListActivity.open(getContext(), 0L);
                return true;
            }
        });

        ig.findView(ResourceIdsD.more).setOnClickListener(new MoreClickHandler(this));
        ig.findView(ResourceIdsD.setting).setOnClickListener(new SettingClickHandler(this));
        ig.findView(ResourceIdsD.extract).setOnClickListener(new ExtractClickHandler(this));

        // Handed out through getPageListener. Loading and title events are ignored unless they
        // come from the page on top, while onPageShown applies to whichever page is shown.
        this.pageListener = new BrowserPage.PageListener() {
            @Override
            public void onLoadingChanged(BrowserPage page, boolean pageLoaded) {
                if (page == getCurrPage()) {
                    // While a page is loading, stop shows and reload hides; once it has loaded,
                    // the reverse.
                    stopButton.setVisibility(pageLoaded ? View.GONE : View.VISIBLE);
                    reloadButton.setVisibility(pageLoaded ? View.VISIBLE : View.GONE);
                }
            }
            @Override
            public void onPageShown(BrowserPage page) {
                titleView.setText(page.getTitle());
                // Fullscreen and home tabs hide the toolbar and leave the stop and reload buttons
                // as they were.
                if (browser.isFullscreen() || page instanceof BrowserHomeTab) {
                    toolbar.setVisibility(View.GONE);
                } else {
                    // Only non-home pages reach this branch, so the load state is read from their
                    // WebView.
                    boolean pageLoaded = page.getWebView().isPageLoaded();
                    stopButton.setVisibility(pageLoaded ? View.VISIBLE : View.GONE);
                    reloadButton.setVisibility(pageLoaded ? View.GONE : View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                }
                // The TabListener hears of every page shown, including home tabs and pages shown
                // in fullscreen.
                listener.onPageChanged(TabContainer.this);
            }
            @Override
            public void onTitleChanged(BrowserPage page) {
                if (page == getCurrPage()) {
                    titleView.setText(page.getTitle());
                    listener.onTitleChanged(TabContainer.this);
                }
            }
        };
    }

    /**
     * Each static bridge forwards to the private instance method with the same purpose, so the
     * separate handler and callback classes can reach these actions without them being public.
     */
    public static void addPageToBridge(TabContainer container, BrowserPage page, Integer type) {
        container.addPageTo(page, type);
    }

    /**
     * Same effect as stopPageLoadingBridge.
     */
    public static void invokeStop(TabContainer container, View view) {
        container.stopPageLoading(view);
    }

    /**
     * Same effect as onRefreshClickBridge.
     */
    public static void invokeRefresh(TabContainer container, View view) {
        container.onRefreshClick(view);
    }

    public static void invokeEditUrl(TabContainer container, boolean incognito, View view) {
        container.editUrl(incognito, view);
    }

    public static void stopPageLoadingBridge(TabContainer container, View view) {
        container.stopPageLoading(view);
    }

    public static void onRefreshClickBridge(TabContainer container, View view) {
        container.onRefreshClick(view);
    }

    /**
     * Loads the URL into the given page with no extra headers, independent of any container.
     */
    public static void loadInPageBridge(BrowserPage page, String url) {
        loadInPage(page, url);
    }

    public static void openHomeBridge(TabContainer container, View view) {
        container.openHome(view);
    }

    public static void openSettingsBridge(TabContainer container, View view) {
        container.openSettings(view);
    }

    public static void showPageMenuBridge(TabContainer container, View view) {
        container.showPageMenu(view);
    }

    public static void editUrlBridge(TabContainer container, boolean incognito, View view) {
        container.editUrl(incognito, view);
    }

    public static void extractVideoBridge(TabContainer container, View view) {
        container.extractVideo(view);
    }

    /**
     * Static because it needs only the Browser, not a tab.
     */
    public static void showTabListBridge(Browser browser, View view) {
        showTabList(browser, view);
    }

    private static void loadInPage(BrowserPage page, String url) {
        page.loadUrl(url, null);
    }

    /**
     * Does nothing when the stack is empty. Otherwise it opens the URL editor on the current URL
     * with a PageUrlLoader bound to that same page. The context must be an ActivityCaller, or the
     * cast throws ClassCastException.
     */
    private void editUrl(boolean incognito, View view) {
        BrowserPage currPage = getCurrPage();
        if (currPage == null) return;

        UrlEditor.show(
                (ActivityCaller) this.getContext(),
                currPage.getUrl(),
                incognito,
                new PageUrlLoader(currPage)
        );
    }

    /**
     * Delegates to refreshPage, which re-reads the ad-block setting before reloading.
     */
    private void onRefreshClick(View view) {
        refreshPage();
    }

    private void stopPageLoading(View view) {
        BrowserPage currPage = getCurrPage();
        if (currPage == null) return;

        // Nothing happens when the page has no WebView.
        WebView webView = currPage.getWebView();
        if (webView != null) webView.stopLoading();
    }

    private static void showTabList(Browser browser, View view) {
        browser.showTabList();
    }

    /**
     * Saves the page by type: 0 adds a quick access, 1 opens the bookmark editor, 2 adds to read
     * later. Title and URL must both be non-empty, otherwise a toast asks the user to wait for the
     * load to finish. Type 1 returns before the success toast, and any other type returns with no
     * toast at all.
     */
    private void addPageTo(BrowserPage page, Integer type) {
        String title = page.getTitle();
        String url = page.getUrl();
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(url)) {
            Toast.makeText(this.getContext(), "wait page load finish", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        switch (type) {
            case 0:
                QuickAccess.addQuickAccess(title, url);
                break;
            case 1:
                BookmarkEditActivity.start(this.getContext(), title, url);
                return;
            case 2:
                ReadLater.addReadLater(title, url);
                break;
            default:
                return;
        }

        Toast.makeText(this.getContext(), "add success", Toast.LENGTH_SHORT)
                .show();
    }

    private void showPageMenu(View view) {
        BrowserPage currPage = this.getCurrPage();
        if (currPage == null) return;
        Activity activity = (Activity) this.getContext();
        // Listed in the same order as addPageTo's type codes 0, 1 and 2; AddPageToAction gets this
        // tab and the page that was on top when the menu opened.
        String[] choices = new String[]{
                activity.getString(Strings.quick_access),
                activity.getString(Strings.bookmark),
                activity.getString(Strings.read_later)
        };
        DialogHelper.showChoiceList(
                activity,
                activity.getString(Strings.add_to),
                choices,
                new AddPageToAction(this, currPage)
        );
    }

    /**
     * Goes through the subclass's openUrl, so whether a new home tab is pushed follows that
     * subclass's rules.
     */
    private void openHome(View view) {
        openUrl(Browser.HOME_URL);
    }

    /**
     * Needs a current page with a non-empty URL, otherwise it returns. The URL is posted as a JSON
     * object under "url", and VideoExtractCallback keeps this page and URL, so the reply applies
     * to the page that was on top when the request was sent.
     */
    private void extractVideo(View view) {
        BrowserPage currPage = this.getCurrPage();
        if (currPage == null || StringUtils.isEmpty(currPage.getUrl())) return;

        String url = currPage.getUrl();

        JSONObject params = new JSONObject();
        params.put("url", url);
        ApiClient.post(
                (Activity) this.getContext(),
                "https://api.example/app/core/extract/v1",
                params,
                new RequestOptions(),
                new VideoExtractCallback(this, currPage, url)
        );
    }

    private void openSettings(View view) {
        BrowserUiActions.showMenuFragment(this);
    }

    /**
     * 恢复所有页面，包括前后台页面
     */
    public void resumeAll() {
        Iterator<BrowserPage> iterator = pages.iterator();

        while (iterator.hasNext()) {
            BrowserPage page = iterator.next();
            page.resume();
        }
    }

    /**
     * 只恢复当前页面
     */
    public void resumeCurrent() {
        BrowserPage currPage = this.getCurrPage();
        if (currPage != null) {
            // Only the top page is activated. The toolbar is restored only for web pages and stays
            // hidden in fullscreen, while home tabs leave it as it is.
            currPage.activate();
            if (currPage instanceof WebTabView) {
                this.setToolbarVisible(!this.browser.isFullscreen());
            }
        }
    }

    public abstract void openUrl(String url);

    public abstract void goBack();

    public abstract void goForward();

    public abstract boolean shouldOverrideLoad(WebResourceRequest request);

    public void refreshPage() {
        BrowserPage currPage = getCurrPage();
        if (currPage != null) {
            // The ad-block flag is re-read from Setting just before the reload; with an empty
            // stack neither happens.
            adBlockEnabled = Setting.isAdBlockEnabled();
            currPage.reload();
        }
    }

    /**
     * Shows only the top page and hides the rest; with an empty stack it only makes the container
     * visible.
     */
    protected void showAll() {
        setVisibility(VISIBLE);
        if (!pages.isEmpty()) {
            pages.get(0).show();
            for (int i = 1; i < pages.size(); i++) {
                pages.get(i).hide();
            }
        }
    }

    /**
     * Expects page to be at index 0 already: pages from index 1 onward are hidden and page is
     * shown.
     */
    protected void showPageOnTop(BrowserPage page) {
        for (int i = 1; i < pages.size(); i++) {
            pages.get(i).hide();
        }
        page.show();
    }

    protected void setTabCount(int tabCount) {
        // Also passed to every home tab in the stack, not only the top one.
        this.tabCountView.setText(tabCount + "");
        for (BrowserPage page : pages) {
            if (page instanceof BrowserHomeTab) ((BrowserHomeTab) page).setTabCount(tabCount);
        }
    }

    public void setToolbarVisible(boolean visible) {
        this.toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected FrameLayout getPageContainer() {
        return this.pageContainer;
    }

    public Browser getBrowser() {
        return this.browser;
    }

    public BrowserPage getCurrPage() {
        // Null when no page is open, which the methods here check before using the page.
        return pages.isEmpty() ? null : pages.get(0);
    }

    public Object getFavicon() {
        // Incognito tabs always report the incognito drawable, whatever page is shown.
        if (this.incognito) {
            return Drawables.incognito;
        }
        BrowserPage currPage = getCurrPage();
        return currPage != null ? currPage.getFavicon() : null;
    }

    public BrowserPage.PageListener getPageListener() {
        return this.pageListener;
    }

    public String getTabId() {
        return tabId;
    }

    public String getTitle() {
        BrowserPage currPage = getCurrPage();
        if (currPage != null) return currPage.getTitle();
        // Fallback title when the stack is empty.
        return "blank";
    }

    public String getUrl() {
        BrowserPage currPage = this.getCurrPage();
        return currPage != null ? currPage.getUrl() : null;
    }

    /**
     * Hides the tab, destroys each page, empties the stack and removes this view from the browser;
     * after this, getCurrPage returns null.
     */
    protected void destroy() {
        setVisibility(GONE);
        for (BrowserPage page : pages) {
            page.destroy();
        }
        pages.clear();
        ViewRemover.removeView(this.browser, this, null);
    }

    /**
     * Unlike destroy, pages are only hidden and stay in the stack, so showAll can show the tab
     * again.
     */
    protected void suspend() {
        setVisibility(GONE);
        for (BrowserPage page : pages) {
            page.hide();
        }
    }

    public boolean isAdBlockEnabled() {
        return this.adBlockEnabled;
    }

    public boolean isIncognito() {
        return this.incognito;
    }

    /**
     * Lasts only until refreshPage next re-reads the setting.
     */
    public void setEnableAdBlock(boolean adBlockEnabled) {
        this.adBlockEnabled = adBlockEnabled;
    }

    /**
     * Fired from pageListener: onPageChanged each time a page is shown, and onTitleChanged when
     * the top page's title changes.
     */
    public interface TabListener {
        void onPageChanged(TabContainer tab);

        void onTitleChanged(TabContainer tab);
    }
}
