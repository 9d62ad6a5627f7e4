/*
 * Hosts one browser page. It inflates a layout holding a progress bar and a CommonWebView, wires
 * that view to a BrowserWebSettings object and the nested TabWebClient, and exposes navigation,
 * title and lifecycle operations to its tab container. The client receives page events and turns
 * them into progress updates, injected scripts, history entries, downloads, new tabs and a
 * long-press context menu. The choice made in that menu comes back into handleMenuItem. After
 * destroy the web view is null, and most public methods check for that and fall back to a no-op or
 * a default value.
 */
package com.ralrelor.browser;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.webview.CommonWebView;
import com.valretro.common.webview.DomInfo;
import com.valretro.common.webview.MatcherType;
import com.valretro.common.webview.RequestMonitor;
import com.valretro.common.webview.WebViewCallback;
import com.valretro.download.api.DownloadInfo;
import com.ralrelor.entity.AdblockRule;
import com.ralrelor.entity.History;
import com.ralrelor.entity.Password;
import com.ralrelor.entity.Script;
import com.ralrelor.entity.SiteSetting;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import app.activity.ActivityCaller;
import app.browser.handlers.BrowserUiActions;
import app.browser.handlers.ScriptConfig;
import app.listener.SelectorPanel;
import app.listener.WebFindBar;
import app.screens.DownloadTaskActivity;
import app.util.AndroidVersion;
import app.util.DensityUtils;
import app.util.DialogHelper;
import app.util.UriUtils;
import app.util.UrlFileUtils;
import resources.DrawableRes;
import resources.LayoutRes;
import resources.MenuItemIds;
import resources.ViewIds;

final public class WebTabView extends BrowserPage {

    private ProgressBar progressBar;
    private CommonWebView webView;
    private WebFindBar floatingBar;
    private SelectorPanel selectorPanel;

    public WebTabView(TabContainer tabContainer) {
        super(tabContainer);
        var layId = LayoutRes.webTab;
        View layout = LayoutInflater.from(getContext()).inflate(layId, null);
        addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 进度条
        int progressLayoutId = ViewIds.progressBar;
        progressBar = layout.findViewById(progressLayoutId);

        // webView
        int webViewLayId = ViewIds.webView;
        webView = layout.findViewById(webViewLayId);
        // This runs last because it registers the client, settings and bridge on the web view
        // found just above.
        setupWebView();
    }

    /**
     * Builds the configuration script from the container's current ad-block state and runs it in
     * the page, ignoring any result. It is run both when a page starts and when it finishes, so a
     * page that resets its scripting context during load receives it again.
     */
    private void evaluateInjectedScript() {
        String config = ScriptConfig.getRalrelorScript(getContext(), webView, tabContainer.isAdBlockEnabled());
        webView.evaluateJavascript(config, null);
    }

    /**
     * Translates web view callbacks into actions on the owning tab. It reads the tab's private
     * fields directly through webTab.
     */
    static class TabWebClient extends WebViewCallback {
        final WebTabView webTab;
        TabWebClient(WebTabView tab, CommonWebView webView) {
            super(webView);
            this.webTab = tab;
        }
        /**
         * Static entry point that hands a chosen context-menu index back to the tab.
         */
        public static void dispatchMenuItem(TabWebClient client, List menuItems, DomInfo info, Integer selIndex) {
            client.webTab.handleMenuItem(menuItems, info, selIndex);
        }
        @Override
        public void onPageStarted(String url) {
            webTab.evaluateInjectedScript();
        }
        @Override
        public void onPageFinished(String url) {
            // The steps run in order: hide the bar, reapply the config script, autofill passwords,
            // record history only outside incognito, pause the tab if it is hidden, then run the
            // user scripts that match.
            webTab.progressBar.setVisibility(View.GONE);
            webTab.evaluateInjectedScript();
            Password.autofill(webTab.webView);
            if (!webTab.tabContainer.isIncognito()) {
                History.addHistory(webTab.webView.getTitle(), webTab.webView.getUrl());
            }
            if (webTab.getVisibility() == View.GONE) {
                webTab.onPause();
            }
            var pageUrl = webTab.webView.getUrl();
            if (StringUtils.isNotEmpty(pageUrl)) {
                for (Script script : Script.getList()) {
                    // Only scripts whose enable field is exactly 1 are considered.
                    if (script.enable == 1) {
                        boolean match = false;
                        String site = script.site;
                        if (site.contains("*")){
                            // Quoting makes the whole site literal, and each * then closes the
                            // quote, inserts a lazy wildcard and reopens it. For example, "a*c"
                            // becomes \Qa\E.*?\Qc\E, and because matches() needs the entire URL it
                            // accepts "abbc" but not "abbcd".
                            String regex = Pattern.quote(site).replace("*", "\\E.*?\\Q");
                            Matcher m = Pattern.compile(regex).matcher(pageUrl);
                            if (m != null && m.matches()) {
                                match = true;
                            }
                        } else if (pageUrl.startsWith(site)) {
                            match = true;
                        }
                        if(match) webTab.webView.evaluateJavascript(script.getScriptString(), null);
                    }
                }
            }
        }

