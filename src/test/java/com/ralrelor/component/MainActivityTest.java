/*
 * Drives MainActivity under Robolectric the way a user would: before each test start() builds a
 * fresh activity, and the tests then click toolbar and home-tab views, fill the URL editor dialog,
 * tap list dialogs and check what the shadowed WebView last loaded or evaluated. The private
 * helpers read the shared browser field on every call, so web(), loaded() and find() act on
 * whichever tab and page are current when they run, and their targets change after a tab switch.
 * Clicks that post work to the main looper are followed by settle(), so dialogs, tab changes and
 * loads have happened before an assertion reads them. Quick access tiles, scripts, bookmarks and
 * ad block rules are written straight into their entities first, so the screens find them when
 * shown.
 */
package com.ralrelor.component;

import static com.valretro.common.proxy.Screens.await;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.open;
import static com.valretro.common.proxy.Screens.row;
import static com.valretro.common.proxy.Screens.settle;
import static com.valretro.common.proxy.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelor.browser.Browser;
import com.ralrelor.browser.BrowserHomeTab;
import com.ralrelor.browser.R;
import com.ralrelor.browser.TabContainer;
import com.ralrelor.browser.WebTabView;
import com.ralrelor.entity.AdblockRule;
import com.ralrelor.entity.Bookmark;
import com.ralrelor.entity.History;
import com.ralrelor.entity.QuickAccess;
import com.ralrelor.entity.Script;
import com.ralrelor.miniapp.MiniAppActivity;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.webview.CommonWebView;
import com.valretro.juicer.view.JListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.listener.SelectorPanel;


