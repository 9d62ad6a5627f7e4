/*
 * Drives the bookmark edit, bookmark settings, history, read later and offline page screens
 * through Robolectric, with the data each test needs saved through the entity classes or written
 * as files. Screens that report a URL are started through a shared caller activity with a callback
 * that stores the URL in returnedUrl. After a tap, a test passes the screen's result back with
 * deliverResult and then checks that field. Each start helper seeds its data before the screen
 * opens, so the screen's first load already sees it. Tests then check both the visible rows and
 * the stored data after each action.
 */
package app.screens;

import static com.valretro.common.proxy.Screens.pickMenuItem;
import static com.valretro.common.proxy.Screens.await;
import static com.valretro.common.proxy.Screens.column;
import static com.valretro.common.proxy.Screens.deliverResult;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.open;
import static com.valretro.common.proxy.Screens.openStartedForResult;
import static com.valretro.common.proxy.Screens.row;
import static com.valretro.common.proxy.Screens.settle;
import static com.valretro.common.proxy.Screens.tap;
import static com.valretro.common.proxy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.browser.R;
import com.ralrelor.component.MainActivity;
import com.ralrelor.entity.Bookmark;
import com.ralrelor.entity.History;
import com.ralrelor.entity.ReadLater;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.proxy.Screens;
import com.valretro.juicer.view.JListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.activity.ActivityCaller;
import app.util.DateFormats;

/**
 * The data screens (bookmark edit and settings, history, read later, offline pages), started
 * as the app starts them, over rows the test saved through the entities.
 */
@RunWith(RobolectricTestRunner.class)
public class DataScreensTest {
    /**
     * Used for the files directory of the offline pages and to build intents for screens that are
     * opened without the caller.
     */
    private Application app;
    /** The screen that starts the others for a result, as the browser's menus do. */
    private ProxyActivity caller;

    /**
     * Runs before every test, so each test gets a fresh caller activity.
     */
    @Before
    public void startCaller() {
        app = RuntimeEnvironment.getApplication();
        caller = Screens.caller();
    }

    /** Starts the screen that the caller asks for with launchForResult. */
    private ProxyActivity startForResult(Consumer<ActivityCaller> starter) {
        starter.accept(caller);
        // Only the started screen is returned. The callback handed to the starter fires after
        // deliverResult passes that screen's result back to the caller.
        return openStartedForResult(caller);
    }

    // ---- bookmark edit

