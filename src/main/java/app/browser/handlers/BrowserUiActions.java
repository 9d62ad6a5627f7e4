/*
 * Builds the browser's popup dialogs and tabbed menu and connects each button to an action on the
 * browser. The public on* methods forward unchanged to private handlers. Most handlers reached
 * from a menu or dialog button first dismiss that dialog, then load a URL, start an activity or
 * flip a Setting. showPageMenu, showOpenAppDialog, showPasswordDialog and showZoomDialog each
 * build one dialog and register its listeners. showMenuFragment opens a dialog fragment whose
 * pager holds three MenuFragment pages, each given the TabContainer and the enclosing dialog. The
 * export tasks and the password and user-agent callbacks in this package reach that container
 * through MenuFragment.getBrowserView.
 */
package app.browser.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.screens.DownloadTaskActivity;
import app.screens.HistoryActivity;
import app.screens.OfflinePageListActivity;
import screens.BookmarkListActivity;
import app.screens.QrCodeActivity;
import app.screens.ReadLaterActivity;
import app.screens.RequestListActivity;
import app.screens.RuleListActivity;
import app.screens.SendContentActivity;
import app.screens.SettingsActivity;
import app.screens.SiteSettingActivity;
import app.screens.SocialActivity;
import ui.LayoutView;
import app.util.AndroidVersion;
import app.util.AsyncDialogTask;
import app.util.DialogHelper;
import app.util.DocumentIntents;
import app.util.FileHelper;
import app.util.UriUtils;

import com.google.android.material.tabs.TabLayout;
import com.valretro.juicer.view.JViewPager;
import com.ralrelor.browser.Browser;
import com.ralrelor.browser.TabContainer;
import com.ralrelor.browser.WebTabView;
import com.ralrelor.core.Setting;
import com.ralrelor.entity.SiteSetting;

import java.io.File;
import java.util.Locale;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import resources.ColorRes;
import resources.DrawableRes;
import resources.LayoutRes;
import resources.ViewIds;

import app.activity.ActivityCaller;

/**
 * Keeps no state of its own: every dialog, browser, seek bar and caller a handler needs is passed
 * in, or captured by the listener lambdas that the show* methods register.
 */
public final class BrowserUiActions {

    /**
     * Each on* method passes its arguments straight to the private handler of the same name, for
     * code that wires listeners outside this class. The trailing View argument on the handlers is
     * the clicked view and is there only to match the listener lambda; no handler reads it.
     */
    public static void onOpenUrl(Browser browser, String url) {
        openUrl(browser, url);
    }

    public static void onOpenUrlFromMenu(Browser browser, String url) {
        openUrlFromMenu(browser, url);
    }

    public static void onOpenUrlFromDialog(Browser browser, String url) {
        openUrlFromDialog(browser, url);
    }

    public static void onOpenHistory(Dialog dialog, ActivityCaller caller, Browser browser, View view) {
        openHistory(dialog, caller, browser, view);
    }

    public static void onOpenReadLater(Dialog dialog, ActivityCaller caller, Browser browser, View view) {
        openReadLater(dialog, caller, browser, view);
    }

    public static void onOpenOfflinePages(Dialog dialog, ActivityCaller caller, Browser browser, View view) {
        openOfflinePages(dialog, caller, browser, view);
    }

    public static void onOpenManual(Dialog dialog, Browser browser, ActivityCaller caller, View view) {
        openManual(dialog, browser, caller, view);
    }

    public static void onOpenDownloads(Dialog dialog, ActivityCaller caller, View view) {
        openDownloads(dialog, caller, view);
    }

    public static void onRateApp(Dialog dialog, ActivityCaller caller, View view) {
        rateApp(dialog, caller, view);
    }

    public static void onOpenSocial(Dialog dialog, ActivityCaller caller, View view) {
        openSocial(dialog, caller, view);
    }

    public static void onOpenSettings(Dialog dialog, ActivityCaller caller, View view) {
        openSettings(dialog, caller, view);
    }

    public static void onOpenExternalLink(Dialog dialog, Uri uri, ActivityCaller caller, View view) {
        openExternalLink(dialog, uri, caller, view);
    }

    public static void onDismissDialog(Dialog dialog, View view) {
        dismissDialog(dialog, view);
    }

    public static void onBlockOpenApp(Dialog dialog, String host, View view) {
        blockOpenApp(dialog, host, view);
    }

    public static void onResetZoom(SeekBar seekBar, View view) {
        resetZoom(seekBar, view);
    }

