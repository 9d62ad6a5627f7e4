/*
 * Robolectric tests that drive the settings screens through their views, starting from the
 * SettingsActivity screen or from the site settings entry, and then check the stored settings,
 * entity tables or a freshly built MainActivity for the result. A screen opened by another is
 * built from the intent that the previous activity's shadow recorded, so each press that starts a
 * screen must be followed by nextScreen or next before the next press. The private helpers find
 * rows by visible label, answer dialogs and flip switches. The paid helper writes a static field
 * that outlives a test, so the After hook clears it after every test.
 */
package app.screens;

import static com.valretro.common.proxy.Screens.await;
import static com.valretro.common.proxy.Screens.column;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.pickMenuItem;
import static com.valretro.common.proxy.Screens.row;
import static com.valretro.common.proxy.Screens.settle;
import static com.valretro.common.proxy.Screens.tap;
import static com.valretro.common.proxy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Message;
import android.os.Process;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONArray;
import com.ralrelor.activity.SettingCleanActivity;
import com.ralrelor.browser.Browser;
import com.ralrelor.browser.R;
import com.ralrelor.browser.SingleTabContainer;
import com.ralrelor.browser.TabContainer;
import com.ralrelor.component.MainActivity;
import com.ralrelor.core.Setting;
import com.ralrelor.entity.AdblockRule;
import com.ralrelor.entity.Bookmark;
import com.ralrelor.entity.DomBlock;
import com.ralrelor.entity.History;
import com.ralrelor.entity.Password;
import com.ralrelor.entity.SearchEngine;
import com.ralrelor.entity.SiteSetting;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.proxy.Screens;
import com.valretro.download.component.TestDocumentsProvider;
import com.valretro.juicer.view.JListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.auth.GoogleSignInHelper;
import app.util.LockedDatabase;
import download.ext.DownloadTasks;