    private ProxyActivity startBookmarkEdit() {
        // Passes a title and a URL, which the screen shows as the bookmark to be saved.
        BookmarkEditActivity.start(caller, "Example", "https://example.com/");
        // The caller's next started intent is the edit screen's intent, and open builds a running
        // screen from it.
        return open(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void bookmarkEditSavesIntoTheTappedFolder() {
        // The folder is saved before the screen opens, so its folder list already has a second
        // row.
        Bookmark.addFolder("Work");
        ProxyActivity screen = startBookmarkEdit();
        assertEquals("Example", text(screen, R.id.title_input));
        JListView list = screen.findViewById(R.id.list);
        // The root folder "/" is always row 0 and saved folders follow it, so "Work" is row 1.
        assertEquals(List.of("/", "Work"), column(list, "title"));
        assertEquals("Work", text(row(list, 1), R.id.title));

        // Tapping a folder row saves the bookmark there, shows a toast and closes the screen, as
        // checked below.
        tap(list, 1);
        // The snapshot holds "Work" at index 0 because it is the only folder, and the new bookmark
        // is its first child.
        JSONObject folder = Bookmark.getSnapshot().getJSONObject(0);
        assertEquals("Work", folder.getString("title"));
        JSONObject saved = folder.getJSONArray("children").getJSONObject(0);
        assertEquals("https://example.com/", saved.getString("url"));
        assertEquals("Example", saved.getString("title"));
        assertEquals("add to Work", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bookmarkEditAddsAFolder() throws Exception {
        ProxyActivity screen = startBookmarkEdit();
        // Opens a text input dialog. The typed name is confirmed with its ok button.
        screen.findViewById(R.id.add_folder).performClick();
        Dialog input = latestDialog();
        ((EditText) input.findViewById(R.id.input)).setText("Music");
        input.findViewById(R.id.ok).performClick();

        JListView list = screen.findViewById(R.id.list);
        // Polls until the list shows the root row plus the new folder, instead of reading it right
        // after the click.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("/", "Music"), column(list, "title"));
        assertEquals("Music", Bookmark.getFolderList().get(0).title);
        // getFolderList leaves out the root, so "Music" is its only entry.
        assertEquals(1, Bookmark.getFolderList().size());
    }

    // ---- history

    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Set by startHistory and read by the history tests to build the expected day headers and
     * times.
     */
    private long today;

    /**
     * Saves a row straight through the History entity, so the screen lists it on its first load.
     */
    private static void saveHistory(String title, String url, long time) {
        History h = new History();
        h.title = title;
        h.url = url;
        h.time = time;
        h.save();
    }

    /**
     * Set by the result callbacks of the history, read later and offline page screens. JUnit 4
     * makes a new test instance per test, so it starts null in each one.
     */
    private final AtomicReference<String> returnedUrl = new AtomicReference<>();

    private ProxyActivity startHistory() throws Exception {
        // Three entries: "Old news" one day back, "Mail" one minute back and "News" now. This
        // gives two day groups, with today's two entries ordered by time.
        today = System.currentTimeMillis();
        saveHistory("Old news", "https://news.example.org/old", today - DAY);
        saveHistory("Mail", "https://mail.example.com/inbox", today - 60_000);
        saveHistory("News", "https://news.example.org/today", today);
        // The callback stores the URL that the history screen returns once its result is
        // delivered.
        ProxyActivity screen = startForResult(c -> HistoryActivity.startActivity(c, returnedUrl::set));
        JListView list = screen.findViewById(R.id.res_s0);
        // Waits until the first load has filled the list, so tests never see it empty.
        await(() -> list.getAdapter().getCount() > 0);
        return screen;
    }

    private static JListView historyList(ProxyActivity screen) {
        return screen.findViewById(R.id.res_s0);
    }

    @Test
    public void historyListsEntriesUnderTheirDay() throws Exception {
        ProxyActivity screen = startHistory();
        JListView list = historyList(screen);
        String day0 = DateFormats.format(today, "yyyy-MM-dd");
        String day1 = DateFormats.format(today - DAY, "yyyy-MM-dd");
        // Each day gets a header row followed by its entries, newest first. Five rows: today's
        // header, "News", "Mail", yesterday's header, "Old news".
        assertEquals(List.of(day0, "News", "Mail", day1, "Old news"), column(list, "title"));
        View first = row(list, 1);
        assertEquals("https://news.example.org/today", text(first, R.id.url));
        // Entry rows show only the hour and minute, because the header row carries the date.
        assertEquals(DateFormats.format(today, "HH:mm"), text(first, R.id.time));
        assertEquals(day1, text(row(list, 3), R.id.title));
    }

    @Test
    public void historySearchKeepsMatchingEntries() throws Exception {
        ProxyActivity screen = startHistory();
        // The query is applied only when the keyboard search action fires, not while the text
        // changes.
        EditText search = screen.findViewById(R.id.res_n0);
        search.setText("news");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        JListView list = historyList(screen);
        // Four rows remain: each day header with its one matching entry ("News" and "Old news"),
        // and "Mail" is dropped.
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("News", list.getAdapter().getItem(1).data.getString("title"));
        assertEquals("Old news", list.getAdapter().getItem(3).data.getString("title"));
    }

    @Test
    public void historyRowReturnsItsUrlAndMenuOpensItInTheBrowser() throws Exception {
        ProxyActivity screen = startHistory();
        JListView list = historyList(screen);

        // Row 2 is "Mail". This view opens the row's menu, and its item is then picked by its
        // title.
        row(list, 2).findViewById(R.id.res_lower_c1).performClick();
        pickMenuItem("Open");
        // "Open" starts the browser activity. The test builds it from that intent and sets it up,
        // so it loads the URL the way the app would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Lets pending work run so the page load reaches the web view before its last URL is
        // checked.
        settle();
        assertEquals("https://mail.example.com/inbox", shadowOf(main.getBrowser().getCurrPage().getWebView()).getLastLoadedUrl());

        tap(list, 0); // a date header: nothing happens
        assertFalse(screen.isFinishing());
        // Tapping an entry row sets the result. Delivering it to the caller fires the callback
        // with that row's URL.
        tap(list, 2);
        deliverResult(caller, screen);
        assertEquals("https://mail.example.com/inbox", returnedUrl.get());
    }

    @Test
    public void historyMenuDeletesTheEntry() throws Exception {
        ProxyActivity screen = startHistory();
        JListView list = historyList(screen);
        row(list, 2).findViewById(R.id.res_lower_c1).performClick();
        pickMenuItem("Delete");
        // Only the "Mail" row goes, leaving both headers and the two news entries.
        await(() -> list.getAdapter().getCount() == 4);
        // History.getHistory takes a limit and a query. An empty query returns every stored row,
        // and "mail" must now match none.
        assertEquals(2, History.getHistory(500, "").size());
        assertTrue(History.getHistory(500, "mail").isEmpty());
    }

    @Test
    public void historyMenuFiltersByTheEntrysHost() throws Exception {
        ProxyActivity screen = startHistory();
        JListView list = historyList(screen);
        row(list, 1).findViewById(R.id.res_lower_c1).performClick();
        // "Show this site only" puts the entry's host into the search box and filters by it.
        pickMenuItem("Show this site only");
        assertEquals("news.example.org", text(screen, R.id.res_n0));
        await(() -> list.getAdapter().getCount() == 4);
        assertFalse(column(list, "title").contains("Mail"));
        // Filtering changes only what is shown: all three stored rows are still there.
        assertEquals(3, History.getHistory(500, "").size());
    }

    @Test
    public void historyClearEmptiesItAfterConfirm() throws Exception {
        ProxyActivity screen = startHistory();
        screen.findViewById(R.id.clear).performClick();
        // Clearing waits for the confirm dialog. Nothing is deleted until ok is pressed.
        latestDialog().findViewById(R.id.ok).performClick();
        JListView list = historyList(screen);
        await(() -> list.getAdapter().getCount() == 0);
        assertTrue(History.getHistory(500, "").isEmpty());
    }

    // ---- read later

    private ProxyActivity startReadLater() {
        // "First" is added before "Second", so the newest-first list shows "Second" at row 0.
        ReadLater.addReadLater("First", "https://one.example.com/");
        ReadLater.addReadLater("Second", "https://two.example.com/");
        return startForResult(c -> ReadLaterActivity.startActivity(c, returnedUrl::set));
    }

    @Test
    public void readLaterTapReturnsTheUrlAndRemovesIt() {
        ProxyActivity screen = startReadLater();
        JListView list = screen.findViewById(R.id.list);
        assertEquals(List.of("Second", "First"), column(list, "title"));
        // getReadLaterList uses the same newest-first order as the screen, so its index 1 is the
        // "First" row. Rows show the month, day and time of creation.
        long created = ReadLater.getReadLaterList().get(1).createTime;
        assertEquals(DateFormats.format(created, "MM-dd HH:mm"), text(row(list, 1), R.id.time));

        // Tapping a row returns its URL and also removes the entry, leaving only "Second".
        tap(list, 1);
        deliverResult(caller, screen);
        assertEquals("https://one.example.com/", returnedUrl.get());
        assertEquals(1, ReadLater.getReadLaterList().size());
        assertEquals("Second", ReadLater.getReadLaterList().get(0).title);
    }

    @Test
    public void readLaterClearEmptiesItAfterConfirm() {
        ProxyActivity screen = startReadLater();
        screen.findViewById(R.id.clear).performClick();
        latestDialog().findViewById(R.id.ok).performClick();
        // Lets the clear and the list refresh finish before the empty list and the empty view are
        // checked.
        settle();
        JListView list = screen.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ReadLater.getReadLaterList().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void readLaterEntryWithoutUrlLeavesTheListWhenTapped() {
        // "Blank" is added first and so is oldest. It ends up at row 2, behind "Second" and
        // "First".
        ReadLater.addReadLater("Blank", "");
        ProxyActivity screen = startReadLater();
        JListView list = screen.findViewById(R.id.list);
        // An entry with an empty URL gives no result. The tap removes it from the list and from
        // storage, and the screen stays open.
        tap(list, 2);
        assertFalse(screen.isFinishing());
        assertEquals(List.of("Second", "First"), column(list, "title"));
        assertEquals(2, ReadLater.getReadLaterList().size());
    }

    // ---- bookmark settings

    @Test
    public void bookmarkSettingsOfAMissingBookmarkCloses() {
        // No bookmark with id 404 was saved. The screen is opened directly from its launcher
        // intent, not through the caller.
        Intent intent = ActivityLauncher.createIntent(app, BookmarkSettingsActivity.class).putExtra("id", 404L);
        ActivityController<ProxyActivity> screen = Robolectric.buildActivity(ProxyActivity.class, intent).setup();
        assertTrue(screen.get().isFinishing());
        // Takes the closed screen through the rest of its lifecycle so it is torn down.
        screen.pause().stop().destroy();
    }

    // ---- offline pages

    private File offline;

    private ProxyActivity startOfflinePages() throws Exception {
        // The offline pages screen reads this directory. Three entries test what it lists.
        offline = new File(app.getFilesDir(), "offline");
        // mkdirs makes "folder.mht" a directory, so its name alone does not get it listed.
        new File(offline, "folder.mht").mkdirs();
        Files.write(new File(offline, "page.mht").toPath(), "MIME-Version: 1.0".getBytes(StandardCharsets.UTF_8));
        // "notes.txt" is a plain file without the .mht ending. It must be neither listed nor
        // touched by a delete.
        Files.write(new File(offline, "notes.txt").toPath(), new byte[3]);
        // The callback stores the file URL that the screen returns for a tapped page.
        return startForResult(c -> OfflinePageListActivity.startActivity(c, returnedUrl::set));
    }

    @Test
    public void offlinePagesListsSavedPagesAndOpensOne() throws Exception {
        ProxyActivity screen = startOfflinePages();
        JListView list = screen.findViewById(R.id.list);
        // Only "page.mht" is listed: the directory and the .txt file are skipped even though they
        // share the folder.
        assertEquals(List.of("page.mht"), column(list, "fileName"));
        assertEquals("page.mht", text(row(list, 0), R.id.fileName));
        // The file holds "MIME-Version: 1.0", which is 17 bytes in UTF-8: 13 for "MIME-Version:",
        // 1 for the space and 3 for "1.0". Hence "17B".
        assertEquals("17B", text(row(list, 0), R.id.size));

        tap(list, 0);
        deliverResult(caller, screen);
        assertEquals("file://" + new File(offline, "page.mht").getAbsolutePath(), returnedUrl.get());
    }

    @Test
    public void offlinePageDeletedAfterConfirm() throws Exception {
        ProxyActivity screen = startOfflinePages();
        JListView list = screen.findViewById(R.id.list);
        // Each row has its own delete button, which asks for confirmation before removing the
        // file.
        row(list, 0).findViewById(R.id.delete).performClick();
        latestDialog().findViewById(R.id.ok).performClick();
        settle();
        assertFalse(new File(offline, "page.mht").exists());
        assertEquals(0, list.getAdapter().getCount());
        // Deleting a page removes only that file, and the unlisted text file beside it stays.
        assertTrue(new File(offline, "notes.txt").exists());
    }
}