/** The browser's jobs, from the launcher activity as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept beyond setup so that tests can deliver later intents to this same running activity
     * through newIntent.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Browser browser;

    @Before
    public void start() {
        // setup() carries the activity through creation and resume, so the browser and its first
        // tab exist before getBrowser is read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        browser = main.getBrowser();
        // Lets work posted during startup finish before the first assertion looks at the home tab.
        settle();
    }

    /**
     * Resolved through the current page on each call, so after a tab switch or a new tab it
     * returns that tab's WebView rather than an earlier one.
     */
    private WebView web() {
        return browser.getCurrPage().getWebView();
    }

    private String loaded() {
        // Nothing is rendered under Robolectric, so the URL recorded by the last loadUrl call is
        // how these tests see where navigation went.
        return shadowOf(web()).getLastLoadedUrl();
    }

    /** The page finishes loading, as the WebView reports it to the client that the app set. */
    private void finishLoading() {
        // The shadow does not fire page events by itself, so the app's own client is called
        // directly with the last loaded URL; this is what makes history and user scripts run in
        // the tests below.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), loaded());
    }

    private View find(int id) {
        // Looks inside the current tab container rather than the activity, because each tab
        // carries its own toolbar views; the tab-switch test finds the background tab's own
        // tab_count view the same way.
        return browser.getCurrTab().findViewById(id);
    }

    /** Types into the URL editor that a click opened and presses Go. */
    private void type(String text) {
        // latestDialog settles first and asserts the dialog is showing, so calling this with no
        // editor open fails here.
        Dialog editor = latestDialog();
        ((EditText) editor.findViewById(R.id.url_input)).setText(text);
        editor.findViewById(R.id.url_go).performClick();
        // Go posts the load, so the looper must idle before loaded() reflects it.
        settle();
    }

    private void openFromHome(String text) {
        // On the home tab this view opens the URL editor that type then fills.
        find(R.id.res_tools_menu).performClick();
        type(text);
    }

    /**
     * Taps a 0-based row of the list in the most recently shown dialog, the menu that a long click
     * or a more button opened.
     */
    private static void choose(int position) {
        JListView list = latestDialog().findViewById(R.id.list);
        tap(list, position);
        settle();
    }

    @Test
    public void opensOnTheHomePage() {
        // A fresh launch has exactly one tab, it shows the home page, and the tab counter reads
        // "1".
        assertTrue(browser.getCurrPage() instanceof BrowserHomeTab);
        assertEquals(1, browser.getTabList().size());
        assertEquals("1", ((android.widget.TextView) find(R.id.res_tab_count)).getText().toString());
    }

    @Test
    public void urlEditorLoadsAnAddressOrSearchesWithTheCurrentEngine() {
        openFromHome("example.com/page");
        assertTrue(browser.getCurrPage() instanceof WebTabView);
        assertEquals("http://example.com/page", loaded());

        // Clicking the title reopens the editor already filled with the current page's URL.
        find(R.id.title).performClick();
        assertEquals("http://example.com/page", ((EditText) latestDialog().findViewById(R.id.url_input)).getText().toString());
        type("hello world");
        // Text with a space is not taken as an address; it goes to the current engine, Google by
        // default, with the space encoded as "+".
        assertEquals("https://www.google.com/search?q=hello+world", loaded());
    }

    @Test
    public void tabsOpenInForegroundBackgroundAndIncognitoSwitchAndClose() {
        // The tile is added before onShow because the home tab builds its tiles when it is shown.
        QuickAccess.addQuickAccess("Example", "https://example.com/");
        browser.getCurrPage().onShow();
        ViewGroup tiles = (ViewGroup) find(R.id.res_quick_access);
        // A long click on a tile opens the list of ways to open it.
        tiles.getChildAt(0).performLongClick();
        choose(1); // new tab in background
        assertEquals(2, browser.getTabList().size());
        assertEquals("2", ((TextView) find(R.id.res_tab_count)).getText().toString());
        // The background tab is appended at index 1 while the first tab stays current.
        TabContainer background = browser.getTabList().get(1);
        assertNotEquals(background, browser.getCurrTab());
        assertEquals("https://example.com/", shadowOf(background.getCurrPage().getWebView()).getLastLoadedUrl());

        find(R.id.res_tab_manager).performClick();
        // The tab manager dialog's incognito button adds a third tab and makes it current.
        latestDialog().findViewById(R.id.new_incognito_tab).performClick();
        settle();
        assertEquals(3, browser.getTabList().size());
        assertTrue(browser.getCurrTab().isIncognito());

        find(R.id.res_tab_manager).performClick();
        JListView list = latestDialog().findViewById(R.id.tab_list);
        // Row 1 of the tab list is the background tab, matching its index in getTabList.
        tap(list, 1);
        settle();
        assertEquals(background, browser.getCurrTab());
        // Switching to a tab also makes its container visible.
        assertEquals(View.VISIBLE, background.getVisibility());

        ((View) background.findViewById(R.id.tab_count).getParent()).performClick();
        // The background tab's own counter opens the same tab list dialog from inside that tab.
        list = latestDialog().findViewById(R.id.tab_list);
        // The close button sits inside the row and reports through the list's listener; here it
        // closes the tab that is current at this point.
        row(list, 1).findViewById(R.id.close).performClick();
        settle();
        assertEquals(2, browser.getTabList().size());
        assertFalse(browser.getTabList().contains(background));
        // With the current tab closed, the incognito tab becomes current, leaving the home tab and
        // it.
        assertTrue(browser.getCurrTab().isIncognito());
    }

    @Test
    public void backForwardReloadAndStop() {
        openFromHome("https://a.example/");
        WebView web = web();
        // With canGoBack reported true, the back key goes back in the page's history instead of
        // leaving the activity.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).pushEntryToHistory("https://b.example/");
        find(R.id.forward).performClick();
        assertEquals(0, shadowOf(web).getGoForwardInvocations()); // nothing ahead yet

        // At 40% the page is still loading, so the toolbar swaps which of its two buttons is
        // visible.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, find(R.id.reload).getVisibility()); // the reload id is the stop button
        assertEquals(View.GONE, find(R.id.stop).getVisibility());
        find(R.id.reload).performClick();
        // A click during loading starts no reload.
        assertEquals(0, shadowOf(web).getReloadInvocations());
        // At 100% the buttons swap back, and the one under the stop id is the one that reloads.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, find(R.id.stop).getVisibility());
        find(R.id.stop).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    /** Saves an enabled user script for site that sets the page's title to "marked". */
    private static void saveMarkScript(String site) {
        Script script = new Script();
        script.title = "mark";
        script.site = site;
        // The script body is stored as UTF-8 bytes, and the tests compare the JavaScript the
        // WebView evaluated against this same text.
        script.script = "document.title='marked'".getBytes(StandardCharsets.UTF_8);
        script.enable = 1;
        Script.save(script);
    }

    @Test
    public void pageFinishAddsHistoryAndRunsMatchingScriptsButNotInIncognito() {
        // The trailing "*" lets the pattern cover any path on the site, including /page.
        saveMarkScript("https://a.example/*");

        openFromHome("https://a.example/page");
        finishLoading();
        // History comes back newest first, so row 0 is the page that just finished.
        assertEquals("https://a.example/page", History.getHistory(10, null).get(0).url);
        assertEquals("document.title='marked'", shadowOf(web()).getLastEvaluatedJavascript());

        // This tab is the incognito case the test's name covers: its finished load must leave
        // history at one row.
        browser.createTab(false, true).openUrl("https://b.example/");
        settle();
        finishLoading();
        assertEquals(1, History.getHistory(10, null).size());
    }

    @Test
    public void aScriptSiteWithAQuestionMarkMatchesItsPage() {
        // The "?" in the site pattern must not stop the match: "?id=7" in the page URL meets
        // "?id=*".
        saveMarkScript("https://a.example/page?id=*");

        openFromHome("https://a.example/page?id=7");
        finishLoading();
        assertEquals("document.title='marked'", shadowOf(web()).getLastEvaluatedJavascript());
    }

    @Test
    public void blockingAnEmptySelectorStopsAtItsToast() {
        openFromHome("https://a.example/page");
        // The panel is built over the current page's WebView with no element selected, so the
        // block button has no selector to work with.
        SelectorPanel panel = new SelectorPanel((CommonWebView) web());
        panel.findViewById(R.id.block_button).performClick();
        assertEquals("selector is null", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity()); // no rule to save, so no pro promotion either
    }

    @Test
    public void aUrlThatAnAdBlockRuleMatchesIsRefused() {
        // A user rule on the ads.example host, recorded with the page URL and title it came from.
        AdblockRule.addUserRule(main, "ads.example", "https://a.example/", "A");
        openFromHome("https://ads.example/banner");
        // The assertion holds whether the refused load left the current page with no WebView or
        // with a WebView whose last URL differs.
        assertNotEquals("https://ads.example/banner", browser.getCurrPage().getWebView() == null ? null : loaded());
        assertEquals("page blocked by adblocker", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickAccessTileOpensAndCanBeRenamedAndDeleted() throws Exception {
        QuickAccess.addQuickAccess("Example", "https://example.com/");
        QuickAccess.addQuickAccess("Other", "https://other.example/");
        BrowserHomeTab home = (BrowserHomeTab) browser.getCurrPage();
        home.onShow();
        ViewGroup tiles = (ViewGroup) find(R.id.res_quick_access);
        // Tiles appear in the order they were added, so Example is child 0 and Other child 1.
        assertEquals(2, tiles.getChildCount());

        tiles.getChildAt(1).performLongClick();
        choose(2); // rename
        Dialog input = latestDialog();
        ((EditText) input.findViewById(R.id.input)).setText("Renamed");
        input.findViewById(R.id.ok).performClick();
        // The rename is saved by a background task, so await polls the stored title instead of
        // reading it once.
        await(() -> "Renamed".equals(QuickAccess.getQuickAccessList().get(1).title));

        tiles.getChildAt(1).performLongClick();
        choose(4); // delete
        // Deleting removes the tile view at once, without another onShow.
        assertEquals(1, tiles.getChildCount());

        // Only Example is left at index 0, and a plain click loads its URL in the current tab.
        tiles.getChildAt(0).performClick();
        settle();
        assertEquals("https://example.com/", loaded());
    }

    @Test
    public void bookmarksOpenInTheBrowserFoldersOpenTheirBookmarksAndMiniApps() {
        // The folder's id becomes Mail's parent; News gets parent 0, the root.
        long folder = Bookmark.addFolder("Work");
        Bookmark.addBookmark("Mail", "https://mail.example/", folder);
        long root = Bookmark.addBookmark("News", "https://news.example/", 0);

        // This button starts the bookmarks screen as a ProxyActivity intent, which open builds the
        // way the system would.
        find(R.id.res_new_tab_page).performClick();
        ProxyActivity bookmarks = open(shadowOf(main).getNextStartedActivity());
        JListView list = bookmarks.findViewById(R.id.bookmark_list);
        settle();
        // The root list shows the folder and News only; Mail stays inside the folder.
        assertEquals(2, list.getAdapter().getCount());

        // The folder sits at row 0 and opens a second bookmarks screen listing its children.
        tap(list, 0); // the folder
        ProxyActivity work = open(shadowOf(bookmarks).getNextStartedActivity());
        JListView workList = work.findViewById(R.id.bookmark_list);
        settle();
        assertEquals("Mail", workList.getAdapter().getItem(0).data.getString("title"));

        // The more button of the News row opens a menu, and row 1 of it opens the bookmark as a
        // mini app.
        row(list, 1).findViewById(R.id.more).performClick();
        choose(1); // open as a mini app
        Intent mini = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(MiniAppActivity.class.getName(), mini.getComponent().getClassName());
        MiniAppActivity app = Robolectric.buildActivity(MiniAppActivity.class, mini).setup().get();
        assertEquals("https://news.example/", shadowOf((WebView) app.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The mini app intent also carries the bookmark's id.
        assertEquals(root, mini.getLongExtra("bookmarkId", 0));

        tap(list, 1);
        // Tapping a bookmark starts MainActivity again, and newIntent hands that intent to the
        // running activity, which loads the URL.
        controller.newIntent(shadowOf(bookmarks).getNextStartedActivity());
        settle();
        assertEquals("https://news.example/", loaded());
    }

    @Test
    public void aViewIntentAndAPinnedShortcutOpenTheirUrl() {
        // A VIEW intent sent to the running activity opens a second tab rather than reusing the
        // home tab.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://view.example/")));
        settle();
        assertEquals(2, browser.getTabList().size());
        assertEquals("https://view.example/", loaded());

        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClass(main, MainActivity.class)
                .putExtra("LaunchParam", LaunchParam.getOpenUrl("https://pinned.example/", false));
        MainActivity started = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        settle();
        assertEquals("https://pinned.example/",
                shadowOf(started.getBrowser().getCurrPage().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void appLockAsksForTheScreenLockAndClosesWithoutIt() {
        // The lock setting is switched on before the second activity is built, because that
        // activity checks it when it starts.
        com.ralrelor.core.Setting.setLockScreen(true);
        org.robolectric.shadows.ShadowKeyguardManager keyguard = shadowOf(main.getSystemService(android.app.KeyguardManager.class));
        keyguard.setIsKeyguardSecure(true);
        // Both secure flags are set so the device counts as having a screen lock the app can ask
        // for.
        keyguard.setIsDeviceSecure(true);
        MainActivity locked = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(locked).getNextStartedActivityForResult();
        // Cancelling the screen lock request finishes the activity.
        shadowOf(locked).receiveResult(ask.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(locked.isFinishing());
    }
}