/**
 * The settings screens, each started from SettingsActivity (or the page menu's entry) as a user
 * starts it, and the browser or the next screen reading what they changed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Gives each test its own folder, removed afterwards. It serves as the root that
     * TestDocumentsProvider exposes, and it holds the bookmark file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application context whose system services (KeyguardManager, PackageManager,
     * ContentResolver) the tests configure through their Robolectric shadows.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() throws Exception {
        // The purchase field is static, so a test that called paid(true) would otherwise leave
        // every later test in the paid state.
        paid(false);
    }

    /** Test code only: the store purchase stand-in holds a purchase (paid) or none. */
    private static void paid(boolean paid) throws Exception {
        // The field is private, so it is reached by reflection and made accessible before the
        // write.
        Field purchase = GoogleSignInHelper.class.getDeclaredField("purchase");
        purchase.setAccessible(true);
        // The receiver is null because the field is static. Any non-null array counts as a
        // purchase and null counts as none.
        purchase.set(null, paid ? new String[]{"signature", "signed-data"} : null);
    }

    private static ActivityController<ProxyActivity> settingsScreen() {
        // The ActivityLauncher intent names SettingsActivity as the target of the proxy. setup()
        // runs create, start and resume, so the rows are already filled when the controller
        // returns. The controller is returned rather than the activity so that callers can pause
        // and resume the screen to make it reload.
        return Robolectric.buildActivity(ProxyActivity.class,
                ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
    }

    /** The screen that the given one started last, kept in a controller to be resumed later. */
    private static ActivityController<ProxyActivity> nextScreen(Activity from) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // press that starts a screen matches exactly one call here. A second call reads the next
        // started intent, not the same one.
        return Robolectric.buildActivity(ProxyActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    private static ProxyActivity next(Activity from) {
        // Used where the test never needs to pause or resume the opened screen again.
        return nextScreen(from).get();
    }

    /** Taps the row or button that shows the text, as a finger on it would. */
    private static void press(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any text that contains the label, ignoring case. For
        // example, "Add" would also match a longer row title that contains it.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The exact-equality filter keeps only the view whose whole text is the label. The cast
        // assumes that every match is a TextView, and get() throws if no view matches exactly.
        View view = found.stream().filter(v -> label.equals(((TextView) v).getText().toString())).findFirst().get();
        // The label is usually a child of a clickable row layout, so the walk climbs parents until
        // it reaches the view that holds the listener, then clicks that view.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static void choose(int position) {
        // Taps a zero-based row of the list in the most recent dialog. For example, choose(7) in
        // the threads picker stores a thread count of 8.
        tap(latestDialog().findViewById(R.id.list), position);
        settle();
    }

    private static void input(String value) throws InterruptedException {
        // The dialog is held in a local before OK is pressed, because after it is dismissed
        // latestDialog() could return another dialog.
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(value);
        dialog.findViewById(R.id.ok).performClick();
        // The helper waits on this specific dialog's showing state instead of calling settle.
        await(() -> !dialog.isShowing()); // after the keyboard hides
    }

    private static void confirm() {
        // Accepts whatever dialog is on top, such as the delete, clear or restart confirmations.
        latestDialog().findViewById(R.id.ok).performClick();
        settle();
    }

    private static void longPress(JListView list, int position) {
        // Calls the long-click listener directly, passing the position both as the position and as
        // the row id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    private static void click(Activity activity, int switchId) {
        // The id must name a view in the activity's current layout, or findViewById returns null
        // and the click throws.
        activity.findViewById(switchId).performClick();
        settle();
    }

    private static boolean checked(Activity activity, int switchId) {
        // Casts to CompoundButton, so switchId must belong to a switch or checkbox.
        return ((CompoundButton) activity.findViewById(switchId)).isChecked();
    }

    /** The browser with a web page of url open in its current tab. */
    private static WebView browse(String url) {
        // Builds a new MainActivity on every call, so each browse starts from the settings stored
        // at that moment.
        Browser browser = Robolectric.buildActivity(MainActivity.class).setup().get().getBrowser();
        browser.getCurrTab().openUrl(url);
        settle();
        // The WebView's shadow exposes the installed clients and the last loaded URL and script,
        // and the tests read those.
        return browser.getCurrPage().getWebView();
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture, no redirect and no headers. This is all that
        // shouldOverrideUrlLoading is given in the site-settings test.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    // ---- SettingsActivity

    @Test
    public void everyRowFillsFromItsSettingAndEverySwitchWritesIt() {
        // The values are stored before the screen is built, so the assertions show that the rows
        // are filled from storage when the screen is created. The rows that are not set here show
        // their defaults.
        Setting.setZoom(120);
        Setting.setUserAgent("iPad");
        Setting.setToolbarLayout("Top");
        Setting.setLayoutMode("Tablet");
        // The timeout is stored in milliseconds and shown in seconds: 90_000 ms appears as "90".
        DownloadTasks.setLiveTimeoutMillis(90_000);
        Setting.setShowImages(false);
        Setting.setNotify(false);
        Setting.setShortcut(true);
        ProxyActivity s = settingsScreen().get();
        assertEquals("Google", text(s, R.id.search_engine));
        assertEquals("120%", text(s, R.id.font_size));
        assertEquals("iPad", text(s, R.id.user_agent));
        assertEquals("Top", text(s, R.id.toolbar_layout));
        assertEquals("Tablet", text(s, R.id.layout_mode));
        assertEquals("90", text(s, R.id.live_timeout));
        assertEquals("4", text(s, R.id.thread));
        assertEquals("English", text(s, R.id.language));
        assertEquals("Sign in to Ralrelor", text(s, R.id.user_name));

        // LinkedHashMap keeps insertion order, so restart is clicked last and its confirmation
        // dialog is the latest one when the loop ends.
        Map<Integer, BooleanSupplier> switches = new LinkedHashMap<>();
        switches.put(R.id.show_images, Setting::isShowImages);
        switches.put(R.id.save_history, Setting::isSaveHistory);
        switches.put(R.id.fullscreen, Setting::isFullscreen);
        switches.put(R.id.desktop_mode, Setting::isDesktopMode);
        switches.put(R.id.popup_block, Setting::isPopupBlock);
        switches.put(R.id.ad_block, Setting::isAdBlockEnabled);
        switches.put(R.id.hardware_accel, Setting::isHardwareAccel);
        switches.put(R.id.shortcut, Setting::isShortcut);
        switches.put(R.id.auto_login, Setting::isAutoLogin);
        switches.put(R.id.notification, Setting::isNotify);
        switches.put(R.id.auto_refresh, () -> DownloadTasks.getFeature().getConfig().liveAutoEnd);
        switches.put(R.id.restart, Setting::isRestartEnabled);
        // For each switch, its checked state must equal the stored value before the click, and the
        // stored value must be negated after the click.
        switches.forEach((id, setting) -> {
            boolean before = setting.getAsBoolean();
            assertEquals(before, checked(s, id));
            click(s, id);
            assertEquals(!before, setting.getAsBoolean());
        });
        // the restart switch then asks to restart now: declined
        latestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // app lock needs a secure lock screen
        click(s, R.id.lock_screen);
        // The shadow keyguard is not secure by default, so the click is refused with a toast and
        // neither the switch nor the setting turns on.
        assertFalse(checked(s, R.id.lock_screen) || Setting.isLockScreen());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Secure lock screen hasn't set up"));
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        click(s, R.id.lock_screen);
        assertTrue(Setting.isLockScreen());
    }

    @Test
    public void choicesMadeInSettingsReachTheBrowsersNextTab() throws Exception {
        ProxyActivity s = settingsScreen().get();
        press(s, "User agent");
        // Picks the third entry of the user-agent list. Entry 5 is the custom one, which opens a
        // text input; the row then shows the "Customize" label while the typed string is what the
        // page receives.
        choose(2);
        assertEquals("iPhone", text(s, R.id.user_agent));
        press(s, "User agent");
        choose(5);
        input("MyAgent/1.0");
        assertEquals("Customize", text(s, R.id.user_agent));
        press(s, "Font size");
        Dialog zoom = latestDialog();
        ((SeekBar) zoom.findViewById(R.id.zoom)).setProgress(150);
        zoom.findViewById(R.id.confirm).performClick();
        assertEquals("150%", text(s, R.id.font_size));
        // Toggles image loading from its default. The restarted browser's getBlockNetworkImage()
        // being true shows that this click turned images off.
        click(s, R.id.show_images);
        click(s, R.id.fullscreen);
        press(s, "Toolbar");
        choose(1);
        assertEquals("Top", text(s, R.id.toolbar_layout));
        assertEquals("only effect on new tabs or restart app", ShadowToast.getTextOfLatestToast());
        press(s, "Layout mode");
        choose(1);
        // The layout-mode change asks for a restart. Confirming it stores the mode and kills the
        // process, which the next assertion checks.
        confirm(); // "needs a restart"
        assertEquals("Tablet", Setting.getLayoutMode(app));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // the restarted browser: fullscreen, one page per tab (Tablet), toolbar on top, page settings
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checks only the FLAG_FULLSCREEN bit of the window flags, since other flags may also be
        // set.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        TabContainer tab = main.getBrowser().getCurrTab();
        assertTrue(tab instanceof SingleTabContainer);
        // With the toolbar on top, the toolbar is the first child of the tab's first child.
        assertEquals(R.id.toolbar, ((ViewGroup) tab.getChildAt(0)).getChildAt(0).getId());
        tab.openUrl("https://example.com/");
        settle();
        WebSettings page = main.getBrowser().getCurrPage().getWebView().getSettings();
        assertEquals("MyAgent/1.0", page.getUserAgentString());
        assertEquals(150, page.getTextZoom());
        assertTrue(page.getBlockNetworkImage());
    }

    @Test
    public void downloadRowsAndLanguageAreStoredAndShown() throws Exception {
        ActivityController<ProxyActivity> screen = settingsScreen();
        ProxyActivity s = screen.get();
        press(s, "Live stream timeout (seconds)");
        // The timeout input is prefilled with 60, the value stored before this test changes it.
        assertEquals("60", ((EditText) latestDialog().findViewById(R.id.input)).getText().toString());
        // Zero is rejected with a toast and nothing is stored. The row is pressed again because
        // the rejected input closes the dialog.
        input("0");
        assertEquals("error value", ShadowToast.getTextOfLatestToast());
        press(s, "Live stream timeout (seconds)");
        input("30");
        // Thirty seconds are stored as 30_000 ms in the download config and shown back as "30".
        assertEquals(30_000L, DownloadTasks.getFeature().getConfig().liveTimeoutMillis);
        assertEquals("30", text(s, R.id.live_timeout));

        press(s, "Threads"); // unpaid: the pro promotion instead of the picker
        // While unpaid, the threads row starts the proxy with ProPromoActivity as its target class
        // instead of opening the picker. Reading that intent here also takes it off the queue.
        assertEquals(ProPromoActivity.class.getName(), shadowOf(s).getNextStartedActivity().getStringExtra(ActivityLauncher.EXTRA_TARGET_CLASS));
        paid(true);
        press(s, "Threads");
        choose(7);
        assertEquals(8, DownloadTasks.getFeature().getConfig().threadCount);
        assertEquals("8", text(s, R.id.thread));

        Uri folder = TestDocumentsProvider.install(tmp.newFolder("Movies"));
        press(s, "Download location");
        // The location row asks the system folder picker for a tree through
        // startActivityForResult. receiveResult then delivers the tree URI of the installed
        // provider as the user's choice.
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));
        // The row shows the picked folder's name, here the temporary folder "Movies".
        assertEquals("Movies", text(s, R.id.download_location));

        press(s, "Language");
        ProxyActivity languages = next(s);
        JListView list = languages.findViewById(R.id.list_view);
        // Finds the row by its title column rather than a fixed position, so the test does not
        // depend on the order of the languages.
        tap(list, column(list, "title").indexOf("Deutsch"));
        confirm();
        // Pausing and resuming the settings screen makes it refresh the language row from the
        // stored choice.
        screen.pause().resume();
        assertEquals("Deutsch", text(s, R.id.language));
    }

    @Test
    public void bookmarksExportedFromSettingsImportBackIntoAnEmptyDatabase() throws Exception {
        // One folder with a bookmark inside it, two bookmarks at the top level (parent 0), and one
        // of those marked as a mini app. Together they cover nesting and the mini-app flag in the
        // round trip.
        long work = Bookmark.addFolder("Work");
        Bookmark.addBookmark("Docs", "https://docs.example.com/", work);
        Bookmark.addBookmark("Home", "https://home.example.com/", 0);
        Bookmark.updateMiniApp(Bookmark.addBookmark("Tool", "https://tool.example.com/", 0), true);
        JSONArray before = Bookmark.getSnapshot();
        File file = new File(tmp.getRoot(), "ralrelor-browser.txt");
        // The document id "root/<name>" is addressed inside the tree that TestDocumentsProvider
        // serves from the temporary root.
        Uri document = DocumentsContract.buildDocumentUriUsingTree(TestDocumentsProvider.install(tmp.getRoot()), "root/" + file.getName());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Anything the export writes to this URI is captured in memory, so the bytes can be read
        // back and replayed for the import.
        shadowOf(app.getContentResolver()).registerOutputStream(document, written);

        ProxyActivity s = settingsScreen().get();
        press(s, "Export / import bookmarks");
        pickMenuItem("Export bookmarks");
        ShadowActivity.IntentForResult create = shadowOf(s).getNextStartedActivityForResult();
        // Export asks the system to create a document, suggesting the file name as its title.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals("ralrelor-browser.txt", create.intent.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(s).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("export finish", ShadowToast.getTextOfLatestToast());
        // Copies the captured bytes into the real file that the provider serves for this document.
        Files.write(file.toPath(), written.toByteArray()); // the provider's file

        // a fresh install: no bookmarks, then the file imported twice (the second adds no copies)
        LockedDatabase.deleteWithLock(new com.activeandroid.query.Delete().from(Bookmark.class));
        for (int i = 0; i < 2; i++) {
            // A fresh stream is registered on each pass because the previous import consumed the
            // bytes of the earlier one.
            shadowOf(app.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(written.toByteArray()));
            press(s, "Export / import bookmarks");
            pickMenuItem("Import bookmarks");
            ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
            shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
            assertEquals("Import finish", ShadowToast.getTextOfLatestToast());
        }
        JSONArray restored = Bookmark.getSnapshot();
        // createTime is removed from entry 0 of both snapshots, because that entry's time changes
        // when the import creates it again. Every other field must match exactly, which also shows
        // that the second import added no duplicates.
        before.getJSONObject(0).remove("createTime"); // a folder is made anew on import
        restored.getJSONObject(0).remove("createTime");
        assertEquals(before.toJSONString(), restored.toJSONString());
        // The entry at index 2 of the restored snapshot keeps its mini-app flag as 1.
        assertEquals(1, restored.getJSONObject(2).getIntValue("miniapp"));
    }

    /** Picks the document in the import's file picker. */
    private static void importBookmarks(ProxyActivity s, Uri document) {
        // Same steps as the import loop above but without assertions, for tests that check the
        // outcome themselves.
        press(s, "Export / import bookmarks");
        pickMenuItem("Import bookmarks");
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
    }

    @Test
    public void aBookmarkFileThatArrivesInPartsImportsWhole() throws Exception {
        Bookmark.addBookmark("Docs", "https://docs.example.com/", 0);
        // The bytes are exactly what a snapshot serializes to, taken before the table is emptied
        // so that the import has something to restore.
        byte[] json = Bookmark.getSnapshot().toJSONString().getBytes(StandardCharsets.UTF_8);
        LockedDatabase.deleteWithLock(new com.activeandroid.query.Delete().from(Bookmark.class));
        File file = new File(tmp.getRoot(), "ralrelor-browser.txt");
        Files.write(file.toPath(), json);
        Uri document = DocumentsContract.buildDocumentUriUsingTree(TestDocumentsProvider.install(tmp.getRoot()), "root/" + file.getName());
        // another app's stream hands over what it has so far, as a pipe does
        shadowOf(app.getContentResolver()).registerInputStream(document, new SequenceInputStream(
                new ByteArrayInputStream(json, 0, 10), new ByteArrayInputStream(json, 10, json.length - 10)));

        importBookmarks(settingsScreen().get(), document);
        assertEquals("Import finish", ShadowToast.getTextOfLatestToast());
        assertEquals("https://docs.example.com/", Bookmark.getSnapshot().getJSONObject(0).getString("url"));
    }

    /** A provider that no longer has the picked document: its answer has no row. */
    public static class LostDocumentProvider extends ContentProvider {
        /**
         * Static so the test can reach the cursor that the provider built. Each query overwrites
         * it, so it holds the last answer.
         */
        static MatrixCursor answer;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has the requested columns but no rows, as for a document that no longer
            // exists.
            return answer = new MatrixCursor(projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void importingADocumentThatIsGoneClosesTheProvidersAnswer() {
        ProviderInfo info = new ProviderInfo();
        // The authority must match the one in the URI used by the test so that the content
        // resolver routes the import's query to this provider.
        info.authority = "com.ralrelor.browser.test.lost";
        Robolectric.buildContentProvider(LostDocumentProvider.class).create(info);

        importBookmarks(settingsScreen().get(), Uri.parse("content://com.ralrelor.browser.test.lost/document/1"));
        // The import must close the empty cursor it received even though it found no document to
        // read.
        assertTrue(LostDocumentProvider.answer.isClosed());
    }

    // ---- search engines

    @Test
    public void searchEnginesAddEditSelectAndDeleteButNotTheCurrentOne() {
        ActivityController<ProxyActivity> settings = settingsScreen();
        press(settings.get(), "Search engine");
        ActivityController<ProxyActivity> listScreen = nextScreen(settings.get());
        ProxyActivity screen = listScreen.get();
        JListView list = screen.findViewById(R.id.list_view);
        // The five built-in engines appear in this order before anything is added.
        assertEquals(List.of("Google", "Bing", "DuckDuckGo", "Yahoo", "Yandex"), column(list, "title"));

        press(screen, "Add");
        ProxyActivity edit = next(screen);
        ((EditText) edit.findViewById(R.id.name_input)).setText("Ecosia");
        // Saving with only a name is refused with a "not null" toast, and the edit screen stays
        // open.
        press(edit, "Save");
        assertEquals("not null", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.url_input)).setText("https://www.ecosia.org/search?q=");
        press(edit, "Save");
        assertTrue(edit.isFinishing());
        // The list screen reloads on resume, and the added engine follows the five built-ins at
        // index 5.
        listScreen.pause().resume();
        assertEquals("Ecosia", column(list, "title").get(5));

        // Tapping a row opens a menu of Edit, Select and Delete for that engine.
        tap(list, 5);
        pickMenuItem("Edit");
        edit = next(screen);
        assertEquals("https://www.ecosia.org/search?q=", text(edit, R.id.url_input));
        ((EditText) edit.findViewById(R.id.name_input)).setText("Ecosia Search");
        press(edit, "Save");
        listScreen.pause().resume();
        tap(list, 5);
        pickMenuItem("Select");
        assertEquals("Ecosia Search", SearchEngine.getCurrent().title);
        tap(list, 5);
        pickMenuItem("Delete");
        // The selected engine cannot be deleted. The toast explains why, and the count stays at
        // six.
        assertEquals("this is current search engine", ShadowToast.getTextOfLatestToast());
        assertEquals(6, list.getAdapter().getCount());
        settings.pause().resume();
        assertEquals("Ecosia Search", text(settings.get(), R.id.search_engine));

        // the browser's URL editor searches with the current engine
        Browser browser = Robolectric.buildActivity(MainActivity.class).setup().get().getBrowser();
        settle();
        // Opens the URL editor from the tab's tools button. Typed text that is not a URL is
        // searched with the current engine.
        browser.getCurrTab().findViewById(R.id.res_tools_menu).performClick();
        Dialog editor = latestDialog();
        ((EditText) editor.findViewById(R.id.url_input)).setText("hello world");
        editor.findViewById(R.id.url_go).performClick();
        settle();
        // The query is appended to the engine's URL prefix with its space encoded as "+".
        assertEquals("https://www.ecosia.org/search?q=hello+world", shadowOf(browser.getCurrPage().getWebView()).getLastLoadedUrl());

        // Selecting the first built-in makes the added engine no longer current, so its deletion
        // now succeeds and the count returns to five.
        tap(list, 0);
        pickMenuItem("Select");
        tap(list, 5);
        pickMenuItem("Delete");
        assertEquals(5, list.getAdapter().getCount());
    }

    // ---- site settings and element rules

    /** The page menu's "site settings" for a page of host. */
    private static ProxyActivity siteSettingFor(String host) {
        // SiteSettingActivity.start is given the calling activity and the host. The started screen
        // is then built from that activity's next intent.
        ProxyActivity page = Screens.caller();
        SiteSettingActivity.start(page, host);
        return next(page);
    }

    @Test
    public void siteSettingsBlockOpeningAppsAndNewTabsAndAreDeleted() {
        ProxyActivity site = siteSettingFor("a.example");
        assertEquals("a.example", text(site, R.id.site));
        assertFalse(checked(site, R.id.block_open_app) || checked(site, R.id.block_open_tab));
        click(site, R.id.block_open_app);
        click(site, R.id.block_open_tab);

        WebView web = browse("https://a.example/page");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("intent://scan/#Intent;scheme=zxing;end")));
        assertEquals("block open external app", ShadowToast.getTextOfLatestToast());
        // With new tabs blocked, the chrome client declines to create a window (false) and a toast
        // is shown.
        assertFalse(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, Message.obtain()));
        assertEquals("block open tab", ShadowToast.getTextOfLatestToast());

        ProxyActivity s = settingsScreen().get();
        press(s, "Site settings");
        ProxyActivity sites = next(s);
        JListView list = sites.findViewById(R.id.list_view);
        // The site list in settings shows the host that now has stored settings.
        assertEquals(List.of("a.example"), column(list, "site"));
        tap(list, 0);
        ProxyActivity again = next(sites);
        assertTrue(checked(again, R.id.block_open_app) && checked(again, R.id.block_open_tab));
        // A long press followed by confirming deletes the host's settings. After that, both block
        // queries for the host return false.
        longPress(list, 0);
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(SiteSetting.canBlockOpenTab("a.example") || SiteSetting.canBlockOpenApp("a.example"));
    }

    @Test
    public void elementRulesOfAHostAreAddedWhenPaidEditedAndDeleted() throws Exception {
        ProxyActivity site = siteSettingFor("a.example");
        press(site, "Element rules");
        ProxyActivity screen = next(site);
        assertEquals("element selector for host a.example", text(screen, R.id.header));
        // While unpaid, Add starts the promotion screen instead of the selector input.
        press(screen, "Add"); // unpaid
        assertEquals(ProPromoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getStringExtra(ActivityLauncher.EXTRA_TARGET_CLASS));
        paid(true);
        press(screen, "Add");
        input("#ad-banner");
        JListView list = screen.findViewById(R.id.list);
        assertEquals(List.of("#ad-banner"), column(list, "selector"));

        // pages of the host hide the rule's elements
        WebView web = browse("https://a.example/page");
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://a.example/page", null);
        // On page start, the script evaluated for a page of the host carries the selector as a
        // quoted string.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"#ad-banner\""));

        // Each rule row has a more button whose menu offers editing or deleting that selector. The
        // edit input is prefilled with the current selector.
        row(list, 0).findViewById(R.id.more).performClick();
        pickMenuItem("Edit Selector");
        assertEquals("#ad-banner", ((EditText) latestDialog().findViewById(R.id.input)).getText().toString());
        input(".promo");
        assertEquals(List.of(".promo"), column(list, "selector"));
        row(list, 0).findViewById(R.id.more).performClick();
        pickMenuItem("Delete");
        assertEquals(0, list.getAdapter().getCount());
        // Deleting the row also removes the rule from storage, not only from the list.
        assertTrue(DomBlock.getDomBlockList("a.example").isEmpty());
    }

    // ---- scripts

    @Test
    public void userScriptsAreAddedRunOnTheirSiteDisabledAndDeleted() {
        ProxyActivity s = settingsScreen().get();
        press(s, "Scripts");
        ActivityController<ProxyActivity> listScreen = nextScreen(s);
        ProxyActivity screen = listScreen.get();
        JListView list = screen.findViewById(R.id.list_view);
        // With no scripts, the list screen shows its empty view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());

        press(screen, "Add");
        ProxyActivity edit = next(screen);
        String[][] fields = {{"title is empty", "Mark"}, {"site match is empty", "https://a.example/*"},
                {"script is empty", "document.title='marked'"}};
        int[] ids = {R.id.title, R.id.site, R.id.script};
        // Save is pressed with the fields still empty. Each time, the toast names the first empty
        // field, which is then filled: i=0 title, i=1 site, i=2 script. So the check order is
        // title, site, script.
        for (int i = 0; i < 3; i++) {
            press(edit, "Save");
            assertEquals(fields[i][0], ShadowToast.getTextOfLatestToast());
            ((EditText) edit.findViewById(ids[i])).setText(fields[i][1]);
        }
        click(edit, R.id.enable);
        press(edit, "Save");
        assertTrue(edit.isFinishing());
        listScreen.pause().resume();
        assertEquals(List.of("Mark"), column(list, "title"));

        WebView web = browse("https://a.example/page");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://a.example/page");
        // When a matching page finishes loading, the script text itself is evaluated in the page.
        assertEquals("document.title='marked'", shadowOf(web).getLastEvaluatedJavascript());

        tap(list, 0);
        edit = next(screen);
        assertEquals("document.title='marked'", text(edit, R.id.script));
        click(edit, R.id.enable); // off
        press(edit, "Save");
        listScreen.pause().resume();
        web = browse("https://a.example/page");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://a.example/page");
        // After the script is disabled and saved, a fresh page of the same site no longer
        // evaluates it.
        assertNotEquals("document.title='marked'", shadowOf(web).getLastEvaluatedJavascript());

        longPress(list, 0);
        confirm();
        assertEquals(0, list.getAdapter().getCount());
    }

    // ---- ad-block rules

    @Test
    public void userRulesSortShowDeleteAndClearAndTheBuiltInRulesList() throws Exception {
        // Two user rules. The second rule's title argument is the same as its page URL, and its
        // dialog shows the title as "unknown".
        AdblockRule.addUserRule(app, "alpha.example", "https://a.example/p", "Page A");
        AdblockRule.addUserRule(app, "zeta.example/ads", "https://z.example/", "https://z.example/");
        ProxyActivity s = settingsScreen().get();
        press(s, "Block rules");
        ProxyActivity screen = next(s);
        JListView list = screen.findViewById(R.id.list);
        // Rules are listed newest first. The domain line shows the host of the page the rule was
        // added from.
        assertEquals(List.of("zeta.example/ads", "alpha.example"), column(list, "rule")); // newest first
        assertEquals("add from z.example", text(row(list, 0), R.id.domain));
        press(screen, "Sort");
        pickMenuItem("Name Ascending");
        assertEquals(List.of("alpha.example", "zeta.example/ads"), column(list, "rule"));

        // After the name sort, index 1 is the zeta rule. Tapping it shows rule, title and page in
        // one message.
        tap(list, 1);
        assertEquals("Rule\nzeta.example/ads\n\nTitle\nunknown\n\nPage\nhttps://z.example/\t",
                text(latestDialog().getWindow().getDecorView(), R.id.message));
        assertTrue(AdblockRule.canBlock("https://alpha.example/x"));
        // Deleting row 0 (the alpha rule) removes it from blocking immediately, as canBlock then
        // shows.
        row(list, 0).findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(List.of("zeta.example/ads"), column(list, "rule"));
        assertFalse(AdblockRule.canBlock("https://alpha.example/x"));
        // Clear removes every user rule after a confirmation, and blocking by the remaining rule
        // stops.
        press(screen, "Clear");
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(AdblockRule.canBlock("https://zeta.example/ads/1"));

        press(screen, "Default");
        ProxyActivity common = next(screen);
        JListView rules = common.findViewById(R.id.list_view);
        // The built-in list fills asynchronously, so the test waits until the adapter has rows
        // before reading them.
        await(() -> rules.getAdapter().getCount() > 0);
        List<String> urls = column(rules, "url");
        assertEquals("doubleclick.net", urls.get(0));
        // The built-in list shows no empty entries and none that start with '#'.
        assertTrue(urls.stream().noneMatch(u -> u.isEmpty() || u.startsWith("#")));
    }

    // ---- default browser

    @Test
    public void defaultBrowserScreenOffersSetOrClearFromWhatTheSystemResolves() {
        // Installs another package whose activity handles browsable http VIEW intents, so two apps
        // resolve web links.
        ComponentName other = new ComponentName("org.other.browser", "org.other.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = other.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(otherApp);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);

        // two browsers answer: no default, the switch is off and turning it on opens the screen
        ActivityController<ProxyActivity> settings = settingsScreen();
        assertFalse(checked(settings.get(), R.id.default_browser));
        click(settings.get(), R.id.default_browser);
        ActivityController<ProxyActivity> screen = nextScreen(settings.get());
        ProxyActivity d = screen.get();
        assertEquals(View.VISIBLE, d.findViewById(R.id.set_default_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.clear_default_layout).getVisibility());
        press(d, "Set as default");
        // Set as default starts an intent whose data string is this fixed http URL.
        assertEquals("http://ralrelor/default", shadowOf(d).getNextStartedActivity().getDataString());

        // another browser alone answers: it is the default, to be cleared in its app settings
        ComponentName main = new ComponentName(app, MainActivity.class);
        // Disabling this app's MainActivity leaves the other browser as the only answer, which the
        // screen treats as that browser being the default. Resuming makes the screen resolve
        // again.
        app.getPackageManager().setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        screen.pause().resume();
        assertEquals(View.VISIBLE, d.findViewById(R.id.clear_default_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.set_default_layout).getVisibility());
        press(d, "Clear default");
        Intent appSettings = shadowOf(d).getNextStartedActivity();
        // Clearing another app's default is sent to that package's application details page,
        // addressed by a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:org.other.browser", appSettings.getDataString());

        // this app alone answers: the screen closes and Settings shows the switch on
        app.getPackageManager().setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        app.getPackageManager().setComponentEnabledSetting(other, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        screen.pause().resume();
        assertTrue(d.isFinishing());
        settings.pause().resume();
        assertTrue(checked(settings.get(), R.id.default_browser));
    }

    // ---- clean data, passwords

    @Test
    public void cleanChoicesAreUsedByCleanNowAndByTheExitDialog() throws Exception {
        History.addHistory("News", "https://news.example.org/");
        Password.addPassword("a.example", "ann", "secret");
        ProxyActivity s = settingsScreen().get();
        press(s, "Clear data");
        ProxyActivity clean = next(s);
        // History and cache are chosen by default. The clicks turn history off and passwords on.
        assertTrue(checked(clean, R.id.clean_history) && checked(clean, R.id.clean_cache));
        click(clean, R.id.clean_history); // off
        click(clean, R.id.clean_password); // on
        press(clean, "Clean now");
        confirm();
        // Cleaning runs asynchronously, so the test waits for both the emptied password table and
        // the finish toast. The history entry survives because history was not chosen.
        await(() -> Password.getList().isEmpty());
        await(() -> "clean finish".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, History.getHistory(10, null).size());

        // the exit dialog (back twice on the home page) starts from the same choices
        Password.addPassword("a.example", "ann", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two back presses on the home page open the exit dialog. Its switches start from the
        // choices saved on the clean screen.
        main.onBackPressed();
        main.onBackPressed();
        Dialog dialog = latestDialog();
        assertFalse(((CompoundButton) dialog.findViewById(R.id.clean_history)).isChecked());
        assertTrue(((CompoundButton) dialog.findViewById(R.id.clean_password)).isChecked());
        dialog.findViewById(R.id.clean_history).performClick();
        // Turning history on in the exit dialog and exiting clears both tables. The stored history
        // choice is then true, so the dialog writes its choices back.
        dialog.findViewById(R.id.clean_exit).performClick();
        await(() -> History.getHistory(10, null).isEmpty() && Password.getList().isEmpty());
        assertTrue(SettingCleanActivity.CleanSetting.get().history);
    }

    @Test
    public void passwordManagerListsSavedLoginsAndDeletesOne() {
        Password.addPassword("a.example", "ann", "secret");
        Password.addPassword("b.example", "bob", "hunter2");
        ProxyActivity s = settingsScreen().get();
        press(s, "Passwords");
        ProxyActivity screen = next(s);
        JListView list = screen.findViewById(R.id.list);
        // Saved logins are listed with their hosts, and each row shows the user name.
        assertEquals(List.of("a.example", "b.example"), column(list, "host"));
        assertEquals("bob", text(row(list, 1), R.id.username));
        tap(list, 1);
        // Tapping a row shows the site, user and password in one message.
        assertEquals("Site\nb.example\n\nUser\nbob\n\nPassword\nhunter2\t",
                text(latestDialog().getWindow().getDecorView(), R.id.message));
        // Each row's delete button asks for confirmation. Confirming removes the login from the
        // list and from storage.
        row(list, 0).findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(List.of("b.example"), column(list, "host"));
        assertEquals(1, Password.getList().size());
    }
}
