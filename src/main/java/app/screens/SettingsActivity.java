/*
 * Builds the settings screen. onCreate binds every row view, fills the rows through refreshViews
 * from Setting, DownloadTasks and DownloadLocations, and only then attaches the switch listeners
 * that write changes back. Public methods that take a View are row click handlers; those needing a
 * choice open DialogHelper dialogs whose callbacks store the value and call refreshViews again.
 * onResume also refreshes, skipping the first call right after onCreate. The static on... methods
 * take the activity as their first argument and forward to its private handlers.
 */
package app.screens;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson2.JSONArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JShapeableImageView;
import com.ralrelor.activity.SettingCleanActivity;
import com.ralrelor.core.Setting;
import com.ralrelor.core.UserInfo;
import com.ralrelor.entity.Bookmark;
import com.ralrelor.entity.SearchEngine;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import app.browser.handlers.BlankProxyActivity;
import app.browser.handlers.BrowserUiActions;
import app.listener.BaseApplication;
import app.util.AndroidVersion;
import app.util.DialogHelper;
import app.util.DocumentIntents;
import app.util.FileHelper;
import download.ext.DownloadLocations;
import download.ext.DownloadTasks;
import resources.LayoutRes;
import resources.ResourceIdsB;
import resources.ResourceIdsC;
import resources.ResourceIdsD;
import resources.ResourceIdsF;

/** 设置界面 */
public final class SettingsActivity extends BlankProxyActivity {

    /** 首次进入时无需在onResume()中再次刷新 */
    private boolean skipNextResume = true;

    /**
     * Looks the chosen name up by index. "Customize" stores nothing yet: it opens an input
     * prefilled with the current custom agent and leaves UserAgentInputCallback to save both the
     * text and the key. Any other name is saved at once and the rows are refreshed; for example,
     * which 2 saves "iPhone".
     */
    private void applyUserAgent(String[] names, Integer which) {
        String key = names[which];
        if (key.equals("Customize")) {
            String current = Setting.getCustomUserAgent();
            DialogHelper.showInputDialog(getActivity(), "user agent", current, new UserAgentInputCallback(this, key));
            return;
        }
        Setting.setUserAgent(key);
        refreshViews();
    }

    public static void launch(Context context) {
        context.startActivity(ActivityLauncher.createIntent(context, SettingsActivity.class));
    }

    /**
     * These static forwarders take the activity as their first argument and call the matching
     * private handler, so code holding only a SettingsActivity reference can reach those private
     * methods.
     */
    public static void onImportBookmarks(SettingsActivity a) { a.importBookmarks(); }

    public static void onExportBookmarks(SettingsActivity a) { a.exportBookmarks(); }

    public static void onBookmarkFileCreated(SettingsActivity a, JSONArray array, Uri uri) { a.writeBookmarkFile(array, uri); }

    public static void onToolbarLayoutSelected(SettingsActivity a, String[] options, Integer which) { a.applyToolbarLayout(options, which); }

    public static void onLayoutModeSelected(SettingsActivity a, String[] items, Integer which) { a.confirmLayoutModeChange(items, which); }

    public static void onSelectedOptionConfirmed(SettingsActivity a, String[] items, Integer which, Boolean confirmed) { a.applySelectedOption(items, which, confirmed); }

    public static void onDownloadLocationPicked(SettingsActivity a, DocumentFile dir) { a.refreshAfterDownloadLocation(dir); }

    public static void onThreadClick(SettingsActivity a) { a.showThreadPicker(); }

    public static void onLiveTimeoutSelected(SettingsActivity a, Integer which) { a.refreshAfterSelection(which); }

    public static void onUserAgentSelected(SettingsActivity a, String[] names, Integer which) { a.applyUserAgent(names, which); }

    public static void onToggleDefaultBrowser(SettingsActivity a, View v) { a.toggleDefaultBrowser(v); }

    public static void onFontSizeChanged(SettingsActivity a, Integer result) { a.refreshAfterFontSize(result); }

    public void about(View v) {
        AboutActivity.start(getContext());
    }

    public void adBlockRules(View v) {
        RuleListActivity.start(getActivity());
    }

    public void cleanData(View v) {
        SettingCleanActivity.launch(getActivity());
    }

