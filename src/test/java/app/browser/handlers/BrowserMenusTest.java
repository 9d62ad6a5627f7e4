/*
 * Starts MainActivity under Robolectric before each test and drives the browser only through its
 * own buttons, menu sheets and dialogs, then checks the effects through shadows: started intents,
 * the last loaded URL, toasts, the clipboard, evaluated JavaScript and WebView settings. loadPage
 * reaches a page by typing into the URL editor and reporting the load as finished, and menu and
 * pick open a button's sheet and tap one item. engine swaps the WebView's provider for a recording
 * proxy so calls that Robolectric would drop become visible, and nextForResult with answer stand
 * in for a picker. Each action is followed by settle before its result is checked, and the static
 * purchase field is reset after every test.
 */
package app.browser.handlers;

import static com.valretro.common.proxy.Screens.await;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.open;
import static com.valretro.common.proxy.Screens.settle;
import static com.valretro.common.proxy.Screens.tap;
import static com.valretro.common.proxy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.ralrelor.browser.Browser;
import com.ralrelor.browser.BrowserHomeTab;
import com.ralrelor.browser.JsBridge;
import com.ralrelor.browser.R;
import com.ralrelor.browser.TabContainer;
import com.ralrelor.component.MainActivity;
import com.ralrelor.core.Setting;
import com.ralrelor.entity.AdblockRule;
import com.ralrelor.entity.DomBlock;
import com.ralrelor.entity.Password;
import com.ralrelor.entity.SiteSetting;
import com.valretro.common.activity.CommonWebActivity;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.webview.CommonWebView;
import com.valretro.download.api.DownloadInfo;
import com.valretro.download.component.TestDocumentsProvider;
import com.valretro.juicer.view.JListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.auth.GoogleSignInHelper;
import app.screens.DownloadTaskActivity;
import app.screens.HistoryActivity;
import app.screens.OfflinePageListActivity;
import app.screens.ProPromoActivity;
import app.screens.QrCodeActivity;
import app.screens.ReadLaterActivity;
import app.screens.RuleListActivity;
import app.screens.SendContentActivity;
import app.screens.SettingsActivity;
import app.screens.SiteSettingActivity;
import app.screens.SocialActivity;
import screens.BookmarkListActivity;

