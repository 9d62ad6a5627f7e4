/*
 * Tests app features that call a backend, which Backend.start runs on this machine before each
 * test; stopBackend clears the local user, drops push and stops the backend afterwards. Most tests
 * first sign in through the Settings screen, where GoogleSignInService.answer supplies the account
 * picker's result. They then check what the backend recorded: sessions, push connections,
 * bookmarks and allowed sign-in tokens. Helpers find views by id or by shown text, tap them and
 * settle the main looper. Screens.await polls conditions that finish on other threads, and
 * happensWithin checks that something stays false for a while.
 */
package app.screens;

import static com.valretro.common.proxy.Screens.await;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.open;
import static com.valretro.common.proxy.Screens.openStartedForResult;
import static com.valretro.common.proxy.Screens.deliverResult;
import static com.valretro.common.proxy.Screens.row;
import static com.valretro.common.proxy.Screens.settle;
import static com.valretro.common.proxy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.browser.Browser;
import com.ralrelor.browser.R;
import com.ralrelor.component.AdCustomView;
import com.ralrelor.component.LaunchParam;
import com.ralrelor.component.MainActivity;
import com.ralrelor.core.Setting;
import com.ralrelor.core.UserInfo;
import com.ralrelor.entity.Bookmark;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.proxy.Screens;
import com.valretro.juicer.view.JListView;
import com.valretro.juicer.view.JRecyclerView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.auth.GoogleSignInHelper;
import app.browser.handlers.FacebookExtractor;
import app.browser.handlers.PushService;
import app.browser.handlers.UrlRouter;
import app.request.HttpRequestSender;
import app.request.RequestOptions;
import app.request.ResponseCallback;
import app.util.UrlFileUtils;
import backend.Backend;
import signin.GoogleSignInService;

/** The jobs that need the maker's backend, with its stand-in (stubs/backend) running on this machine. */
@RunWith(RobolectricTestRunner.class)
public class BackendFeaturesTest {