    /**
     * The picked directory is not used by refreshAfterDownloadLocation. refreshViews reads the
     * location back through DownloadLocations.getDownloadLocation.
     */
    public void downloadLocation(View v) {
        DownloadLocations.pickDownloadDirectory(getActivity(), true, this::refreshAfterDownloadLocation);
    }

    /**
     * Shows a popup menu anchored at the tapped view, with export and import entries each bound to
     * its private handler.
     */
    public void exportImport(View v) {
        var builder = DialogHelper.createPopupMenu(getActivity(), v);
        builder.addItem(getString(ResourceIdsF.export_bookmarks), this::exportBookmarks);
        builder.addItem(getString(ResourceIdsF.import_bookmarks), this::importBookmarks);
        builder.show();
    }

    /**
     * The dialog result is not used directly. refreshViews re-reads Setting.getZoom for the
     * percentage label.
     */
    public void fontSize(View v) {
        BrowserUiActions.showZoomDialog(getActivity(), this::refreshAfterFontSize);
    }

    public void language(View v) {
        LanguageActivity.launch(getActivity());
    }

    /**
     * The items array travels with the index into confirmLayoutModeChange, so which 1 means
     * "Tablet". Nothing is stored until the restart is confirmed.
     */
    public void layoutMode(View v) {
        String[] items = new String[]{"Phone", "Tablet"};
        DialogHelper.showChoiceList(getActivity(), null, items, which -> {
            confirmLayoutModeChange(items, which);
        });
    }

