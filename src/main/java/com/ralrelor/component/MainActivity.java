/*
 * Starts the Browser on a home tab and routes each way a URL can arrive into it: a VIEW intent, a
 * LaunchParam JSON extra, a scanned QR code, a push message, or openUrl called from another
 * activity. Many steps are public static methods that take the activity as an argument, next to
 * listener and runnable objects created with this activity. The back key goes to the browser
 * first, then wants a second press within two seconds, then offers the clean-data dialog. On
 * create it also checks the app lock, starts the push connection on a new thread and subscribes to
 * the EventBus, which onDestroy undoes.
 */
package com.ralrelor.component;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson2.JSON;
import com.ralrelor.activity.SettingCleanActivity;
import com.ralrelor.browser.Browser;
import com.ralrelor.browser.BrowserHomeTab;
import com.ralrelor.core.Setting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

import app.browser.handlers.PushService;
import app.listener.CleanSettingClick;
import app.listener.MainActivityHost;
import app.listener.MainAppLockRunnable;
import app.listener.MainCleanDoneRunnable;
import app.listener.MainCurrentTabConsumer;
import app.listener.MainDialogDismissClick;
import app.listener.MainExitResetRunnable;
import app.listener.MainFinishRunnable;
import app.listener.MainFullscreenRunnable;
import app.listener.MainIntentRunnable;
import app.listener.MainNewTabConsumer;
import app.listener.MainPushConnectRunnable;
import app.listener.MainPushMessageRunnable;
import app.listener.MainReceivedCopyClick;
import app.listener.MainReceivedOpenClick;
import app.listener.MainReceivedShareClick;
import app.listener.MainScanResultConsumer;
import app.util.AndroidVersion;
import app.util.DialogHelper;
import cn.hugo.android.scanner.CaptureActivity;
import resources.LayoutRes;
import resources.ViewIds;

/**
 * The launcher: hosts the Browser, opens the URL of a VIEW intent or of the "LaunchParam" extra (pinned
 * shortcuts), shows content that another device sends, and offers to clear data on exit.
 */
public class MainActivity extends MainActivityHost {

    /**
     * Request code for the device-credential screen started by checkAppLock; onActivityResult
     * matches it to decide whether to finish.
     */
    private static final int LOCK_REQUEST = 1;

    private Browser browser;
    /**
     * Set by the first back press on the last home page; while true the next press opens the clean
     * dialog, and resetExitPressed clears it.
     */
    private boolean exitPressed;
    /**
     * The shown received-content dialog and its text, kept so the open, copy and share handlers
     * can dismiss it and reuse the body; each new push message overwrites both.
     */
    private Dialog receivedDialog;
    private String receivedContent;

    /** Opens the URL in the browser: in this activity, or by bringing MainActivity back to the front. */
    public static void openUrl(Activity activity, String url, boolean newTab, boolean background) {
        // Inside MainActivity the URL opens at once; from any other activity it travels as a
        // LaunchParam extra instead.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).open(url, newTab, background);
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, so the intent
        // reaches onNewIntent instead of creating a second instance with its own Browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(LaunchParam.Intent_Name, LaunchParam.getOpenUrl(url, newTab));
        // Stored as its own extra; handleIntent reads it with default false, and only on the
        // urlExternal branch.
        intent.putExtra("background", background);
        activity.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // A null language keeps the system locale; otherwise the base context is rebuilt from a
        // copy of its configuration set to that tag, before super, so the activity's resources use
        // it.
        String language = Setting.getLanguage();
        if (language != null) {
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(Locale.forLanguageTag(language));
            base = base.createConfigurationContext(config);
        }
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        browser = new Browser(this);
        setContentView(browser);
        // The home tab exists before the start intent is handled, so a LaunchParam for the current
        // tab loads into it instead of creating a tab.
        browser.goHome();
        // Posted to the browser view, so the start intent is handled after onCreate returns.
        browser.post(new MainIntentRunnable(this));
        runOnUiThread(new MainAppLockRunnable(this));
        new Thread(new MainPushConnectRunnable(this)).start();
        // Required for onPushMessage to receive PushService messages; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, which handleStartIntent reads.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fullscreen setting is reapplied on every resume, so a change made elsewhere shows on
        // return.
        runOnUiThread(new MainFullscreenRunnable(this));
        // Only the current page is resumed; onPause pauses the same page.
        if (browser.getCurrPage() != null) browser.getCurrPage().resume();
    }