    public static void onConfirmZoom(SeekBar seekBar, Dialog dialog, Consumer<Integer> callback, View view) {
        confirmZoom(seekBar, dialog, callback, view);
    }

    public static void onSavePassword(EditText userInput, EditText passwordInput, Dialog dialog, InputCallback callback, View view) {
        savePassword(userInput, passwordInput, dialog, callback, view);
    }

    /**
     * openUrl, openUrlFromMenu and openUrlFromDialog each only call browser.loadUrl with the given
     * URL. Each serves as the result callback for a different list activity: history, read-later
     * and offline pages.
     */
    private static void openUrl(Browser browser, String url) {
        browser.loadUrl(url);
    }

    private static void openHistory(Dialog dialog, ActivityCaller caller, Browser browser, View view) {
        DialogHelper.dismissSafely(dialog);
        // The dialog is dismissed before HistoryActivity starts. The URL the user picks there
        // comes back through the lambda and loads into the same Browser.
        HistoryActivity.startActivity(caller, url -> openUrl(browser, url));
    }

    private static void openSettings(Dialog dialog, ActivityCaller caller, View view) {
        DialogHelper.dismissSafely(dialog);
        SettingsActivity.launch(caller);
    }

    private static void openUrlFromMenu(Browser browser, String url) {
        browser.loadUrl(url);
    }

    private static void openReadLater(Dialog dialog, ActivityCaller caller, Browser browser, View view) {
        DialogHelper.dismissSafely(dialog);
        ReadLaterActivity.startActivity(caller, url -> openUrlFromMenu(browser, url));
    }

    private static void openUrlFromDialog(Browser browser, String url) {
        browser.loadUrl(url);
    }

    private static void openOfflinePages(Dialog dialog, ActivityCaller caller, Browser browser, View view) {
        DialogHelper.dismissSafely(dialog);
        OfflinePageListActivity.startActivity(caller, url -> openUrlFromDialog(browser, url));
    }

    private static void openDownloads(Dialog dialog, ActivityCaller caller, View view) {
        DialogHelper.dismissSafely(dialog);
        DownloadTaskActivity.launch(caller);
    }

    private static void rateApp(Dialog dialog, ActivityCaller caller, View view) {
        DialogHelper.dismissSafely(dialog);
        // Opens the store page of this app itself, located by the caller's own package name.
        AndroidVersion.openAppInStore(caller, caller.getPackageName());
    }

    private static void openSocial(Dialog dialog, ActivityCaller caller, View view) {
        DialogHelper.dismissSafely(dialog);
        SocialActivity.start(caller);
    }

    private static void openManual(Dialog dialog, Browser browser, ActivityCaller caller, View view) {
        DialogHelper.dismissSafely(dialog);
        // Loads the manual into the current browser, using the address ScriptConfig gives for this
        // caller, instead of starting a separate activity.
        browser.loadUrl(ScriptConfig.getManualUrl(caller));
    }

    /**
     * Asks whether host may hand uri to an outside app, with three outcomes. Allow opens the link,
     * cancel only dismisses, and block dismisses and stores a block-open-app flag for the host in
     * SiteSetting. The dialog is shown only after all three listeners are set.
     */
    public static void showOpenAppDialog(ActivityCaller caller, String host, Uri uri) {
        Dialog dialog = DialogHelper.createCenterDialog(caller, LayoutRes.dialog_open_app);
        // The layout placed by createCenterDialog is searched through the window's decor view, so
        // the views must exist in that layout by the time findViewById runs.
        View root = dialog.getWindow().getDecorView().getRootView();
        ((TextView) root.findViewById(ViewIds.open_app_message)).setText("Allow " + host + " to open external App?");
        root.findViewById(ViewIds.open_app_allow).setOnClickListener(v -> openExternalLink(dialog, uri, caller, v));
        root.findViewById(ViewIds.open_app_cancel).setOnClickListener(v -> dismissDialog(dialog, v));
        root.findViewById(ViewIds.open_app_block).setOnClickListener(v -> blockOpenApp(dialog, host, v));
        DialogHelper.showDialog(dialog);
    }