    /**
     * Prefills the dialog with the displayed value in seconds. A confirmed entry must parse as a
     * positive long: "30" stores 30000 ms and shows 30, while "0", "-5" or "abc" only show an
     * error toast and change nothing.
     */
    public void liveTimeout(View v) {
        DialogHelper.showInputDialog(getActivity(), "timeout seconds", liveTimeoutText.getText().toString(), new DialogHelper.InputCallback() {
            @Override
            public void onResult(boolean confirmed, String input) {
                if (confirmed) {
                    try {
                        long val = Long.parseLong(input);
                        if (val <= 0) {
                            Toast.makeText(getActivity(), "error value", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Converts seconds to milliseconds here. refreshViews divides by 1000
                        // again for display.
                        DownloadTasks.setLiveTimeoutMillis(val * 1000);
                        liveTimeoutText.setText("" + val);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "error value", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Resets the account row to the signed-out texts and the default avatar first, then overwrites
     * them when Setting.getUserInfo returns a user, so a sign-out shows the defaults on the next
     * refresh. Every other row is read fresh from Setting, DownloadTasks or DownloadLocations.
     */
    public void refreshViews() {
        UserInfo user = Setting.getUserInfo();
        nameText.setText("Sign in to Ralrelor");
        accountText.setText("Sync bookmark and transfer data with computer");
        avatarView.setImageResource(ResourceIdsC.default_avatar);
        if (user != null) {
            nameText.setText(user.name);
            accountText.setText(user.account);
            // Glide gets the application context, so the load is bound to the application rather
            // than this activity. The avatar cross-fades in over 200 ms.
            Glide.with(getContext().getApplicationContext()).load(user.photoUrl).transition(new DrawableTransitionOptions().crossFade(200)).into(avatarView);
        }
        searchEngineText.setText(SearchEngine.getCurrent().title);
        // Concatenating with "" turns the int into text, because setText with a bare int would be
        // taken as a string resource id.
        threadText.setText("" + DownloadTasks.getFeature().getConfig().threadCount);
        fontSizeText.setText(Setting.getZoom() + "%");
        // From the second call on, the listeners are attached, so any setChecked here that changes
        // a switch's state also runs that switch's listener.
        showImagesSwitch.setChecked(Setting.isShowImages());
        saveHistorySwitch.setChecked(Setting.isSaveHistory());
        fullscreenSwitch.setChecked(Setting.isFullscreen());
        desktopModeSwitch.setChecked(Setting.isDesktopMode());
        layoutModeText.setText(Setting.getLayoutMode(getContext()));
        toolbarLayoutText.setText(Setting.getToolbarLayout());
        autoRefreshSwitch.setChecked(DownloadTasks.getFeature().getConfig().liveAutoEnd);
        languageText.setText(Setting.getLanguageName(getContext()));
        popupBlockSwitch.setChecked(Setting.isPopupBlock());
        adBlockSwitch.setChecked(Setting.isAdBlockEnabled());
        restartSwitch.setChecked(Setting.isRestartEnabled());
        hardwareAccelSwitch.setChecked(Setting.isHardwareAccel());
        shortcutSwitch.setChecked(Setting.isShortcut());
        autoLoginSwitch.setChecked(Setting.isAutoLogin());
        userAgentText.setText(Setting.getUserAgent().title);
        // Stored in milliseconds but shown as whole seconds by integer division; for example,
        // 90500 ms displays 90.
        liveTimeoutText.setText(String.valueOf(DownloadTasks.getFeature().getConfig().liveTimeoutMillis / 1000L));
        notifySwitch.setChecked(Setting.isNotify());
        lockScreenSwitch.setChecked(Setting.isLockScreen());

        var dLocation = DownloadLocations.getDownloadLocation(getContext());
        downloadLocationText.setText(DownloadLocations.getDirName(dLocation));

        // 是否为默认浏览器
        String defaultBrowser = DefaultBrowserActivity.getDefaultBrowserPackage(getContext());
        // Checked only when the single resolved browser is this app's package. No default, or a
        // different default, leaves it off.
        if (StringUtils.isEmpty(defaultBrowser) || !getContext().getPackageName().equals(defaultBrowser)) {
            defaultBrowserSwitch.setChecked(false);
        } else {
            defaultBrowserSwitch.setChecked(true);
        }
    }

    private void refreshAfterDownloadLocation(DocumentFile dir) {
        refreshViews();
    }

    /**
     * Writes the snapshot taken before the create-document dialog opened, so bookmark changes made
     * while it was open are not in the file. An IOException only shows a toast with its message.
     */
    private void writeBookmarkFile(JSONArray array, Uri uri) {
        try {
            var json = array.toJSONString();
            FileHelper.writeText(getContext(), json, uri);
            Toast.makeText(getContext(), "export finish", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "save error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The snapshot is captured by the lambda and written once the system returns a destination uri
     * for the new text/plain file.
     */
    private void exportBookmarks() {
        JSONArray array = Bookmark.getSnapshot();
        DocumentIntents.createDocument(getActivity(), "text/plain", "ralrelor-browser.txt", uri -> {
            writeBookmarkFile(array, uri);
        });

    }

    /**
     * The picked document goes to ImportCallback, which checks its size and restores the
     * bookmarks.
     */
    private void importBookmarks() {
        DocumentIntents.openDocuments(getActivity(), null, new ImportCallback(this));
    }

    private void refreshAfterFontSize(Integer result) {
        refreshViews();
    }

    /**
     * The view fields below are assigned in onCreate from the layout and read by refreshViews.
     * They are null until onCreate has bound them.
     */
    private SwitchCompat hardwareAccelSwitch;

    private TextView layoutModeText;

    private SwitchCompat lockScreenSwitch;

    private TextView languageText;

    private TextView liveTimeoutText;

    private TextView nameText;
    private JShapeableImageView avatarView;

    private SwitchCompat autoLoginSwitch;
    private SwitchCompat autoRefreshSwitch;

    private SwitchCompat restartSwitch;

    private TextView downloadLocationText;

    /**
     * On confirmation, saves items[which] (for example "Tablet" for which 1), refreshes and
     * restarts the app. A declined dialog stores nothing.
     */
    private void applySelectedOption(String[] items, Integer which, Boolean confirmed) {
        if (confirmed) {
            String value = items[which];
            Setting.setLayoutMode(value);
            refreshViews();
            AndroidVersion.restartApp(getActivity());
        }
    }

    private void confirmLayoutModeChange(String[] items, Integer which) {
        DialogHelper.showConfirm(getActivity(), "Change layout mode need restart app, are you sure to change?", confirmed -> {
            applySelectedOption(items, which, confirmed);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_setting);

        getActivity().getWindow().setStatusBarColor(getActivity().getColor(ResourceIdsB.status_bar));

        // 设置界面
        searchEngineText = getView(ResourceIdsD.search_engine, TextView.class);
        threadText = getView(ResourceIdsD.thread, TextView.class);
        fontSizeText = getView(ResourceIdsD.font_size, TextView.class);
        showImagesSwitch = getView(ResourceIdsD.show_images, SwitchCompat.class);
        saveHistorySwitch = getView(ResourceIdsD.save_history, SwitchCompat.class);
        fullscreenSwitch = getView(ResourceIdsD.fullscreen, SwitchCompat.class);
        darkModeSwitch = getView(ResourceIdsD.dark_mode, SwitchCompat.class);
        defaultBrowserSwitch = getView(ResourceIdsD.default_browser, SwitchCompat.class);
        desktopModeSwitch = getView(ResourceIdsD.desktop_mode, SwitchCompat.class);
        downloadLocationText = getView(ResourceIdsD.download_location, TextView.class);
        layoutModeText = getView(ResourceIdsD.layout_mode, TextView.class);
        toolbarLayoutText = getView(ResourceIdsD.toolbar_layout, TextView.class);
        autoRefreshSwitch = getView(ResourceIdsD.auto_refresh, SwitchCompat.class);
        languageText = getView(ResourceIdsD.language, TextView.class);
        userAgentText = getView(ResourceIdsD.user_agent, TextView.class);
        popupBlockSwitch = getView(ResourceIdsD.popup_block, SwitchCompat.class);
        adBlockSwitch = getView(ResourceIdsD.ad_block, SwitchCompat.class);
        restartSwitch = getView(ResourceIdsD.restart, SwitchCompat.class);
        hardwareAccelSwitch = getView(ResourceIdsD.hardware_accel, SwitchCompat.class);
        shortcutSwitch = getView(ResourceIdsD.shortcut, SwitchCompat.class);
        autoLoginSwitch = getView(ResourceIdsD.auto_login, SwitchCompat.class);
        liveTimeoutText = getView(ResourceIdsD.live_timeout, TextView.class);
        notifySwitch = getView(ResourceIdsD.notification, SwitchCompat.class);
        lockScreenSwitch = getView(ResourceIdsD.lock_screen, SwitchCompat.class);

        nameText = getView(ResourceIdsD.user_name, TextView.class);
        accountText = getView(ResourceIdsD.user_account, TextView.class);
        avatarView = getView(ResourceIdsD.user_avatar, JShapeableImageView.class);

        // Runs before any listener is attached, so the initial setChecked calls do not write
        // settings back or open the restart dialog.
        refreshViews();

        showImagesSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            Setting.setShowImages(isChecked);
        });
        saveHistorySwitch.setOnCheckedChangeListener((v, isChecked) -> {
            Setting.setSaveHistory(isChecked);
        });
        fullscreenSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            Setting.setFullscreen(isChecked);
        });
        // The default-browser switch uses a click listener rather than a checked-change listener,
        // so the setChecked calls in refreshViews never launch anything. By the time
        // toggleDefaultBrowser reads the switch, the click has already toggled it.
        defaultBrowserSwitch.setOnClickListener(this::toggleDefaultBrowser);
        desktopModeSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            Setting.setDesktopMode(isChecked);
        });

        // Auto-end is stored through DownloadTasks rather than Setting, which is also where
        // refreshViews reads it.
        autoRefreshSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            DownloadTasks.setLiveAutoEnd(isChecked);
        });

        popupBlockSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            Setting.setPopupBlock(isChecked);
        });

        adBlockSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            Setting.setAdBlockEnabled(isChecked);
        });

        // RestartSwitchListener saves the flag and then offers a restart through a confirm dialog.
        restartSwitch.setOnCheckedChangeListener(new RestartSwitchListener(this));

        hardwareAccelSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            Setting.setHardwareAccel(isChecked);
        });

        shortcutSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            Setting.setShortcut(isChecked);
        });
        autoLoginSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            Setting.setAutoLogin(isChecked);
        });

        notifySwitch.setOnCheckedChangeListener((v, isChecked) -> {
            Setting.setNotify(isChecked);
        });

        // Turning the lock on is refused when the device has no secure keyguard: the switch is
        // forced back off and a toast explains why. That setChecked(false) re-enters this listener
        // with isChecked false, which passes the check and stores false.
        lockScreenSwitch.setOnCheckedChangeListener((CompoundButton v, boolean isChecked) -> {
            // 设备未设置锁屏密码
            if (isChecked && !((KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure()) {
                lockScreenSwitch.setChecked(false);
                Toast.makeText(getActivity(), "Secure lock screen hasn't set up. Go to Settings -> Security -> Screenlock to set up a lock screen", Toast.LENGTH_LONG).show();
                return;
            }
            Setting.setLockScreen(isChecked);
        });
    }

    private SwitchCompat darkModeSwitch;
    private SwitchCompat defaultBrowserSwitch;
    private SwitchCompat desktopModeSwitch;
    private SwitchCompat popupBlockSwitch;
    private SwitchCompat adBlockSwitch;

    private TextView userAgentText;

    /** 脚本 */
    public void script(View v) {
        ScriptListActivity.launch(getActivity());
    }

    /**
     * The first onResume follows onCreate, which has already run refreshViews, so the flag skips
     * that one. Later resumes refresh every row, for example after returning from LanguageActivity
     * or SignInActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        refreshViews();
    }

    public void passwordManager(View v) {
        PasswordManagerActivity.launch(getContext());
    }

    public void searchEngine(View v) {
        SearchEngineListActivity.launch(getActivity());
    }

    private TextView accountText;

    private TextView searchEngineText;
    private TextView threadText;

    private TextView fontSizeText;

    private SwitchCompat fullscreenSwitch;

    private SwitchCompat shortcutSwitch;
    private SwitchCompat showImagesSwitch;
    private SwitchCompat saveHistorySwitch;

    private SwitchCompat notifySwitch;

    private void refreshAfterSelection(Integer which) {
        refreshViews();
    }

    /**
     * The index returned by the picker is ignored. refreshViews re-reads threadCount from the
     * DownloadTasks config.
     */
    private void showThreadPicker() {
        DownloadTasks.getFeature().showThreadPicker(getActivity(), which -> {
            refreshAfterSelection(which);
        });
    }

    public void showAppLockTip(View v) {
        DialogHelper.showMessage(getActivity(), getString(ResourceIdsF.app_lock_tip));
    }

    public void showLiveTimeoutTip(View v) {
        DialogHelper.showMessage(getActivity(), getString(ResourceIdsF.live_timeout_tip));
    }

    public void showThreadTip(View v) {
        DialogHelper.showMessage(getActivity(), getString(ResourceIdsF.thread_tip));
    }

    /**
     * Picks the screen from the current sign-in state: no stored user opens SignInActivity,
     * otherwise SignOutActivity opens.
     */
    public void signin(View v) {
        UserInfo user = Setting.getUserInfo();
        if (user == null) {
            SignInActivity.launch(getActivity());
        } else {
            SignOutActivity.launch(getActivity());
        }
    }

    public void siteSetting(View v) {
        SiteSettingListActivity.launch(getContext());
    }

    /**
     * The thread picker is opened here only inside the application's runIfPro callback.
     */
    public void thread(View v) {
        var instance = BaseApplication.getInstance(getContext());
        instance.runIfPro(() -> {
            showThreadPicker();
        });
    }

    /**
     * Reads the switch after the click has toggled it. Turning it on opens DefaultBrowserActivity;
     * turning it off opens this app's own settings page. In both cases the next onResume refresh
     * sets the switch to the real default state.
     */
    private void toggleDefaultBrowser(View v) {
        if (defaultBrowserSwitch.isChecked()) {
            DefaultBrowserActivity.launch(getContext());
        } else {
            AndroidVersion.openAppSettings(getContext(), getContext().getPackageName());
        }
    }

    /**
     * Stores the chosen name, for example "Top" for which 1, and warns that only new tabs or a
     * restart pick it up.
     */
    private void applyToolbarLayout(String[] options, Integer which) {
        String selected = options[which];
        Setting.setToolbarLayout(selected);
        refreshViews();
        Toast.makeText(getContext(), "only effect on new tabs or restart app", Toast.LENGTH_LONG).show();
    }

    private TextView toolbarLayoutText;

    public void toolbarLayout(View v) {
        String[] items = new String[]{"Bottom", "Top"};
        DialogHelper.showChoiceList(getActivity(), null, items, which -> {
            applyToolbarLayout(items, which);
        });
    }

    /**
     * The order of this array decides which index maps to which stored key. "Customize" sits last,
     * at index 5, and is the one entry applyUserAgent treats specially.
     */
    public void userAgent(View v) {
        String[] items = new String[]{"Default", "Android", "iPhone", "iPad", "Chrome PC", "Customize"};
        DialogHelper.showChoiceList(getActivity(), null, items, which -> {
            applyUserAgent(items, which);
        });
    }
}