    /**
     * Set in startBackend and queried by tests for sessions, push connections, bookmarks and
     * allowed tokens.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() throws Exception {
        // The stored user is static app state. Clearing it and disconnecting push before the
        // backend stops keeps the next test from starting signed in or with a live connection.
        Setting.setUserInfo(null);
        PushService.getInstance().disconnect(RuntimeEnvironment.getApplication());
        backend.stop();
    }

    private static ActivityController<ProxyActivity> build(Class<? extends ActivityLauncher> screen) {
        // setup() drives the activity through create, start and resume, so its views exist when
        // this returns; ActivityLauncher.createIntent names the screen that the ProxyActivity
        // hosts.
        return Robolectric.buildActivity(ProxyActivity.class,
                ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    /** The clickable view (android:onClick) that holds the view of this id. */
    private static void tapAround(Activity activity, int id) {
        // Climbs from the view to the first clickable ancestor, the one that carries the layout's
        // android:onClick; the view itself counts if it is clickable. The id must be on screen and
        // some ancestor must be clickable.
        View view = activity.findViewById(id);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The view that shows this text (a button without an id). */
    private static View withText(View view, String text) {
        // Depth-first search in child order. The first TextView, buttons included, whose whole
        // text equals the given text wins, and null means no match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(Activity activity, String text) {
        // Searches the whole window from the decor view. The text must be on screen, because a
        // miss returns null here.
        withText(activity.getWindow().getDecorView(), text).performClick();
        settle();
    }

    /** Settings' account row opens SignInActivity; the user picks the Google account; the app stores the user. */
    private UserInfo signIn(Activity settings) throws Exception {
        // The account row opens SignInActivity by a plain start. Its sign-in button then starts
        // the account picker for result, which is answered with GoogleSignInService.answer built
        // for that very request.
        tapAround(settings, R.id.user_name);
        ProxyActivity signIn = open(shadowOf(settings).getNextStartedActivity());
        tap(signIn, "Sign in with Google");
        Intent request = shadowOf(signIn).getNextStartedActivityForResult().intent;
        shadowOf(signIn).receiveResult(request, Activity.RESULT_OK, GoogleSignInService.answer(request));
        // Storing the user and finishing the screen happen after the backend replies, so this
        // waits for both before reading the user.
        await(() -> Setting.getUserInfo() != null && signIn.isFinishing());
        return Setting.getUserInfo();
    }

    private UserInfo signInFromSettings() throws Exception {
        // Each call builds a fresh Settings screen, so a test can sign in a second time without
        // reusing the first one.
        return signIn(build(SettingsActivity.class).get());
    }

    @Test
    public void signInShowsTheAccountInSettingsAndSignOutClearsIt() throws Exception {
        ActivityController<ProxyActivity> controller = build(SettingsActivity.class);
        ProxyActivity settings = controller.get();
        UserInfo user = signIn(settings);
        // The account is the email returned by the sign-in service, and the backend knows the
        // session id. The push connection for that session comes up asynchronously, hence the
        // await.
        assertEquals(GoogleSignInService.EMAIL, user.account);
        assertTrue(backend.isSignedIn(user.sid));
        await(() -> backend.isConnected(user.sid));

        // The settings texts are read after a pause and resume, which is when the screen shows the
        // newly stored user.
        controller.pause().resume();
        assertEquals(GoogleSignInService.NAME, text(settings, R.id.user_name));
        assertEquals(GoogleSignInService.EMAIL, text(settings, R.id.user_account));

        tapAround(settings, R.id.user_name);
        ProxyActivity signOut = open(shadowOf(settings).getNextStartedActivity());
        // Sign out asks for confirmation; ok on the latest dialog confirms it.
        tap(signOut, "Sign out");
        latestDialog().findViewById(R.id.ok).performClick();
        await(() -> Setting.getUserInfo() == null && signOut.isFinishing());
        // Signing out ends the session on the backend and drops its push connection, and the row
        // falls back to its sign-in text.
        assertFalse(backend.isSignedIn(user.sid));
        await(() -> !backend.isConnected(user.sid));
        controller.pause().resume();
        assertEquals("Sign in to Ralrelor", text(settings, R.id.user_name));
    }

    /**
     * A stored user whose sid the backend does not know: opening the send screen makes the app
     * clear the user and open SignInActivity, which ActivityLauncher names in EXTRA_TARGET_CLASS.
     */
    @Test
    public void anExpiredSessionIsClearedAndSignInOpens() throws Exception {
        UserInfo stale = new UserInfo();
        stale.account = GoogleSignInService.EMAIL;
        stale.sid = "expired";
        Setting.setUserInfo(stale);
        ProxyActivity send = open(ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), SendContentActivity.class));
        await(() -> Setting.getUserInfo() == null);
        Intent started = shadowOf(send).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), started.getStringExtra(ActivityLauncher.EXTRA_TARGET_CLASS));
    }

    @Test
    public void contentSentToAConnectedClientReachesIt() throws Exception {
        UserInfo user = signInFromSettings();
        await(() -> backend.isConnected(user.sid));
        // The signed-in app itself is the one connected client, so the device list must show
        // exactly one entry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SendContentActivity.start(main, "https://a.example/shared");
        ProxyActivity send = open(shadowOf(main).getNextStartedActivity());
        JRecyclerView devices = send.findViewById(R.id.device_list_view);
        await(() -> devices.getAdapter().getItemCount() == 1);
        // RecyclerView creates item views only during layout, so measuring and laying it out at
        // 800 by 800 makes getChildAt(0) the first device's row.
        devices.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 800, 800);
        assertEquals(View.VISIBLE, send.findViewById(R.id.device_card).getVisibility());
        devices.getChildAt(0).performClick();
        // The sent content comes back to this same app over push and shows in a dialog, whose
        // received_content text is checked.
        await(() -> "send sucess".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> latestDialogText(R.id.received_content) != null);
        assertEquals("https://a.example/shared", latestDialogText(R.id.received_content));
    }

    private static String latestDialogText(int id) {
        // Returns null while no dialog is showing or the dialog lacks the view, so it can be
        // polled until the received content appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void aSearchEngineFromTheServersListFillsTheForm() throws Exception {
        // "Choose from list" opens the chooser for result. Its list fills from the server, so row
        // 1 is tapped only once more than one row exists, and deliverResult copies that engine's
        // name and URL into the form.
        ProxyActivity edit = build(SearchEngineEditActivity.class).get();
        tap(edit, "Choose from list");
        ProxyActivity chooser = openStartedForResult(edit);
        JListView list = chooser.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(row(list, 1), 1, 1);
        deliverResult(edit, chooser);
        assertEquals("Bing", ((EditText) edit.findViewById(R.id.name_input)).getText().toString());
        assertEquals("https://www.bing.com/search?q=", ((EditText) edit.findViewById(R.id.url_input)).getText().toString());
    }

    @Test
    public void aSocialLinkOpensInTheBrowser() throws Exception {
        ProxyActivity social = build(SocialActivity.class).get();
        JListView list = social.findViewById(R.id.social_list);
        // The list loads three entries from the server. Row 1's open button starts MainActivity
        // and passes the link as the "url" field of the JSON in the LaunchParam extra.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Twitter", text(row(list, 1), R.id.title));
        row(list, 1).findViewById(R.id.open_button).performClick();
        Intent started = shadowOf(social).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://twitter.com/ralrelor",
                JSON.parseObject(started.getStringExtra(LaunchParam.Intent_Name)).getString("url"));
    }

    @Test
    public void thePagesVideosOpenInExtractActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Browser browser = main.getBrowser();
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand before the
        // extract button is tapped; the tap makes the app evaluate a script naming pageVideos.
        MainActivity.openUrl(main, "https://a.example/watch", false, false);
        settle();
        WebView web = browser.getCurrPage().getWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://a.example/watch");
        browser.getCurrTab().findViewById(R.id.extract).performClick();
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("pageVideos"));

        // what the page's script reports to the app
        Object bridge = shadowOf(web).getJavascriptInterface("__native__");
        // The page's script is played by calling the "__native__" bridge method directly;
        // setAccessible lets reflection reach the method even if the bridge class is not public.
        Method onSelectMedias = bridge.getClass().getMethod("onSelectMedias", String.class);
        onSelectMedias.setAccessible(true);
        onSelectMedias.invoke(bridge, "{\"video\":[{\"url\":\"https://a.example/v.mp4\"}]}");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The extract screen is started through ActivityLauncher with the page URL as an extra.
        // The media JSON is handed over in intent_data.json under the cache dir, not in the
        // intent.
        assertEquals(ExtractActivity.class.getName(), started.getStringExtra(ActivityLauncher.EXTRA_TARGET_CLASS));
        assertEquals("https://a.example/watch", started.getStringExtra("pageUrl"));
        String data = FileUtils.readFileToString(new File(main.getCacheDir(), "intent_data.json"), "utf-8");
        assertEquals("https://a.example/v.mp4", JSONObject.parseObject(data).getJSONArray("video").getJSONObject(0).getString("url"));
    }

    @Test
    public void facebookExtractionResolvesThePagesManifest() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();
        FacebookExtractor extractor = new FacebookExtractor(main, "https://m.facebook.com/watch/?v=1");
        // extract loads the page into a WebView that the extractor keeps in a private field, read
        // here by reflection. The mobile host of the given URL is swapped for the www host.
        extractor.extract(result::set);
        Field field = FacebookExtractor.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(extractor);
        assertEquals("https://www.facebook.com/watch/?v=1", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.facebook.com/watch/?v=1");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("FacebookNative.onExtract"));

        // The manifest has two video representations at 300000 and 900000 bit/s and one audio at
        // 2000000. The result is the 900000 one, the highest-bandwidth video, so the audio's
        // larger bandwidth does not count.
        String mpd = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\"><Period>"
                + "<AdaptationSet mimeType=\"video/mp4\">"
                + "<Representation bandwidth=\"300000\"><BaseURL>https://video.example/sd.mp4</BaseURL></Representation>"
                + "<Representation bandwidth=\"900000\"><BaseURL>https://video.example/hd.mp4</BaseURL></Representation>"
                + "</AdaptationSet><AdaptationSet mimeType=\"audio/mp4\">"
                + "<Representation bandwidth=\"2000000\"><BaseURL>https://video.example/a.m4a</BaseURL></Representation>"
                + "</AdaptationSet></Period></MPD>";
        Object bridge = shadowOf(web).getJavascriptInterface("FacebookNative");
        Method onExtract = bridge.getClass().getMethod("onExtract", String.class);
        onExtract.setAccessible(true);
        onExtract.invoke(bridge, mpd);
        await(() -> result.get() != null);
        assertEquals("https://video.example/hd.mp4", result.get());
    }

    @Test
    public void bookmarksSyncedAtSignInComeBackOnAnotherPhone() throws Exception {
        // A bookmark made before sign-in is uploaded once the account signs in; the await waits
        // until the backend holds that account's bookmarks.
        long id = Bookmark.addBookmark("Kept", "https://kept.example/", 0);
        UserInfo user = signInFromSettings();
        await(() -> backend.bookmarksOf(user.account) != null);

        // another phone: no bookmarks, nobody signed in
        Bookmark.delete(id);
        // With the local bookmark gone and nobody signed in, signing in again must download the
        // one saved bookmark.
        Setting.setUserInfo(null);
        signInFromSettings();
        await(() -> Bookmark.getSnapshot().size() == 1);
        assertEquals("https://kept.example/", Bookmark.getSnapshot().getJSONObject(0).getString("url"));
    }

    @Test
    public void aScannedSignInTokenIsAllowedForTheAccount() throws Exception {
        signInFromSettings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A sign-in link shows a confirmation dialog. Cancel must leave token T41 unallowed for
        // two seconds, while ok on T42 allows it for the signed-in account and shows a toast.
        UrlRouter.dispatchUrl(main, main.getBrowser(), "ralrelor://chrome/signin?token=T41");
        latestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(happensWithin(2000, () -> backend.allowedAccount("T41") != null));
        // The toast count is taken first, so the await waits for a new toast and not one shown
        // earlier.
        int toasts = ShadowToast.shownToastCount();
        UrlRouter.dispatchUrl(main, main.getBrowser(), "ralrelor://chrome/signin?token=T42");
        latestDialog().findViewById(R.id.ok).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("signin success", ShadowToast.getTextOfLatestToast());
        assertEquals(GoogleSignInService.EMAIL, backend.allowedAccount("T42"));
    }

    /** Waits up to ms for something that must not happen; whether it happened. */
    private static boolean happensWithin(long ms, BooleanSupplier condition) throws InterruptedException {
        // With ms 2000 and a condition that never holds, await returns once the clock passes end,
        // about two seconds later, and the result is false. If the condition turns true earlier,
        // await returns at once and the result is true.
        long end = System.currentTimeMillis() + ms;
        await(() -> condition.getAsBoolean() || System.currentTimeMillis() > end);
        return condition.getAsBoolean();
    }

    @Test
    public void aScannedSignInLinkSendsItsWholeTokenWithoutAProgressDialog() throws Exception {
        signInFromSettings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The baseline dialog count lets the asserts show that the confirmation is the only new
        // dialog, so the request shows no progress dialog. The percent-encoded token reaches the
        // backend whole, as a/b?c.
        int dialogs = ShadowDialog.getShownDialogs().size();
        UrlRouter.dispatchUrl(main, main.getBrowser(), "ralrelor://chrome/signin?token=a%2Fb%3Fc");
        latestDialog().findViewById(R.id.ok).performClick(); // the confirmation, the only dialog
        await(() -> GoogleSignInService.EMAIL.equals(backend.allowedAccount("a/b?c")));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // An empty token opens no dialog, and the backend holds no allowed account for "".
        UrlRouter.dispatchUrl(main, main.getBrowser(), "ralrelor://chrome/signin?token=");
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(happensWithin(2000, () -> backend.allowedAccount("") != null));
    }

    @Test
    public void pushStaysDisconnectedUntilConnectedAgain() throws Exception {
        UserInfo user = signInFromSettings();
        await(() -> backend.isConnected(user.sid));
        // After a manual disconnect the link must stay down for 8 seconds, longer than the
        // 5-second retry, and come back only on connect.
        PushService.getInstance().disconnect(RuntimeEnvironment.getApplication());
        await(() -> !backend.isConnected(user.sid));
        assertFalse(happensWithin(8000, () -> backend.isConnected(user.sid))); // a dropped connection retries after 5 s
        PushService.getInstance().connect(RuntimeEnvironment.getApplication());
        await(() -> backend.isConnected(user.sid));
    }

    @Test
    public void twoRequestsOfOneSenderEachCloseTheirProgressDialog() throws Exception {
        // Each request of the shared sender shows its own progress dialog, so two are shown; once
        // both answers arrive, neither may still be showing.
        ProxyActivity caller = Screens.caller();
        HttpRequestSender sender = new HttpRequestSender();
        List<JSONObject> answers = new ArrayList<>();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data, int code) {
                answers.add(data);
            }
        };
        for (int i = 0; i < 2; i++) {
            sender.sendRequest(caller, 1, "https://api.vendor.example/ralrelor/core/socialInfo/v1", new JSONObject(), new HashMap<>(), new RequestOptions(), callback);
        }
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        await(() -> answers.size() == 2);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void theSocialListShowsWhenItsCacheCannotBeWritten() throws Exception {
        // a folder where the answer's cache file goes, so writing it fails as on a full disk
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), UrlFileUtils.md5("https://api.vendor.example/ralrelor/core/socialInfo/v1{}"));
        // The cache file's name is the md5 of the URL followed by the request body "{}". A
        // directory at that path makes writing the file fail, yet the list must still show its
        // three rows.
        assertTrue(cache.mkdirs());
        ProxyActivity social = build(SocialActivity.class).get();
        JListView list = social.findViewById(R.id.social_list);
        await(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void theHomePageShowsTheHouseAdUnlessPaid() throws Exception {
        // Without a purchase the home page shows the house ad, and tapping it opens the paid app's
        // store page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View ad = homeAd(main);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ralrelor Browser Pro", text(ad, R.id.ad_title));
        assertEquals("No ads, more download threads", text(ad, R.id.ad_subtitle));
        ad.findViewById(R.id.ad_layout).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.valretro.vfat.pro",
                shadowOf(main).getNextStartedActivity().getDataString());

        // The private static purchase field is set by reflection to a two-element array, and a new
        // MainActivity must then hide the ad. The finally block resets it to null so later tests
        // see no purchase.
        Field purchase = GoogleSignInHelper.class.getDeclaredField("purchase");
        purchase.setAccessible(true);
        purchase.set(null, new String[]{"signature", "data"});
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            assertEquals(View.GONE, homeAd(main).getVisibility());
        } finally {
            purchase.set(null, null);
        }
    }

    /** The house ad that the home page's layout places. */
    private static AdCustomView homeAd(MainActivity main) {
        // The ad view is the parent of the current page's ad_layout view.
        return (AdCustomView) main.getBrowser().getCurrPage().findViewById(R.id.ad_layout).getParent();
    }
}