    private static void openExternalLink(Dialog dialog, Uri uri, ActivityCaller caller, View view) {
        DialogHelper.dismissSafely(dialog);
        try {
            // Play links carry the target app id inside their "link" parameter
            if (uri.toString().startsWith("intent://play.app.goo.gl/")) {
                String targetUrl = uri.getQueryParameter("link");
                if (StringUtils.isNotEmpty(targetUrl)) {
                    String appId = UriUtils.parseUri(targetUrl).getQueryParameter("id");
                    if (StringUtils.isNotEmpty(appId)) {
                        AndroidVersion.openAppInStore(caller, appId);
                        return;
                    }
                }
            }
            AndroidVersion.openUrl(caller, uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dismissDialog(Dialog dialog, View view) {
        DialogHelper.dismissSafely(dialog);
    }

    /**
     * Closing drops any unconfirmed slider movement: Setting is not written and the zoom callback
     * is not called.
     */
    private static void closeZoomDialog(Dialog dialog, View view) {
        DialogHelper.dismissSafely(dialog);
    }

    private static void blockOpenApp(Dialog dialog, String host, View view) {
        DialogHelper.dismissSafely(dialog);
        // The block is recorded for the host, not for the particular URI that asked.
        SiteSetting.setBlockOpenApp(host, true);
    }

    private static void resetZoom(SeekBar seekBar, View view) {
        // 100 is the slider value for 100%, unscaled. Setting the progress runs the listener from
        // showZoomDialog, which updates the label and preview. Nothing is saved until confirm.
        seekBar.setProgress(100);
    }

    /**
     * Stores the slider value as the zoom setting before dismissing, then passes the same value to
     * the callback. A callback that reads Setting.getZoom therefore already sees the new value.
     */
    private static void confirmZoom(SeekBar seekBar, Dialog dialog, Consumer<Integer> callback, View view) {
        Setting.setZoom(seekBar.getProgress());
        DialogHelper.dismissSafely(dialog);
        callback.accept(seekBar.getProgress());
    }

    /**
     * Save is the only button wired here. The dialog closes through it only when savePassword
     * accepts both fields.
     */
    public static void showPasswordDialog(Activity activity, InputCallback callback) {
        Dialog dialog = DialogHelper.createBottomSheet(activity, LayoutRes.dialog_password);
        View root = dialog.getWindow().getDecorView().getRootView();
        EditText usernameInput = root.findViewById(ViewIds.user);
        EditText passwordInput = root.findViewById(ViewIds.password);
        root.findViewById(ViewIds.save).setOnClickListener(v -> savePassword(usernameInput, passwordInput, dialog, callback, v));
        DialogHelper.showDialog(dialog);
    }

    private static void savePassword(EditText userInput, EditText passwordInput, Dialog dialog, InputCallback callback, View view) {
        String username = userInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Both fields must be non-empty; otherwise the tap does nothing, the dialog stays open and
        // no message appears. Input that is only spaces counts as non-empty here.
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            DialogHelper.dismissSafely(dialog);
            callback.onSubmit(username, password);
        }
    }

    /**
     * The slider value is a percentage of normal page size, and it is previewed on a sample view
     * before being stored.
     */
    public static void showZoomDialog(Activity activity, Consumer<Integer> callback) {
        Dialog dialog = DialogHelper.createBottomSheet(activity, LayoutRes.dialog_zoom);
        View root = dialog.getWindow().getDecorView().getRootView();
        SeekBar seekBar = root.findViewById(ViewIds.zoom);
        TextView percentText = root.findViewById(ViewIds.zoom_percent);
        TextView zoomTarget = root.findViewById(ViewIds.zoom_bg);
        // Each change rewrites the percent label and scales the preview by progress / 100. For
        // progress 150 the label reads 150% and the preview is drawn at 1.5 times its size on both
        // axes.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentText.setText(progress + "%");
                float scale = progress / 100.0f;
                zoomTarget.setScaleX(scale);
                zoomTarget.setScaleY(scale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.findViewById(ViewIds.close).setOnClickListener(v -> closeZoomDialog(dialog, v));
        root.findViewById(ViewIds.reset).setOnClickListener(v -> resetZoom(seekBar, v));
        root.findViewById(ViewIds.confirm).setOnClickListener(v -> confirmZoom(seekBar, dialog, callback, v));
        // The listener is attached before the stored zoom is applied, so this initial setProgress
        // also updates the label and preview scale.
        seekBar.setProgress(Setting.getZoom());
        DialogHelper.showDialog(dialog);
    }

    /**
     * The Browser's context is cast to ActivityCaller and must be one. Here the dialog is shown
     * before its buttons are wired. Every button in this menu dismisses the dialog before acting.
     */
    public static void showPageMenu(Browser browser) {
        ActivityCaller caller = (ActivityCaller) browser.getContext();
        Dialog dialog = DialogHelper.createBottomSheet(caller, LayoutRes.dialog_page_menu);
        DialogHelper.showDialog(dialog);
        View root = dialog.getWindow().getDecorView();
        root.findViewById(ViewIds.history).setOnClickListener(v -> openHistory(dialog, caller, browser, v));
        root.findViewById(ViewIds.read_later).setOnClickListener(v -> openReadLater(dialog, caller, browser, v));
        root.findViewById(ViewIds.offline).setOnClickListener(v -> openOfflinePages(dialog, caller, browser, v));
        root.findViewById(ViewIds.downloads).setOnClickListener(v -> openDownloads(dialog, caller, v));
        root.findViewById(ViewIds.rate).setOnClickListener(v -> rateApp(dialog, caller, v));
        root.findViewById(ViewIds.social).setOnClickListener(v -> openSocial(dialog, caller, v));
        root.findViewById(ViewIds.manual).setOnClickListener(v -> openManual(dialog, browser, caller, v));
        root.findViewById(ViewIds.settings).setOnClickListener(v -> openSettings(dialog, caller, v));
    }

    /**
     * Builds the bottom sheet shown by showMenuFragment. The pager is given the fragment's child
     * fragment manager, so the MenuFragment pages belong to that dialog fragment. An offscreen
     * limit of 3 with three pages keeps every page alive while swiping. The adapter is notified
     * once, after all three pages are added and before the tab strip is bound to the pager.
     */
    private static Dialog createMenuDialog(ActivityCaller caller, TabContainer container, DialogFragment fragment) {
        Dialog dialog = DialogHelper.createBottomSheet(caller, LayoutRes.dialog_menu);
        View root = dialog.getWindow().getDecorView();
        JViewPager pager = root.findViewById(ViewIds.menu_pager);
        pager.setFragmentManager(fragment.getChildFragmentManager());
        pager.setOffscreenPageLimit(3);
        // One page per menu layout
        for (int i = 0; i < 3; i++) {
            // Each page gets an empty title and shares the same container and dialog.
            // TabPageFactory chooses the layout from the page position.
            pager.addPage(new TabPageFactory("", container, dialog), false);
        }
        pager.getAdapter().notifyDataSetChanged();
        ((TabLayout) root.findViewById(ViewIds.menu_tabs)).setupWithViewPager(pager);
        return dialog;
    }

    /**
     * The container's context must be an ActivityCaller. The menu is shown as a dialog fragment
     * tagged "menu". The lambda builds its dialog through createMenuDialog and passes the fragment
     * so that its child fragment manager can host the pages.
     */
    public static void showMenuFragment(TabContainer browserView) {
        ActivityCaller caller = (ActivityCaller) browserView.getContext();
        DialogHelper.createFragment(fragment -> createMenuDialog(caller, browserView, fragment))
                .show(caller.getSupportFragmentManager(), "menu");
    }

    /**
     * Receives the username and password only after savePassword has checked that both are
     * non-empty.
     */
    public interface InputCallback {
        void onSubmit(String username, String password);
    }

    /**
     * One page of the menu pager, built from one of the menu layouts. Only the layout id goes into
     * the arguments bundle. browserView and menuDialog are plain fields set by newInstance, and
     * nearly every action dismisses menuDialog before using browserView.
     */
    public static class MenuFragment extends Fragment {
        private TabContainer browserView;
        private Dialog menuDialog;
        private LayoutView menuLayout;

        public static Fragment newInstance(int layoutId, TabContainer browserView, Dialog dialog) {
            MenuFragment fragment = new MenuFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("layout", layoutId);
            fragment.setArguments(bundle);
            fragment.browserView = browserView;
            fragment.menuDialog = dialog;
            return fragment;
        }

        /**
         * Lets the export tasks and the password and user-agent callbacks reach the container;
         * they hold this fragment rather than the container itself.
         */
        static TabContainer getBrowserView(MenuFragment fragment) {
            return fragment.browserView;
        }

        /**
         * These static on* methods call the matching private instance method on the given
         * fragment, passing the remaining arguments unchanged.
         */
        public static void onToggleOption(MenuFragment fragment, View view) {
            fragment.toggleOption(view);
        }

        public static void onTranslate(MenuFragment fragment, View view) {
            fragment.translatePage(view);
        }

        public static void onReloadPage(MenuFragment fragment, View view) {
            fragment.reloadPage(view);
        }

        public static void onGoForward(MenuFragment fragment, View view) {
            fragment.goForwardPage(view);
        }

        public static void onZoomEvent(MenuFragment fragment, Integer progress) {
            fragment.onZoomChange(progress);
        }

        public static void onChooseUserAgent(MenuFragment fragment, String[] items, ActivityCaller caller, Integer which) {
            fragment.chooseUserAgent(items, caller, which);
        }

        public static void onLoadUrl(MenuFragment fragment, String url) {
            fragment.loadUrl(url);
        }

        public static void onLoadAddress(MenuFragment fragment, String url) {
            fragment.loadAddress(url);
        }

        public static void onStartJpgExport(MenuFragment fragment, ActivityCaller caller, Uri uri) {
            fragment.startJpgExport(caller, uri);
        }

        public static void onStartPdfExport(MenuFragment fragment, ActivityCaller caller, Uri uri) {
            fragment.startPdfExport(caller, uri);
        }

        public static void onSavePassword(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.showPasswordSave(caller, view);
        }

        public static void onShowQrCode(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.showQrCode(caller, view);
        }

        public static void onOpenRequests(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.openRequests(caller, view);
        }

        public static void onCopyUrl(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.copyUrl(caller, view);
        }

        public static void onCopyDomain(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.copyUrl(caller, view);
        }

        public static void onOpenHistory(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.openHistory(caller, view);
        }

        public static void onOpenBookmarks(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.openBookmarks(caller, view);
        }

        public static void onOpenSiteSettings(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.openSiteSettings(caller, view);
        }

        public static void onOpenDownloads(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.openDownloads(caller, view);
        }

        public static void onOpenAppSettings(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.openAppSettings(caller, view);
        }

        public static void onSendUrl(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.sendUrl(caller, view);
        }

        public static void onShareSite(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.shareSite(caller, view);
        }

        public static void onToggleAdBlock(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.toggleAdBlock(caller, view);
        }

        public static void onShowZoomMenu(MenuFragment fragment, ActivityCaller caller, View view) {
            fragment.showZoomMenu(caller, view);
        }

        public static boolean onOpenRules(ActivityCaller caller, View view) {
            return openRules(caller, view);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflates the layout whose id was stored by newInstance, then wires only the items
            // that layout contains. Each block first checks that its view exists, since a page's
            // layout may lack any given item.
            this.menuLayout = new LayoutView(inflater.getContext(), getArguments().getInt("layout"));
            // The host activity is cast to ActivityCaller and is used for colours, toasts and
            // starting activities.
            ActivityCaller caller = (ActivityCaller) getActivity();
            View root = this.menuLayout.getView();
            {
                // A layout with the option icon must also contain option_text and option_c, which
                // are used without null checks. The highlighted icon and text are set only here,
                // from the setting's current value. The tap handler dismisses the menu instead of
                // updating these views.
                if (root.findViewById(ViewIds.option) != null) {
                    if (Setting.isOptionEnabled()) {
                        ((ImageView) root.findViewById(ViewIds.option)).setImageResource(DrawableRes.option_on);
                        ((TextView) root.findViewById(ViewIds.option_text)).setTextColor(caller.getColor(ColorRes.highlight));
                    }
                    root.findViewById(ViewIds.option_c).setOnClickListener(v -> toggleOption(v));
                }

                if (root.findViewById(ViewIds.clear_cache) != null) {
                    root.findViewById(ViewIds.clear_cache).setOnClickListener(v -> openBookmarks(caller, v));
                }
                if (root.findViewById(ViewIds.history) != null) {
                    root.findViewById(ViewIds.history).setOnClickListener(v -> openHistory(caller, v));
                }
                if (root.findViewById(ViewIds.share) != null) {
                    root.findViewById(ViewIds.share).setOnClickListener(v -> shareSite(caller, v));
                }
                // As with the option item, the ad icon implies ad_text and ad_c are present. A tap
                // toggles the ad blocker, and a long press opens the rule list.
                if (root.findViewById(ViewIds.ad) != null) {
                    if (Setting.isAdBlockEnabled()) {
                        ((ImageView) root.findViewById(ViewIds.ad)).setImageResource(DrawableRes.ad_on);
                        ((TextView) root.findViewById(ViewIds.ad_text)).setTextColor(caller.getColor(ColorRes.highlight));
                    }
                    root.findViewById(ViewIds.ad_c).setOnClickListener(v -> toggleAdBlock(caller, v));
                    root.findViewById(ViewIds.ad_c).setOnLongClickListener(v -> openRules(caller, v));
                }
                if (root.findViewById(ViewIds.downloads) != null) {
                    root.findViewById(ViewIds.downloads).setOnClickListener(v -> openDownloads(caller, v));
                }
                if (root.findViewById(ViewIds.send) != null) {
                    root.findViewById(ViewIds.send).setOnClickListener(v -> sendUrl(caller, v));
                }
                if (root.findViewById(ViewIds.settings) != null) {
                    root.findViewById(ViewIds.settings).setOnClickListener(v -> openAppSettings(caller, v));
                }
                if (root.findViewById(ViewIds.password) != null) {
                    root.findViewById(ViewIds.password).setOnClickListener(v -> showPasswordSave(caller, v));
                }
                if (root.findViewById(ViewIds.zoom_item) != null) {
                    root.findViewById(ViewIds.zoom_item).setOnClickListener(v -> showZoomMenu(caller, v));
                }
                if (root.findViewById(ViewIds.translate) != null) {
                    root.findViewById(ViewIds.translate).setOnClickListener(v -> translatePage(v));
                }
                if (root.findViewById(ViewIds.requests) != null) {
                    root.findViewById(ViewIds.requests).setOnClickListener(v -> openRequests(caller, v));
                }
                if (root.findViewById(ViewIds.find) != null) {
                    root.findViewById(ViewIds.find).setOnClickListener(v -> findInPage(v));
                }
                if (root.findViewById(ViewIds.qr_code) != null) {
                    root.findViewById(ViewIds.qr_code).setOnClickListener(v -> showQrCode(caller, v));
                }
                if (root.findViewById(ViewIds.site_settings) != null) {
                    root.findViewById(ViewIds.site_settings).setOnClickListener(v -> openSiteSettings(caller, v));
                }
                if (root.findViewById(ViewIds.copy) != null) {
                    root.findViewById(ViewIds.copy).setOnClickListener(v -> copyUrl(caller, v));
                }
                if (root.findViewById(ViewIds.user_agent) != null) {
                    root.findViewById(ViewIds.user_agent).setOnClickListener(v -> showUserAgentMenu(caller, v));
                }
                // Here the check is on the container image_c, while the image icon and image_text
                // inside it are used without their own null checks.
                if (root.findViewById(ViewIds.image_c) != null) {
                    if (Setting.isShowImages()) {
                        ((ImageView) root.findViewById(ViewIds.image)).setImageResource(DrawableRes.image_on);
                        ((TextView) root.findViewById(ViewIds.image_text)).setTextColor(caller.getColor(ColorRes.highlight));
                    }
                    root.findViewById(ViewIds.image_c).setOnClickListener(v -> toggleImageLoading(v));
                }
                if (root.findViewById(ViewIds.save) != null) {
                    root.findViewById(ViewIds.save).setOnClickListener(v -> saveOfflineArchive(caller, v));
                }
                if (root.findViewById(ViewIds.offline) != null) {
                    root.findViewById(ViewIds.offline).setOnClickListener(v -> openOfflinePages(caller, v));
                }
                if (root.findViewById(ViewIds.reload) != null) {
                    root.findViewById(ViewIds.reload).setOnClickListener(v -> reloadPage(v));
                }
                if (root.findViewById(ViewIds.export_pdf) != null) {
                    root.findViewById(ViewIds.export_pdf).setOnClickListener(v -> exportPdf(caller, v));
                }
                if (root.findViewById(ViewIds.export_jpg) != null) {
                    root.findViewById(ViewIds.export_jpg).setOnClickListener(v -> exportJpg(caller, v));
                }
                if (root.findViewById(ViewIds.view_source) != null) {
                    root.findViewById(ViewIds.view_source).setOnClickListener(v -> viewSource(v));
                }
                if (root.findViewById(ViewIds.home) != null) {
                    root.findViewById(ViewIds.home).setOnClickListener(v -> goHome(v));
                }
                if (root.findViewById(ViewIds.back) != null) {
                    root.findViewById(ViewIds.back).setOnClickListener(v -> goBackPage(v));
                }
                if (root.findViewById(ViewIds.forward) != null) {
                    root.findViewById(ViewIds.forward).setOnClickListener(v -> goForwardPage(v));
                }
            }
            return this.menuLayout.getView();
        }

        /**
         * Flips the setting, then calls resumeCurrent and refreshPage so the current page picks up
         * the change. The image and user-agent changes follow the same three steps.
         */
        private void toggleOption(View view) {
            DialogHelper.dismissSafely(menuDialog);
            Setting.setOptionEnabled(!Setting.isOptionEnabled());
            browserView.resumeCurrent();
            browserView.refreshPage();
        }

        private void openBookmarks(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            BookmarkListActivity.open(caller, 0L);
        }

        /**
         * The menu is dismissed even when there is no URL, and in that case nothing else happens.
         * The URL read now is kept by PasswordSaveCallback, and its host is what the password is
         * stored under, even if the page changes while the dialog is open.
         */
        private void showPasswordSave(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            String url = browserView.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            BrowserUiActions.showPasswordDialog(caller, new PasswordSaveCallback(this, url, caller));
        }

        /**
         * The value is not used here because confirmZoom has already written it to Setting. This
         * only asks the container to resume its current page.
         */
        private void onZoomChange(Integer progress) {
            browserView.resumeCurrent();
        }

        private void showZoomMenu(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            BrowserUiActions.showZoomDialog(caller, progress -> onZoomChange(progress));
        }

        private void translatePage(View view) {
            DialogHelper.dismissSafely(menuDialog);
            String url = browserView.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            String translateUrl = "http://translate.google.com/translate?u=" + Uri.encode(url) +
                    "&langpair=auto|" + Locale.getDefault().getLanguage() +
                    "&complete=1&hl=auto&newwindow=1&ie=UTF-8&oe=UTF-8&prev=/language_tools";
            // The translation page loads into the current tab directly, not through the
            // container's openUrl.
            browserView.getCurrPage().loadUrl(translateUrl, null);
        }

        private void openRequests(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            RequestListActivity.open(caller, browserView);
        }

        private void findInPage(View view) {
            DialogHelper.dismissSafely(menuDialog);
            ((WebTabView) browserView.getCurrPage()).showFloatingBar();
        }

        private void showQrCode(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            String url = browserView.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            QrCodeActivity.start(caller, url);
        }

        private void copyUrl(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            String url = browserView.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            AndroidVersion.copyToClipboard(caller, url);
            Toast.makeText(caller, "copy success", Toast.LENGTH_SHORT).show();
        }

        private void openSiteSettings(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            String url = browserView.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            SiteSettingActivity.start(caller, Uri.parse(url).getHost());
        }

        private void chooseUserAgent(String[] items, ActivityCaller caller, Integer which) {
            // which indexes the same array that showUserAgentMenu displayed, and the label itself
            // is stored as the user-agent setting; choosing index 2 stores iPhone. Customize
            // instead opens an input prefilled with the saved custom string, and UserAgentCallback
            // stores both values if the user confirms.
            String item = items[which];
            if (item.equals("Customize")) {
                DialogHelper.showInputDialog(caller, "user agent", Setting.getCustomUserAgent(), new UserAgentCallback(this, item));
            } else {
                Setting.setUserAgent(item);
                browserView.resumeCurrent();
                browserView.refreshPage();
            }
        }

        private void showUserAgentMenu(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            // The order and spelling matter: chooseUserAgent maps the chosen index back through
            // this array and compares against the literal Customize.
            String[] items = {"Default", "Android", "iPhone", "iPad", "Chrome PC", "Customize"};
            DialogHelper.showChoiceList(caller, null, items, which -> chooseUserAgent(items, caller, which));
        }

        private void loadAddress(String url) {
            browserView.openUrl(url);
        }

        private void toggleImageLoading(View view) {
            DialogHelper.dismissSafely(menuDialog);
            Setting.setShowImages(!Setting.isShowImages());
            browserView.resumeCurrent();
            browserView.refreshPage();
        }

        /**
         * With no web view on the current page, nothing is saved and no toast appears, though the
         * menu is still dismissed.
         */
        private void saveOfflineArchive(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            WebView webView = browserView.getCurrPage().getWebView();
            if (webView != null) {
                String folder = caller.getFilesDir().getAbsolutePath() + "/offline/";
                File folderFile = new File(folder);
                if (!folderFile.exists()) {
                    // Creates the offline folder and any missing parents on first use. The mkdirs
                    // result is not checked.
                    folderFile.mkdirs();
                }
                // The page title must not add path separators to the file name
                String title = String.valueOf(webView.getTitle()).replace('/', '_');
                // The current time in milliseconds keeps repeated saves of one page apart. A page
                // titled A/B saved at time 1234 goes to offline/A_B_1234.mht. A null title becomes
                // the text null through String.valueOf.
                String filePath = folder + title + "_" + System.currentTimeMillis() + ".mht";
                webView.saveWebArchive(filePath);
                Toast.makeText(caller, "save to offline pages", Toast.LENGTH_SHORT).show();
            }
        }

        private void loadUrl(String url) {
            browserView.openUrl(url);
        }

        private void openOfflinePages(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            OfflinePageListActivity.startActivity(caller, url -> loadUrl(url));
        }

        private void reloadPage(View view) {
            DialogHelper.dismissSafely(menuDialog);
            ((WebTabView) browserView.getCurrPage()).reload();
        }

        /**
         * Runs PdfExportTask behind a progress dialog showing exporting. The task's onSuccess
         * reports the result with a toast.
         */
        private void startPdfExport(ActivityCaller caller, Uri uri) {
            AsyncDialogTask.TaskOptions taskOptions = new AsyncDialogTask.TaskOptions();
            taskOptions.message = "exporting";
            AsyncDialogTask.execute(caller, taskOptions, new PdfExportTask(this, caller, uri));
        }

        private void exportPdf(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            // Asks the user for a destination first, suggesting the page title plus .pdf. The
            // export starts only from the callback, with the Uri the user chose.
            DocumentIntents.createDocument(caller, FileHelper.getMimeType("*.pdf"), browserView.getTitle() + ".pdf", uri -> startPdfExport(caller, uri));
        }

        private void startJpgExport(ActivityCaller caller, Uri uri) {
            AsyncDialogTask.TaskOptions taskOptions = new AsyncDialogTask.TaskOptions();
            taskOptions.message = "exporting";
            AsyncDialogTask.execute(caller, taskOptions, new JpegExportTask(this, caller, uri));
        }

        private void exportJpg(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            // Same flow as exportPdf, but the suggested name ends in .jpg and the chosen Uri goes
            // to JpegExportTask.
            DocumentIntents.createDocument(caller, FileHelper.getMimeType("*.jpg"), browserView.getTitle() + ".jpg", uri -> startJpgExport(caller, uri));
        }

        private void viewSource(View view) {
            DialogHelper.dismissSafely(menuDialog);
            String url = browserView.getUrl();
            // Only URLs beginning with http, which covers https, get the view-source: prefix.
            // Other schemes and a null URL leave the page as it is.
            if (StringUtils.startsWith(url, "http")) {
                browserView.openUrl("view-source:" + url);
            }
        }

        private void openHistory(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            HistoryActivity.startActivity(caller, url -> loadAddress(url));
        }

        private void goHome(View view) {
            DialogHelper.dismissSafely(menuDialog);
            browserView.getBrowser().goHome();
        }

        private void goBackPage(View view) {
            DialogHelper.dismissSafely(menuDialog);
            browserView.goBack();
        }

        private void goForwardPage(View view) {
            DialogHelper.dismissSafely(menuDialog);
            browserView.goForward();
        }

        private void shareSite(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            String url = browserView.getUrl();
            // With no current URL, it shares the app's store address from ScriptConfig instead of
            // a page link.
            if (StringUtils.isNotEmpty(url)) {
                AndroidVersion.shareText(caller, "Share Site", url);
            } else {
                AndroidVersion.shareText(caller, "Share Ralrelor", ScriptConfig.getStoreUrl(caller));
            }
        }

        private void toggleAdBlock(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            // Unlike the other toggles, this one refreshes without calling resumeCurrent. The
            // toast reads the setting after the flip, so it reports the new state.
            Setting.setAdBlockEnabled(!Setting.isAdBlockEnabled());
            browserView.refreshPage();
            Toast.makeText(caller, Setting.isAdBlockEnabled() ? "adblocker enabled" : "adblocker disabled", Toast.LENGTH_SHORT).show();
        }

        /**
         * Returning true marks the long press as handled, so the ad toggle's click does not also
         * fire. The menu is left open.
         */
        private static boolean openRules(ActivityCaller caller, View view) {
            RuleListActivity.start(caller);
            return true;
        }

        private void openDownloads(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            DownloadTaskActivity.launch(caller);
        }

        private void sendUrl(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            // Passes the URL on without the empty check that copy, QR code and site settings
            // apply.
            SendContentActivity.start(caller, browserView.getUrl());
        }

        private void openAppSettings(ActivityCaller caller, View view) {
            DialogHelper.dismissSafely(menuDialog);
            SettingsActivity.launch(caller);
        }
    }
}