/** The browser's menus and page tools, started from the browser's own buttons on a page the test loaded. */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenusTest {

    /**
     * Its host, a.example, is what the site-settings, password and open-app checks expect, and the
     * offline file name is derived from the whole URL.
     */
    private static final String PAGE = "https://a.example/news/page";

    /**
     * JUnit deletes these files and folders after each test; they serve as export targets, picker
     * documents and QR images.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Browser browser;

    /**
     * setup() takes the activity through create, start and resume, so its browser and home tab
     * exist before any test runs.
     */
    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        browser = main.getBrowser();
        settle();
    }

    /**
     * purchase is static and would outlive the test that sets it, so it is reset to null to leave
     * every later test unpaid.
     */
    @After
    public void unpaid() throws Exception {
        // Static field, so the target object passed to set is null.
        field(GoogleSignInHelper.class, "purchase").set(null, null);
    }

    /**
     * Read fresh on each call because opening a tab or a window changes the current page; tests
     * that need one fixed view keep it in a local.
     */
    private CommonWebView web() {
        return browser.getCurrPage().getWebView();
    }

    /**
     * The URL last passed to load on the current WebView, or null when nothing was loaded.
     */
    private String loaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /**
     * Searches only the current tab's views, so it returns null once a panel has been removed,
     * which the close checks rely on.
     */
    private <T extends View> T find(int id) {
        return browser.getCurrTab().findViewById(id);
    }

    /** Types the address into the home page's URL editor; the page finishes loading. */
    private void loadPage(String url) {
        // The address button is looked up on the current tab, so any other page is left for the
        // home page first.
        if (!(browser.getCurrPage() instanceof BrowserHomeTab)) {
            browser.goHome();
            settle();
        }
        find(R.id.res_tools_menu).performClick();
        Dialog editor = latestDialog();
        ((EditText) editor.findViewById(R.id.url_input)).setText(url);
        editor.findViewById(R.id.url_go).performClick();
        settle();
        // Robolectric's WebView never finishes a load by itself, so the client is told that the
        // same URL finished.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), url);
        settle();
    }

    /** Taps an item of the toolbar's menu sheet. */
    private void menu(int id) {
        // The toolbar's menu sheet is the dialog that R.id.setting opens.
        pick(R.id.setting, id);
    }

    /** Taps an item of the menu that the button opens. */
    private void pick(int button, int item) {
        // latestDialog is the sheet this click has just shown, so the item is searched in that
        // sheet only.
        find(button).performClick();
        latestDialog().findViewById(item).performClick();
        settle();
    }

    /**
     * Screens started through ActivityLauncher carry their real class name in this extra, so tests
     * compare names instead of components.
     */
    private static String screen(Intent intent) {
        return intent.getStringExtra(ActivityLauncher.EXTRA_TARGET_CLASS);
    }

    /**
     * Takes the next intent off the shadow's queue, so each started activity can be read only
     * once.
     */
    private String nextScreen() {
        return screen(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Reads the request side of a start for result, which answer and receiveResult then reply to.
     */
    private Intent nextForResult() {
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * Plays the picker that returns the URI as the result's data with RESULT_OK.
     */
    private void answer(Intent request, Uri uri) {
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private String clipboard() {
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Taps the row at that position in the list of the most recent dialog; the position numbers
     * depend on which items that menu shows.
     */
    private static void choose(int position) {
        tap(latestDialog().findViewById(R.id.list), position);
        settle();
    }

    /**
     * Opens private fields for reflection: purchase, mProvider, mListenerInfo,
     * mOnLongClickListener and mFindListener.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Robolectric's WebView has no engine behind it: this one records the calls the app makes to it
     * and shows a page of 300x900 pixels.
     */
    private static List<String> engine(WebView web) throws Exception {
        // 300 by 900 are the sizes the PDF and JPEG checks below derive their numbers from.
        return engine(web, 300, 900);
    }

    /** The engine above, showing a page of width x height pixels. */
    private static List<String> engine(WebView web, int width, int height) throws Exception {
        // The list is live: every call made after this returns is appended, so tests install the
        // engine first and then act.
        List<String> calls = new ArrayList<>();
        // The real provider is kept so that every call other than getScrollDelegate still reaches
        // it.
        Object provider = field(WebView.class, "mProvider").get(web);
        Class<?> scrollType = Class.forName("android.webkit.WebViewProvider$ScrollDelegate");
        // The fake scroll delegate reports width and height as the content size and 0 for every
        // other int method, which is what the page export reads.
        Object scroll = Proxy.newProxyInstance(scrollType.getClassLoader(), new Class<?>[]{scrollType}, (p, m, a) ->
                m.getName().equals("computeHorizontalScrollRange") ? width : m.getName().equals("computeVerticalScrollRange") ? height
                        : m.getReturnType() == int.class ? 0 : null);
        Class<?> providerType = Class.forName("android.webkit.WebViewProvider");
        // The provider proxy is installed on this one WebView only; a view from a later tab or
        // window keeps its own provider.
        field(WebView.class, "mProvider").set(web, Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[]{providerType}, (p, m, a) -> {
            // Each call is recorded as its name followed by its arguments, for example
            // findNext[true], or by the bare name when there are none.
            calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
            return m.getName().equals("getScrollDelegate") ? scroll : m.invoke(provider, a);
        }));
        return calls;
    }

    /** The download the options screen that the intent opens asks about. */
    private static DownloadInfo downloadAsked(Intent intent) {
        // The fully-qualified name distinguishes this class from app.screens.DownloadTaskActivity
        // imported above.
        assertEquals(app.download.ui.DownloadTaskActivity.class.getName(), screen(intent));
        return (DownloadInfo) intent.getSerializableExtra("downloadInfo");
    }

    /** A request the page makes. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A GET request carrying a gesture, with no headers and no redirect; mainFrame decides
        // whether it counts as the page itself or as one of its resources.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * The res_settings menu on the home tab: screens that return a URL are started for a result,
     * the others are started plainly, and the rate and manual items load or open fixed addresses.
     */
    @Test
    public void pageMenuOpensItsScreensAndLoadsWhatTheyReturn() {
        pick(R.id.res_settings, R.id.history);
        Intent history = nextForResult();
        assertEquals(HistoryActivity.class.getName(), screen(history));
        // The history screen answers with a url extra, which the browser then loads.
        shadowOf(main).receiveResult(history, Activity.RESULT_OK, new Intent().putExtra("url", "https://picked.example/"));
        settle();
        assertEquals("https://picked.example/", loaded());

        // Back to the home page, where the res_settings button is looked up.
        browser.goHome();
        settle();
        pick(R.id.res_settings, R.id.read_later);
        assertEquals(ReadLaterActivity.class.getName(), screen(nextForResult()));
        pick(R.id.res_settings, R.id.offline);
        assertEquals(OfflinePageListActivity.class.getName(), screen(nextForResult()));
        // The starts for a result above also sit in the plain queue; clearing it lets nextScreen
        // read the downloads screen instead.
        shadowOf(main).clearNextStartedActivities();
        pick(R.id.res_settings, R.id.downloads);
        assertEquals(DownloadTaskActivity.class.getName(), nextScreen());
        pick(R.id.res_settings, R.id.social);
        assertEquals(SocialActivity.class.getName(), nextScreen());
        pick(R.id.res_settings, R.id.settings);
        assertEquals(SettingsActivity.class.getName(), nextScreen());
        pick(R.id.res_settings, R.id.rate);
        // The Play Store details address is built from the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        pick(R.id.res_settings, R.id.manual);
        assertEquals(ScriptConfig.getManualUrl(main), loaded());
    }

    /**
     * The switches in the menu sheet act on the current WebView at once, and the zoom and
     * user-agent dialogs write their values into its settings.
     */
    @Test
    public void menuSwitchesZoomAndUserAgentApplyToThePage() throws Exception {
        loadPage(PAGE);
        menu(R.id.option_c); // the JavaScript switch
        assertFalse(Setting.isOptionEnabled());
        assertFalse(web().getSettings().getJavaScriptEnabled());
        // Turning JavaScript off reloads the page exactly once.
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        menu(R.id.image_c);
        assertTrue(web().getSettings().getBlockNetworkImage());
        menu(R.id.ad_c);
        assertFalse(Setting.isAdBlockEnabled());
        assertEquals("adblocker disabled", ShadowToast.getTextOfLatestToast());
        find(R.id.setting).performClick();
        // A long press on the ad item opens the rule list instead of toggling it.
        assertTrue(latestDialog().findViewById(R.id.ad_c).performLongClick());
        assertEquals(RuleListActivity.class.getName(), nextScreen());

        menu(R.id.zoom_item);
        Dialog zoom = latestDialog();
        ((SeekBar) zoom.findViewById(R.id.zoom)).setProgress(150);
        assertEquals("150%", text(zoom.getWindow().getDecorView(), R.id.zoom_percent));
        zoom.findViewById(R.id.confirm).performClick();
        settle();
        assertEquals(150, web().getSettings().getTextZoom());

        menu(R.id.user_agent);
        choose(2); // iPhone
        assertTrue(web().getSettings().getUserAgentString().contains("iPhone"));
        menu(R.id.user_agent);
        choose(5); // Customize
        Dialog input = latestDialog();
        ((EditText) input.findViewById(R.id.input)).setText("MyAgent/1.0");
        input.findViewById(R.id.ok).performClick();
        // Waits, because the custom agent does not reach the settings synchronously after OK.
        await(() -> "MyAgent/1.0".equals(web().getSettings().getUserAgentString()));

        // Settings → Desktop mode, then Back: the open page takes it
        menu(R.id.settings);
        // The main screen is paused and stopped as when another screen covers it, so that the
        // later restart and resume run its resume path.
        controller.pause().stop();
        ProxyActivity settings = open(shadowOf(main).getNextStartedActivity());
        ((CompoundButton) settings.findViewById(R.id.desktop_mode)).performClick();
        settings.onBackPressed();
        // Resuming applies the desktop-mode setting, whose user agent contains Windows NT, to the
        // page that is already open.
        controller.restart().resume();
        assertTrue(web().getSettings().getUserAgentString().contains("Windows NT"));
    }

    /**
     * Page items that navigate, hand the page URL to another screen or app, or copy it.
     */
    @Test
    public void menuMovesAroundAndHandsThePageOn() {
        loadPage(PAGE);
        menu(R.id.view_source);
        // view_source replaces the page, so it is loaded again before the next item.
        assertEquals("view-source:" + PAGE, loaded());
        loadPage(PAGE);
        menu(R.id.translate);
        // The URL is encoded into the u parameter; only the part up to langpair=auto| is checked.
        assertTrue(loaded(), loaded().startsWith("http://translate.google.com/translate?u=" + Uri.encode(PAGE) + "&langpair=auto|"));
        loadPage(PAGE);

        menu(R.id.share);
        // Share starts a chooser whose wrapped intent carries the page URL as its text.
        assertEquals(PAGE, shadowOf(main).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.copy);
        assertEquals(PAGE, clipboard());
        menu(R.id.send);
        assertEquals(SendContentActivity.class.getName(), nextScreen());
        menu(R.id.qr_code);
        Intent qr = shadowOf(main).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), screen(qr));
        assertEquals(PAGE, qr.getStringExtra("url"));
        menu(R.id.site_settings);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(SiteSettingActivity.class.getName(), screen(site));
        // The site setting is keyed by host, a.example, and not by the full URL.
        assertEquals("a.example", site.getStringExtra("site"));
        menu(R.id.clear_cache);
        // In this build the clear_cache item opens the bookmark list, and that is what the test
        // checks.
        assertEquals(BookmarkListActivity.class.getName(), nextScreen());

        // Kept in a local so the counts below are read from the same view the menu items act on.
        CommonWebView web = web();
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory("https://b.example/");
        // Each item is checked by the single invocation it records on the shadow.
        menu(R.id.back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        menu(R.id.forward);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        menu(R.id.reload);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        menu(R.id.home);
        assertTrue(browser.getCurrPage() instanceof BrowserHomeTab);
    }

    /**
     * Saving writes a web archive through the engine, and the password sheet stores a login for
     * the host and fills it into the page.
     */
    @Test
    public void savesThePageOfflineAndItsPasswordThenFillsIt() throws Exception {
        loadPage(PAGE);
        List<String> engine = engine(web());
        menu(R.id.save);
        String archive = engine.stream().filter(c -> c.startsWith("saveWebArchive")).findFirst().get();
        String folder = new File(main.getFilesDir(), "offline").getAbsolutePath();
        assertTrue(archive, archive.matches("saveWebArchive\\[" + folder + "/https:__a.example_news_page_\\d+\\.mht]"));
        assertTrue(new File(folder).isDirectory());
        assertEquals("save to offline pages", ShadowToast.getTextOfLatestToast());

        menu(R.id.password);
        Dialog sheet = latestDialog();
        ((EditText) sheet.findViewById(R.id.user)).setText("ann");
        sheet.findViewById(R.id.save).performClick();
        // A user name alone is not enough to save, so the sheet stays open.
        assertTrue(sheet.isShowing()); // a password is needed too
        ((EditText) sheet.findViewById(R.id.password)).setText("p\"w");
        sheet.findViewById(R.id.save).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("a.example", Password.getList().get(0).host);
        // The double quote in the password is escaped inside the script's string literal: p"w
        // becomes "p\"w".
        assertEquals("window.__webview__.autofill(\"ann\",\"p\\\"w\");", shadowOf(web()).getLastEvaluatedJavascript());
    }

    /**
     * Each export asks for a document through ACTION_CREATE_DOCUMENT titled after the page, then
     * writes into the stream registered for the returned URI.
     */
    @Test
    public void exportsThePageAsPdfAndJpegIntoTheDocumentThePickerGives() throws Exception {
        loadPage(PAGE);
        engine(web());
        for (String type : new String[]{"pdf", "jpg"}) {
            File file = tmp.newFile("page." + type);
            Uri uri = Uri.fromFile(file);
            // Registering the stream makes writes to this URI land in the temp file.
            shadowOf(main.getContentResolver()).registerOutputStream(uri, new FileOutputStream(file));
            menu(type.equals("pdf") ? R.id.export_pdf : R.id.export_jpg);
            Intent request = nextForResult();
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
            assertEquals(web().getTitle() + "." + type, request.getStringExtra(Intent.EXTRA_TITLE));
            // The toast is cleared so the await below waits for this export's toast and not the
            // previous one.
            ShadowToast.reset();
            answer(request, uri);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("export success", ShadowToast.getTextOfLatestToast());
        }
        byte[] pdf = Files.readAllBytes(new File(tmp.getRoot(), "page.pdf").toPath());
        assertEquals("%PDF", new String(pdf, 0, 4));
        // With slices of 420 rows, 900 rows split into 420, 420 and 60, giving three PDF pages.
        assertTrue(new String(pdf).contains("/Count 3")); // 900 rows are three slices of 1.4 x 300
        Bitmap jpeg = BitmapFactory.decodeFile(new File(tmp.getRoot(), "page.jpg").getPath());
        // The JPEG is one image of the whole 300 by 900 content.
        assertEquals(300, jpeg.getWidth());
        assertEquals(900, jpeg.getHeight());
    }

    /** Exports the page through the menu item into the document the picker gives, written to out; the toast that follows. */
    private String export(int item, OutputStream out) throws Exception {
        // The file only gives the URI a path; the bytes go to out, the stream registered for it.
        Uri uri = Uri.fromFile(tmp.newFile());
        shadowOf(main.getContentResolver()).registerOutputStream(uri, out);
        menu(item);
        ShadowToast.reset();
        answer(nextForResult(), uri);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void exportsAPdfWhosePageSlicesEndBetweenRows() throws Exception {
        loadPage(PAGE);
        // The test only requires the image heights to add up to 843, so no row is lost or doubled
        // where slices meet.
        engine(web(), 301, 843); // slices of 1.4 x 301 = 421.4 rows: the third holds the last row
        File file = tmp.newFile("page.pdf");
        assertEquals("export success", export(R.id.export_pdf, new FileOutputStream(file)));
        PdfReader pdf = new PdfReader(file.getPath());
        int rows = 0; // of the slices' images
        // Walks every object in the cross-reference table and sums the /Height of the streams
        // whose subtype is Image.
        for (int i = 0; i < pdf.getXrefSize(); i++) {
            PdfObject object = pdf.getPdfObject(i);
            if (object instanceof PRStream && PdfName.IMAGE.equals(((PRStream) object).get(PdfName.SUBTYPE))) {
                rows += ((PRStream) object).getAsNumber(PdfName.HEIGHT).intValue();
            }
        }
        assertEquals(843, rows);
    }

    /** A document on a full disk: every write fails. */
    private static class FullDisk extends OutputStream {
        boolean closed;

        @Override
        public void write(int b) throws IOException {
            throw new IOException("No space left on device");
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * Both formats must report the failure in a toast and close the document's stream.
     */
    @Test
    public void anExportThatCannotBeWrittenFailsAndClosesTheDocument() throws Exception {
        loadPage(PAGE);
        engine(web());
        for (int item : new int[]{R.id.export_pdf, R.id.export_jpg}) {
            FullDisk out = new FullDisk();
            String toast = export(item, out);
            assertTrue(toast, toast.startsWith("export failed"));
            assertTrue(out.closed);
        }
    }

    /**
     * A window opened by the page starts with no URL, and view source then loads nothing in it.
     */
    @Test
    public void viewSourceOfAWindowWithNoAddressYetLoadsNothing() {
        loadPage(PAGE);
        WebView opener = web();
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        // The transport in the message is where the browser puts the new window's WebView.
        open.obj = opener.new WebViewTransport();
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, open)); // the page's window.open()
        settle();
        // web() now refers to the new window's view, not to opener.
        assertNull(web().getUrl());
        menu(R.id.view_source);
        assertNull(loaded());
    }

    /**
     * The page's requests for other apps, its JavaScript dialogs, HTTP and TLS prompts, the file
     * chooser and the permission requests each end in a callback, and every callback appends to
     * results, so the last assertion also checks their order.
     */
    @Test
    public void pagePromptsDialogsFileChooserAndPermissions() throws Exception {
        loadPage(PAGE);
        WebViewClient client = shadowOf(web()).getWebViewClient();
        WebResourceRequest market = request("market://details?id=x.y", true);
        // A market: URL in the main frame is kept out of the WebView and asks the user first,
        // naming the page's host.
        assertTrue(client.shouldOverrideUrlLoading(web(), market));
        Dialog prompt = latestDialog();
        assertEquals("Allow a.example to open external App?", text(prompt.getWindow().getDecorView(), R.id.open_app_message));
        prompt.findViewById(R.id.open_app_allow).performClick();
        assertEquals("market://details?id=x.y", shadowOf(main).getNextStartedActivity().getDataString());

        client.shouldOverrideUrlLoading(web(), market);
        latestDialog().findViewById(R.id.open_app_cancel).performClick();
        // Cancel starts nothing and does not block the site.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(SiteSetting.canBlockOpenApp("a.example"));

        client.shouldOverrideUrlLoading(web(), market);
        Dialog last = latestDialog();
        last.findViewById(R.id.open_app_block).performClick();
        assertTrue(SiteSetting.canBlockOpenApp("a.example"));
        // Once blocked, a new request only shows a toast; the latest dialog is still the previous
        // prompt.
        client.shouldOverrideUrlLoading(web(), market);
        settle();
        assertEquals("block open external app", ShadowToast.getTextOfLatestToast());
        assertEquals(last, ShadowDialog.getLatestDialog());

        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
        List<Object> results = new ArrayList<>();
        JsResult alert = new JsResult(r -> results.add("alert")) {
        };
        chrome.onJsAlert(web(), PAGE, "hello", alert);
        assertEquals("hello\t", text(latestDialog().getWindow().getDecorView(), R.id.message));
        // The alert's result is already cancelled after showing, and its callback does not appear
        // in results.
        assertTrue(shadowOf(alert).wasCancelled());
        chrome.onJsConfirm(web(), PAGE, "sure?", new JsResult(r -> results.add("confirm " + r.getResult())) {
        });
        latestDialog().findViewById(R.id.ok).performClick();
        chrome.onJsPrompt(web(), PAGE, "name?", "bob", new JsPromptResult(r -> results.add("prompt " + ((JsPromptResult) r).getStringResult())));
        Dialog input = latestDialog();
        // The prompt's input is prefilled with the page's default value, bob, before it is
        // replaced by ann.
        assertEquals("bob", ((EditText) input.findViewById(R.id.input)).getText().toString());
        ((EditText) input.findViewById(R.id.input)).setText("ann");
        input.findViewById(R.id.ok).performClick();
        // Confirm and prompt answer asynchronously, so the test waits for both entries before
        // going on.
        await(() -> results.size() == 2);
        client.onReceivedHttpAuthRequest(web(), new HttpAuthHandler() {
            @Override public void proceed(String user, String password) { results.add("auth " + user + ":" + password); }
        }, "a.example", "realm");
        Dialog auth = latestDialog();
        ((EditText) auth.findViewById(R.id.edit_username)).setText("ann");
        ((EditText) auth.findViewById(R.id.edit_password)).setText("secret");
        auth.findViewById(R.id.button_ok).performClick();
        client.onReceivedSslError(web(), new SslErrorHandler() {
            @Override public void cancel() { results.add("ssl cancel"); }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PAGE));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        File dir = tmp.newFolder();
        Files.write(new File(dir, "photo.jpg").toPath(), new byte[]{1, 2, 3});
        // A document served by a test documents provider over the temp folder, as a picker would
        // return it.
        Uri photo = DocumentsContract.buildDocumentUriUsingTree(TestDocumentsProvider.install(dir), "root/photo.jpg");
        chrome.onShowFileChooser(web(), value -> results.add(value == null ? null : Arrays.asList(value)), null);
        Intent pick = nextForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        answer(pick, photo);
        chrome.onShowFileChooser(web(), value -> results.add(value), null);
        // A cancelled picker hands null to the page's callback.
        shadowOf(main).receiveResult(nextForResult(), Activity.RESULT_CANCELED, null);

        // The app already holds these permissions, so the page's requests are answered without
        // asking the user.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(PAGE); }
            public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { results.add("grant " + Arrays.toString(resources)); }
            public void deny() { results.add("deny"); }
        });
        GeolocationPermissions.Callback geo = (origin, allow, retain) -> results.add("location " + origin + " " + allow);
        chrome.onGeolocationPermissionsShowPrompt("https://a.example", geo);
        settle();
        assertEquals(Arrays.asList("confirm true", "prompt ann", "auth ann:secret", "ssl cancel", List.of(photo), null,
                "grant [" + PermissionRequest.RESOURCE_AUDIO_CAPTURE + "]", "location https://a.example true"), results);
    }

    /** A long press on the page, whose script answers with the element under the finger. */
    private void longPress(String dom) throws Exception {
        // Simulates the engine's long press and then feeds the JSON that the app's script would
        // report for the element.
        CommonWebView web = web();
        // An image-link hit, so the app takes the element details from its script instead of from
        // the hit result.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, null));
        // WebView.performLongClick goes to the engine, which Robolectric lacks; the engine calls the view's listener
        Object listeners = field(View.class, "mListenerInfo").get(web);
        ((View.OnLongClickListener) field(listeners.getClass(), "mOnLongClickListener").get(listeners)).onLongClick(web);
        // The callback of the script the long press evaluated receives the element description.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(dom);
        settle();
    }

    /**
     * The long-press menu's items and their positions depend on whether the JSON has a link, an
     * image or a selector.
     */
    @Test
    public void longPressMenuActsOnTheLinkOrImage() throws Exception {
        loadPage(PAGE);
        TabContainer tab = browser.getCurrTab();
        longPress("{\"aHref\":\"https://a.example/link\",\"imgSrc\":\"https://a.example/i.png\",\"selector\":\"body>#main>img\"}");
        // With a link, an image and a selector, the menu has seven items.
        assertEquals(7, ((JListView) latestDialog().findViewById(R.id.list)).getAdapter().getCount());
        choose(2); // copy link
        assertEquals("https://a.example/link", clipboard());

        longPress("{\"aHref\":\"https://a.example/link\"}");
        // Index 1 in the link menu opens a background tab: a second tab exists but the current one
        // stays.
        choose(1); // background tab
        assertEquals(2, browser.getTabList().size());
        assertEquals(tab, browser.getCurrTab());
        assertEquals("https://a.example/link", shadowOf(browser.getTabList().get(1).getCurrPage().getWebView()).getLastLoadedUrl());

        longPress("{\"imgSrc\":\"https://a.example/i.png\"}");
        // In the image-only menu, 0 downloads, 1 opens the image and 2 searches for it.
        choose(0); // download image
        assertEquals("https://a.example/i.png", downloadAsked(shadowOf(main).getNextStartedActivity()).url);
        longPress("{\"imgSrc\":\"https://a.example/i.png\"}");
        choose(2); // search image
        // The image URL is percent-encoded into the image_url parameter.
        assertEquals("https://images.google.com/searchbyimage?image_url=https%3A%2F%2Fa.example%2Fi.png", loaded());

        longPress("{\"aHref\":\"https://a.example/link\"}");
        choose(0); // new tab
        assertEquals(3, browser.getTabList().size());
        // A new tab from the link menu becomes current, unlike the background tab.
        assertNotEquals(tab, browser.getCurrTab());
        longPress("{\"imgSrc\":\"https://a.example/i.png\"}");
        choose(1); // open image
        assertEquals(4, browser.getTabList().size());
        // Opening the image adds a fourth tab and loads the image there.
        assertEquals("https://a.example/i.png", loaded());
    }

    /**
     * The selector panel inspects and deletes elements through page scripts, and its block button
     * saves a rule only after a purchase.
     */
    @Test
    public void selectorPanelInspectsDeletesAndBlocksOnlyWhenPaid() throws Exception {
        loadPage(PAGE);
        longPress("{\"selector\":\"body>#main>ul>li:nth-child(2)\"}");
        choose(0); // element selector
        JListView list = find(R.id.selector_list);
        // The list has three entries for the long-pressed selector.
        assertEquals(3, list.getAdapter().getCount());
        // The leading body> is dropped from the selector before it is sent.
        assertEquals("window.__webview__.inspectElements(\"#main>ul>li:nth-child(2)\");", shadowOf(web()).getLastEvaluatedJavascript());
        // Picking row 1 puts #main>ul into the input and inspects that element at once.
        tap(list, 1);
        assertEquals("#main>ul", ((EditText) find(R.id.selector_input)).getText().toString());
        assertEquals("window.__webview__.inspectElements(\"#main>ul\");", shadowOf(web()).getLastEvaluatedJavascript());
        find(R.id.delete_button).performClick();
        assertEquals("window.__webview__.deleteElements(\"#main>ul\");", shadowOf(web()).getLastEvaluatedJavascript());

        find(R.id.block_button).performClick();
        settle();
        assertTrue(DomBlock.getDomBlockList("a.example").isEmpty());
        // Without a purchase, block saves nothing and opens the promo screen.
        assertEquals(ProPromoActivity.class.getName(), nextScreen());
        // A non-null purchase makes the next block save the rule; unpaid resets it afterwards.
        field(GoogleSignInHelper.class, "purchase").set(null, new String[]{"signature", "signed-data"});
        find(R.id.block_button).performClick();
        assertEquals("#main>ul", DomBlock.getDomBlockList("a.example").get(0).selector);

        find(R.id.close).performClick();
        settle();
        assertNull(find(R.id.selector_list));
        // Closing removes the panel and sends an empty selector, which ends the inspection.
        assertEquals("window.__webview__.inspectElements(\"\");", shadowOf(web()).getLastEvaluatedJavascript());
    }

    /**
     * The find bar sends its text to the engine and shows the match count it reports.
     */
    @Test
    public void findBarFromTheMenuFindsStepsCountsAndCloses() throws Exception {
        loadPage(PAGE);
        List<String> engine = engine(web());
        menu(R.id.find);
        ((EditText) find(R.id.find_input)).setText("news");
        // the engine reports its matches to the WebView's listener
        ((WebView.FindListener) field(WebView.class, "mFindListener").get(web())).onFindResultReceived(2, 5, true);
        assertEquals("3 / 5", text(browser.getCurrTab(), R.id.find_count));
        find(R.id.find_next).performClick();
        find(R.id.find_previous).performClick();
        // Typing starts one search, next sends findNext with true, previous with false.
        assertEquals(List.of("findAllAsync[news]", "findNext[true]", "findNext[false]"),
                engine.stream().filter(c -> c.startsWith("find")).collect(Collectors.toList()));
        find(R.id.close).performClick();
        settle();
        assertNull(find(R.id.find_input));
    }

    @Test
    public void jsBridgeAnswersOnlyTheConfiguredHosts() {
        // A bridge message naming the method system.toast and passing hi as its msg.
        String toast = "{\"method\":\"system.toast\",\"param\":{\"msg\":\"hi\"}}";
        loadPage("https://evil.example/");
        ((JsBridge) shadowOf(web()).getJavascriptInterface("__ralrelor__")).execute(toast);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        loadPage("https://www.vendor.example/app/page.html");
        ((JsBridge) shadowOf(web()).getJavascriptInterface("__ralrelor__")).execute(toast);
        settle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The request list groups the page's sub-requests into typed tabs with counts and lets each be
     * copied, blocked or downloaded.
     */
    @Test
    public void requestListShowsThePageRequestsByTypeAndActsOnThem() throws Exception {
        loadPage(PAGE);
        for (String url : new String[]{"https://cdn.example/app.js", "https://cdn.example/a.png", "https://cdn.example/b.png", "https://api.example/data"}) {
            // The requests are not for the main frame, so they count as the page's resources.
            shadowOf(web()).getWebViewClient().shouldInterceptRequest(web(), request(url, false));
        }
        settle();
        menu(R.id.requests);
        ProxyActivity list = open(shadowOf(main).getNextStartedActivity());
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        // Tab 0 counts the api.example request as XHR, tab 2 the script, tab 4 the two images.
        assertEquals("XHR (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("JS (1)", tabs.getTabAt(2).getText().toString());
        assertEquals("Image (2)", tabs.getTabAt(4).getText().toString());
        ((EditText) list.findViewById(R.id.search_input)).setText("b.png");
        settle();
        // The fifth page of the pager holds the image list, filtered to b.png.
        JListView images = (JListView) ((ViewPager) list.findViewById(R.id.view_pager)).getChildAt(4).findViewById(R.id.list_view);
        assertEquals(1, images.getAdapter().getCount());

        tap(images, 0);
        Dialog action = latestDialog();
        // The rule input is prefilled with the request's host.
        assertEquals("cdn.example", ((EditText) action.findViewById(R.id.rule_input)).getText().toString());
        action.findViewById(R.id.copy_button).performClick();
        assertEquals("https://cdn.example/b.png", clipboard());
        action.findViewById(R.id.add_rule_button).performClick();
        // The rule saved is the full request URL, not the host shown in the input.
        assertEquals("https://cdn.example/b.png", AdblockRule.getUserRules(0).get(0).rule);
        tap(images, 0);
        latestDialog().findViewById(R.id.download_button).performClick();
        // The download carries the page URL alongside the request's URL.
        assertEquals(PAGE, downloadAsked(shadowOf(list).getNextStartedActivity()).pageUrl);

        ((ViewGroup) list.findViewById(R.id.search_input).getParent()).getChildAt(1).performClick(); // Clear
        settle();
        assertTrue(web().getRequestMonitor().getRequestMap().isEmpty());
        assertEquals("Image (0)", ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(4).getText().toString());
    }

    /**
     * The scan button picks an image; the text in its QR code is loaded when it is an http URL and
     * is otherwise handed to another app.
     */
    @Test
    public void scannedQrCodeLoadsHttpUrlsAndOpensOtherTextOutside() throws Exception {
        find(R.id.res_search_page).performClick();
        Intent scan = nextForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, scan.getAction());
        answer(scan, qrImage("https://qr.example/"));
        assertEquals("https://qr.example/", loaded());

        browser.goHome();
        settle();
        find(R.id.res_search_page).performClick();
        answer(nextForResult(), qrImage("mailto:me@a.example"));
        // A mailto: code starts an outside activity with that text as its data.
        assertEquals("mailto:me@a.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** A picture of a QR code that holds text. */
    private Uri qrImage(String text) throws Exception {
        // Each module of a 200 by 200 matrix becomes one black or white pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored and the code's pixels survive
            // exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * CommonWebActivity loads the given path on its site, and Back first goes back in the page
     * history instead of closing the screen.
     */
    @Test
    public void commonWebActivityShowsThePageOfTheMakersSite() {
        CommonWebActivity.open(main, "/app-m3u8test.html");
        ProxyActivity screen = open(shadowOf(main).getNextStartedActivity());
        // The WebView is the first child of the screen's content view.
        CommonWebView web = (CommonWebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(CommonWebActivity.SITE + "/app-m3u8test.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // With history to go back through, Back navigates the page and the screen stays open.
        assertFalse(screen.isFinishing());
    }
}