        @Override
        public void onProgressChanged(int progress) {
            webTab.progressBar.setProgress(progress);
            boolean loading;
            BrowserPage.PageListener listener;
            // Any value below 100 counts as loading. For example, 40 shows the bar and reports
            // loading true, while 100 hides the bar and reports false.
            if (progress < 100) {
                webTab.progressBar.setVisibility(View.VISIBLE);
                listener = webTab.listener;
                loading = true;
            } else {
                webTab.progressBar.setVisibility(View.GONE);
                listener = webTab.listener;
                loading = false;
            }
            listener.onLoadingChanged(webTab, loading);
        }
        @Override
        public void onReceivedTitle(String title) {
            webTab.listener.onTitleChanged(webTab);
        }
        @Override
        public void onCloseWindow() {
            // A close request from the page closes this entire tab, found by its container's
            // tabId.
            webTab.browser.closeTab(webTab.tabContainer.tabId);
        }
        @Override
        public WebView createWebView() {
            // Opens a new tab that keeps this tab's incognito state and returns its web view, so
            // the page's new window renders there. Passing false to createTab matches the
            // foreground new-tab menu action.
            var host = webTab.tabContainer;
            var tab = webTab.browser.createTab(false, host.isIncognito());
            tab.openUrl(null);
            return tab.getCurrPage().getWebView();
        }
        @Override
        public void onUnknownScheme(WebResourceRequest request) {
            var url = webTab.webView.getUrl();
            // With no current page URL there is no host to check or show, so the request is
            // dropped.
            if (StringUtils.isEmpty(url)) {
                return;
            }
            var host = UriUtils.parseUri(url).getHost();
            // Sites flagged in SiteSetting are refused with a toast; otherwise the user is asked
            // before the external app opens.
            if (SiteSetting.canBlockOpenApp(host)) {
                Toast.makeText(webTab.getContext(), "block open external app", Toast.LENGTH_SHORT).show();
                return;
            }
            // The context must be an ActivityCaller, otherwise this cast throws.
            var caller = (ActivityCaller) webTab.getContext();
            BrowserUiActions.showOpenAppDialog(caller, host, request.getUrl());
        }
        @Override
        public boolean isBlocked(String url) {
            // A request is blocked only when the container has ad blocking on and an ad-block rule
            // matches the URL.
            return webTab.tabContainer.isAdBlockEnabled() && AdblockRule.canBlock(url);
        }
        // returns true to let the new tab open
        @Override
        public boolean canOpenWindow(String url) {
            // An empty URL has no host to check, so the window is allowed.
            if (StringUtils.isEmpty(url)) {
                return true;
            }
            if (SiteSetting.canBlockOpenTab(Uri.parse(url).getHost())) {
                Toast.makeText(webTab.getContext(), "block open tab", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        @Override
        public boolean overrideUrlLoading(WebResourceRequest request) {
            // The container decides whether to take over the navigation.
            return webTab.tabContainer.shouldOverrideLoad(request);
        }
        @Override
        public void onPageBlocked() {
            // A blocked page is left by stepping back in the container's history.
            webTab.tabContainer.goBack();
        }
        @Override
        public void onDownload(String url, String ua, String mimeType, long contentLength) {
            String pageUrl = webTab.webView.getUrl();
            // The download records the page it came from alongside the file URL, plus the reported
            // size and MIME type.
            DownloadInfo info = new DownloadInfo(pageUrl, url);
            info.fileLength = contentLength;
            info.mimeType = mimeType;
            var caller = (ActivityCaller) webTab.getContext();
            DownloadTaskActivity.startDownloadWithCheck(caller, info);
        }

        @Override
        public void onDomSelected(DomInfo info) {
            // Items are added by group in a fixed order: link actions, then image actions, then
            // the selector action. An element that is both a link and an image gets all six link
            // and image entries.
            List<Integer> menuItems = new LinkedList<>();
            if (StringUtils.isNotEmpty(info.aHref)) {
                menuItems.add(MenuItemIds.menuNewTab);
                menuItems.add(MenuItemIds.menuNewTabBackground);
                menuItems.add(MenuItemIds.menuCopy);
            }
            if (StringUtils.isNotEmpty(info.imgSrc)) {
                menuItems.add(MenuItemIds.menuDownload);
                menuItems.add(MenuItemIds.menuOpenImage);
                menuItems.add(MenuItemIds.menuSearchImage);
            }
            if (StringUtils.isNotEmpty(info.selector)) {
                menuItems.add(MenuItemIds.menuSelector);
            }
            // An element with no link, image or selector shows no menu at all.
            if (menuItems.isEmpty()) {
                return;
            }
            List<String> menuTitles = new LinkedList<>();
            for (Integer menuId : menuItems) {
                // Each menu id also serves as a string resource id for its title, so titles stay
                // in the same order as menuItems.
                menuTitles.add(webTab.getContext().getString(menuId));
            }
            var menuActivity = (Activity) webTab.getContext();
            String[] choiceTexts = menuTitles.toArray(new String[menuTitles.size()]);
            // The adapter keeps menuItems and info, so the index the user picks can be mapped back
            // to an id.
            DialogHelper.showChoiceList(menuActivity, null, choiceTexts, new IntegerConsumerAdapter(this, menuItems, info));
        }
    }
    private void handleMenuItem(List menuItems, DomInfo info, Integer selIndex) {
        // selIndex is a position in the same list the titles were built from, not a menu id.
        int menuId = (Integer) menuItems.get(selIndex);
        if (menuId == MenuItemIds.menuNewTab) {
            // The first argument to createTab is false here and true for the background variant
            // below; both keep the current incognito state.
            var tab = browser.createTab(false, tabContainer.isIncognito());
            tab.openUrl(info.aHref);
            Toast.makeText(getContext(), "new tab created", Toast.LENGTH_SHORT).show();
        } else if (menuId == MenuItemIds.menuNewTabBackground) {
            var tab = browser.createTab(true, tabContainer.isIncognito());
            tab.openUrl(info.aHref);
            Toast.makeText(getContext(), "new tab created in background", Toast.LENGTH_SHORT).show();
        } else if (menuId == MenuItemIds.menuCopy) {
            AndroidVersion.copyToClipboard(getContext(), info.aHref);
            Toast.makeText(getContext(), "copy to clipboard", Toast.LENGTH_SHORT).show();
        } else if (menuId == MenuItemIds.menuDownload) {
            var url = webView.getUrl();
            var task = new DownloadInfo(url, info.imgSrc);
            var caller = (ActivityCaller) getContext();
            DownloadTaskActivity.startDownloadWithCheck(caller, task);
        } else if (menuId == MenuItemIds.menuOpenImage) {
            var tab = browser.createTab(false, tabContainer.isIncognito());
            tab.openUrl(info.imgSrc);
        } else if (menuId == MenuItemIds.menuSearchImage) {
            // The image URL is encoded and sent as a query parameter to an image search service,
            // and the results load in the current container rather than a new tab.
            var url = UrlFileUtils.urlEncode(info.imgSrc);
            url = "https://images.google.com/searchbyimage?image_url=" + url;
            tabContainer.openUrl(url);
        } else if (menuId == MenuItemIds.menuSelector) {
            // An existing panel is reused while it is still attached; once it is removed, a new
            // one is placed 284dp wide at the bottom-right with 4dp margins. The web view's parent
            // must be a RelativeLayout.
            if (selectorPanel == null || selectorPanel.getParent() == null) {
                selectorPanel = new SelectorPanel(webView);
                var parent = (RelativeLayout) webView.getParent();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(getContext(), 284.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0, 0,DensityUtils.dpToPx(getContext(), 4.0F),DensityUtils.dpToPx(getContext(), 4.0F));
                parent.addView(selectorPanel, params);
            }
            selectorPanel.loadSelectorPath(info.selector);
        }
    }
    private void setupWebView() {
        TabWebClient client = new TabWebClient(this, webView);
        // The settings object shares the browser's fullscreen container and takes its incognito
        // flag from the container, so new tabs inherit the privacy mode.
        BrowserWebSettings settings = new BrowserWebSettings(browser.getFullscreenContainer(), tabContainer.isIncognito());
        webView.setup(settings, client);
        // Page scripts reach JsBridge under the global name "__ralrelor__".
        webView.addJavascriptInterface(new JsBridge(webView), "__ralrelor__");
        RequestMonitor monitor = webView.getRequestMonitor();
        JSONArray matchers = ScriptConfig.getExtendMatchers(getContext());
        // If no extra matchers are configured, setup ends here, after the client and bridge are
        // already in place.
        if (matchers == null) {
            return;
        }
        for (int idx = 0; idx < matchers.size(); ++idx) {
            JSONObject matcher = matchers.getJSONObject(idx);
            String matcherType = matcher.getString("type");
            // Only entries of type "Video" are registered with the request monitor; other types
            // are skipped.
            if ("Video".equals(matcherType)) {
                monitor.addRule(MatcherType.Video, matcher.getString("siteMatcher"), matcher.getString("ruleMatcher"));
            }
        }
    }

    @Override
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    @Override
    public void destroy() {
        if (webView != null) {
            webView.destroy();
            // Clearing the field is what makes the later null checks turn calls on a destroyed tab
            // into no-ops.
            webView = null;
        }
    }

    @Override
    public void goBack() {
        if (webView != null) {
            // The current load is stopped first so it cannot keep running after the history step.
            webView.stopLoading();
            webView.goBack();
        }
    }

    @Override
    public void goForward() {
        if (webView != null) {
            webView.stopLoading();
            webView.goForward();
        }
    }

    @Override
    public Object getFavicon() {
        if (webView != null) {
            Bitmap bitmap = webView.getFavicon();
            if (bitmap != null) {
                return bitmap;
            }
        }
        // Falls back to a bundled drawable, so the caller gets either a Bitmap or that resource.
        return DrawableRes.defaultFavicon;
    }

    @Override
    public String getTitle() {
        if (webView == null) {
            return "blank";
        }
        var title = webView.getTitle();
        // A null, empty or destroyed title becomes "blank"; any other title is returned trimmed.
        return StringUtils.isEmpty(title) ? "blank" : title.trim();
    }

    @Override
    public String getUrl() {
        return webView == null ? null : webView.getUrl();
    }

    @Override
    public CommonWebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url, Map<String,String> headers) {
        // Null or empty URLs are ignored, so the current page stays.
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public void onPause() {
        // Only a loaded page is paused; a page still loading keeps running until it finishes.
        if (webView != null && webView.isPageLoaded()) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
            // The listener hears about the resume only when a web view still exists.
            listener.onResumed(this);
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.stopLoading();
            webView.reload();
        }
    }

    public void showFloatingBar() {
        // Returns early if a bar is already attached, so repeated calls never stack two bars.
        // Otherwise the bar is placed full width at the bottom with 8dp margins.
        if (floatingBar != null && floatingBar.getParent() != null) {
            return;
        }
        floatingBar = new WebFindBar(webView);
        RelativeLayout parent = (RelativeLayout) webView.getParent();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int margin = DensityUtils.dpToPx(getContext(), 8.0F);
        params.setMargins(margin, margin, margin, margin);
        parent.addView(floatingBar, params);
    }
}