    @Override
    protected void onPause() {
        // The page is paused before super.onPause, the reverse of the order in onResume.
        if (browser.getCurrPage() != null) browser.getCurrPage().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public Browser getBrowser() {
        return browser;
    }

    private void open(String url, boolean newTab, boolean background) {
        // A new tab is hidden when background is true; otherwise loadUrl reuses the current tab,
        // or creates a visible one when there is none.
        if (newTab) {
            browser.createTab(background, false).openUrl(url);
        } else {
            browser.loadUrl(url);
        }
    }

    /** A VIEW intent's URL opens in a new tab; LaunchParam opens its URL, or scans a QR code. */
    private void handleIntent(Intent intent) {
        String param = intent.getStringExtra(LaunchParam.Intent_Name);
        if (param != null) {
            // The extra is parsed by fastjson2; a QR shortcut wins over any url it carries, then
            // urlExternal picks a new tab over the current one.
            LaunchParam launchParam = JSON.parseObject(param, LaunchParam.class);
            if (LaunchParam.Action_OpenShortCut.equals(launchParam.action)
                    && LaunchParam.ShortCut_Type_QRCode.equals(launchParam.shortCutType)) {
                CaptureActivity.startActivity(this, new MainScanResultConsumer(this));
            } else if (launchParam.urlExternal) {
                // Only this branch honours the background extra that openUrl writes.
                open(launchParam.url, true, intent.getBooleanExtra("background", false));
            } else {
                new MainCurrentTabConsumer(this).accept(launchParam.url);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            new MainNewTabConsumer(this).accept(intent.getDataString());
        }
    }

    @Override
    public void onBackPressed() {
        // Example: two tabs both on the home page still go to browser.goBack; only one tab showing
        // BrowserHomeTab starts the exit sequence.
        if (!(browser.getCurrPage() instanceof BrowserHomeTab) || browser.getTabList().size() > 1) {
            browser.goBack();
        } else if (!exitPressed) {
            exitPressed = true;
            Toast.makeText(this, "press back again to exit", Toast.LENGTH_SHORT).show();
            // The flag is cleared 2000 ms later on the main looper, so the second press must come
            // within that window to reach the clean dialog.
            new Handler(Looper.getMainLooper()).postDelayed(new MainExitResetRunnable(this), 2000);
        } else {
            showCleanDialog();
        }
    }

    /** The six kinds of data that may be cleared on exit, as SettingCleanActivity stores them. */
    private void showCleanDialog() {
        SettingCleanActivity.CleanSetting cleanSetting = SettingCleanActivity.CleanSetting.get();
        Dialog dialog = DialogHelper.createCenterDialog(this, LayoutRes.dialogCleanData);
        // Boxes pair by index with SettingCleanActivity.IDS and with toArray's values, so both
        // must hold at least six entries in one order.
        CheckBox[] boxes = new CheckBox[6];
        boolean[] values = cleanSetting.toArray();
        for (int i = 0; i < 6; i++) {
            boxes[i] = dialog.findViewById(SettingCleanActivity.IDS[i]);
            boxes[i].setChecked(values[i]);
        }
        // The boxes are handed over in index order 0 to 5.
        dialog.findViewById(ViewIds.cleanExit).setOnClickListener(new CleanSettingClick(this, dialog, cleanSetting,
                boxes[0], boxes[1], boxes[2], boxes[3], boxes[4], boxes[5]));
        dialog.findViewById(ViewIds.cleanCancel).setOnClickListener(new MainDialogDismissClick(dialog));
        DialogHelper.showDialog(dialog);
    }

    public static void onCleanSettingClick(MainActivity activity, Dialog dialog, SettingCleanActivity.CleanSetting setting,
                                           CheckBox history, CheckBox cache, CheckBox cookie, CheckBox password,
                                           CheckBox quickAccess, CheckBox readLater, View view) {
        // The checked states are saved in this order before the dialog closes; clean then runs
        // with MainCleanDoneRunnable passed as its callback.
        setting.set(history.isChecked(), cache.isChecked(), cookie.isChecked(), password.isChecked(),
                quickAccess.isChecked(), readLater.isChecked());
        dialog.dismiss();
        setting.clean(activity, new MainCleanDoneRunnable(activity));
    }

    public static void closeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /** Content that a connected device sent (PushService posts each message on the EventBus). */
    @Subscribe
    public void onPushMessage(PushService.PushMessage message) {
        // EventBus's default mode calls subscribers on the posting thread, so the dialog is built
        // through runOnUiThread.
        runOnUiThread(new MainPushMessageRunnable(this, message));
    }

    public static void showReceivedDialog(MainActivity activity, Object value) {
        // The value is cast to PushMessage; its body becomes the receivedContent that every button
        // handler reads.
        activity.receivedContent = ((PushService.PushMessage) value).body;
        Dialog dialog = DialogHelper.createCenterDialog(activity, LayoutRes.dialogReceived);
        ((TextView) dialog.findViewById(ViewIds.receivedContent)).setText(activity.receivedContent);
        dialog.findViewById(ViewIds.receivedOpen).setOnClickListener(new MainReceivedOpenClick(activity));
        dialog.findViewById(ViewIds.receivedCopy).setOnClickListener(new MainReceivedCopyClick(activity));
        dialog.findViewById(ViewIds.receivedShare).setOnClickListener(new MainReceivedShareClick(activity));
        dialog.findViewById(ViewIds.receivedClose).setOnClickListener(new MainDialogDismissClick(dialog));
        // Each new message replaces the stored dialog and content.
        activity.receivedDialog = dialog;
        DialogHelper.showDialog(dialog);
    }

    public static void onReceivedOpenClick(MainActivity activity, View view) {
        activity.receivedDialog.dismiss();
        // The received text goes to MainNewTabConsumer, as a VIEW intent's data string does.
        new MainNewTabConsumer(activity).accept(activity.receivedContent);
    }

    public static void onReceivedCopyClick(MainActivity activity, View view) {
        activity.receivedDialog.dismiss();
        AndroidVersion.copyToClipboard(activity, activity.receivedContent);
        Toast.makeText(activity, "copy to clipboard", Toast.LENGTH_SHORT).show();
    }

    public static void onReceivedShareClick(MainActivity activity, View view) {
        activity.receivedDialog.dismiss();
        AndroidVersion.shareText(activity, "share", activity.receivedContent);
    }

    /** Opens a URL in a new tab. */
    public static void openInNewTab(MainActivity activity, String url) {
        activity.open(url, true, false);
    }

    /** Opens a URL in the current tab. */
    public static void openInCurrentTab(MainActivity activity, String url) {
        activity.open(url, false, false);
    }

    /** A scanned QR code: a web address opens in a new tab, other text is copied. */
    public static void onScanResult(MainActivity activity, String text) {
        if (text.startsWith("http://") || text.startsWith("https://")) {
            activity.open(text, true, false);
        } else {
            AndroidVersion.copyToClipboard(activity, text);
            Toast.makeText(activity, "copy to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    /** Handles the intent that started the app, once the browser is laid out. */
    public static void handleStartIntent(MainActivity activity) {
        activity.handleIntent(activity.getIntent());
    }

    /**
     * Clears the back-press flag, ending the two-second exit window.
     */
    public static void resetExitPressed(MainActivity activity) {
        activity.exitPressed = false;
    }

    /** Ends the app once the data is cleared. */
    public static void finishApp(MainActivity activity) {
        activity.finish();
    }

    /** Runs after the clean on its worker thread. */
    public static void onDataCleaned(MainActivity activity) {
        // finish is posted through runOnUiThread rather than called here.
        activity.runOnUiThread(new MainFinishRunnable(activity));
    }

    public static void applyFullscreen(MainActivity activity) {
        // The setting is read on every call, so a change takes effect on the next onResume.
        if (Setting.isFullscreen()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Connects the push socket for a signed-in user. */
    public static void connectPush(MainActivity activity) {
        // Without user info no connection is attempted.
        if (Setting.getUserInfo() != null) {
            PushService.getInstance().connect(activity);
        }
    }

    /** App lock: the device's screen lock is asked for each time the app opens; the app closes without it. */
    public static void checkAppLock(MainActivity activity) {
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(KEYGUARD_SERVICE);
        // Skipped when the lock setting is off or the device has no secure lock, as
        // createConfirmDeviceCredentialIntent returns null without one.
        if (Setting.isLockScreen() && keyguard.isKeyguardSecure()) {
            activity.startActivityForResult(keyguard.createConfirmDeviceCredentialIntent("Ralrelor Browser", null), LOCK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but RESULT_OK, including backing out of the credential screen, finishes the
        // activity.
        if (requestCode == LOCK_REQUEST && resultCode != RESULT_OK) finish();
    }
}
