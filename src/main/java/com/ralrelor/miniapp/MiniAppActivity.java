/*
 * Runs one bookmark's page as a standalone mini app. start launches a new task on each call.
 * onCreate loads the bookmark by id, applies its fullscreen, landscape and floating-button
 * switches, then sets up the web view and loads the bookmark url. The floating button opens a
 * bottom sheet whose four buttons reach the static click methods through listener classes, and
 * each of those methods dismisses the sheet first. Back walks the page history; when none is left,
 * it offers minimize or exit, which handleDialogChoice carries out.
 */
package com.ralrelor.miniapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralrelor.component.MainActivity;
import com.ralrelor.entity.Bookmark;
import com.valretro.common.webview.CommonWebView;
import com.valretro.common.webview.WebViewCallback;

import app.activity.ActivityCaller;
import app.screens.BookmarkSettingsActivity;
import app.task.miniapp.MiniAppBackChoiceConsumer;
import app.task.miniapp.MiniAppBrowserClickListener;
import app.task.miniapp.MiniAppCloseClickListener;
import app.task.miniapp.MiniAppReloadClickListener;
import app.task.miniapp.MiniAppSettingsClickListener;
import app.task.miniapp.SettingsWebViewConfig;
import app.util.DialogHelper;
import resources.LayoutRes;
import resources.ViewIds;

/**
 * A bookmark opened as a mini app: its page alone in its own task, fullscreen or landscape per the
 * bookmark's switches, with a floating button for the menu (reload, open in the browser, settings, close).
 */
public class MiniAppActivity extends ActivityCaller {

    /**
     * Loaded once in onCreate; the menu handlers and back handling read its id and title from
     * here.
     */
    private Bookmark bookmark;
    private CommonWebView webView;

    public static void start(Context context, long bookmarkId) {
        Intent intent = new Intent(context, MiniAppActivity.class);
        // onCreate reads this id back, and MiniAppShortcutActivity matches running tasks by the
        // same extra.
        intent.putExtra("bookmarkId", bookmarkId);
        // NEW_DOCUMENT with MULTIPLE_TASK opens a separate task, listed on its own in recents, on
        // every call; NEW_TASK lets a context that is not an activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing extra becomes 0. When getBookmark returns null, the activity finishes before
        // any view or web view is set up.
        bookmark = Bookmark.getBookmark(getIntent().getLongExtra("bookmarkId", 0L));
        if (bookmark == null) {
            finish();
            return;
        }
        // Each switch turns on only when its value is exactly 1; any other value keeps the default
        // window and orientation.
        if (bookmark.fullscreen == 1) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (bookmark.landscape == 1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setTitle(bookmark.title);
        setContentView(LayoutRes.activityMiniApp);
        webView = findViewById(ViewIds.webView);
        ViewGroup container = findViewById(ViewIds.miniAppContainer);
        webView.setup(new SettingsWebViewConfig(container), new WebViewCallback(webView));
        View menuButton = findViewById(ViewIds.miniAppMenu);
        // The floating button is the only caller of showMenu, so with showFloatButton off the menu
        // cannot be opened.
        menuButton.setVisibility(bookmark.showFloatButton == 1 ? View.VISIBLE : View.GONE);
        menuButton.setOnClickListener(v -> showMenu());
        webView.loadUrl(bookmark.url);
    }

    private void showMenu() {
        // A new sheet is built on each tap; each listener gets both this activity and this dialog,
        // so its handler can dismiss the sheet and then act.
        Dialog dialog = DialogHelper.createBottomSheet(this, LayoutRes.dialogMiniAppMenu);
        dialog.findViewById(ViewIds.miniAppReload).setOnClickListener(new MiniAppReloadClickListener(this, dialog));
        dialog.findViewById(ViewIds.miniAppBrowser).setOnClickListener(new MiniAppBrowserClickListener(this, dialog));
        dialog.findViewById(ViewIds.miniAppSettings).setOnClickListener(new MiniAppSettingsClickListener(this, dialog));
        dialog.findViewById(ViewIds.miniAppClose).setOnClickListener(new MiniAppCloseClickListener(this, dialog));
        DialogHelper.showDialog(dialog);
    }

    public static void onReloadClick(MiniAppActivity activity, Dialog dialog, View view) {
        dialog.dismiss();
        activity.webView.reload();
    }

    public static void onBrowserClick(MiniAppActivity activity, Dialog dialog, View view) {
        dialog.dismiss();
        // Opens the page shown now, which may differ from the bookmark url after navigation; the
        // mini app itself stays open.
        MainActivity.openUrl(activity, activity.webView.getUrl(), true, false);
    }

    public static void onSettingsClick(MiniAppActivity activity, Dialog dialog, View view) {
        dialog.dismiss();
        // Any change made in the settings screen is not seen here until the next onCreate, because
        // the bookmark is loaded only once.
        BookmarkSettingsActivity.open(activity, activity.bookmark.getId());
    }

    public static void onCloseClick(MiniAppActivity activity, Dialog dialog, View view) {
        dialog.dismiss();
        // finishAndRemoveTask also removes this mini app's own task from recents.
        activity.finishAndRemoveTask();
    }

    /** Back with no page history: 0 puts the mini app in the background, 1 closes it. */
    public static void handleDialogChoice(MiniAppActivity activity, Integer choice) {
        // choice is an index into the list shown by onBackPressed: 0 is minimize, and any other
        // value exits.
        if (choice == 0) {
            // Only the task goes to the background; the activity and its page stay alive.
            activity.moveTaskToBack(true);
        } else {
            activity.finishAndRemoveTask();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // The order of the choices must match handleDialogChoice, which treats index 0 as
            // minimize.
            DialogHelper.showChoiceList(this, bookmark.title, new String[]{"minimize", "exit"}, new MiniAppBackChoiceConsumer(this));
        }
    }

    @Override
    protected void onDestroy() {
        // webView is still null when onCreate finished early because no bookmark was found.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
