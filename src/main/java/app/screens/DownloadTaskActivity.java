/*
 * Screen listing download tasks. onCreate binds the views, attaches a TaskListListener and a
 * search box filter, and registers the task list; onDestroy unregisters the list and releases the
 * cast button. Public static bridge methods let the separate callback classes reach the private
 * instance methods. Every instance-side change to the tasks, whether saving a task or deleting all
 * tasks, ends with taskList.getData() so the list reloads. onResume recomputes the free storage
 * shown each time the screen comes forward.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netksy.cast.CastButton;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.util.KeyValueUtil;
import com.valretro.download.api.DownloadInfo;
import com.valretro.download.component.TaskListView;

import app.browser.handlers.BlankProxyActivity;
import app.host.bridge.BridgeRegistry;
import app.listener.BaseApplication;
import app.util.AndroidVersion;
import app.util.AppVersion;
import app.util.AsyncDialogTask;
import app.util.DialogHelper;
import app.util.KeyboardUtils;
import app.util.DialogHelper.PopupMenuBuilder;
import app.util.AsyncDialogTask.TaskOptions;
import app.util.UrlFileUtils;
import download.ext.DownloadTasks;
import resources.LayoutRes;
import resources.ResourceIdsD;
import resources.StringRes;
import app.activity.ActivityCaller;

public final class DownloadTaskActivity extends BlankProxyActivity {

    private TaskListView taskList;
    private TextView storageText;
    private TextView titleText;
    private EditText searchInput;
    private CastButton castButton;

    /**
     * Static bridges such as this one give the separate callback classes a way to reach the
     * private instance methods; each one only delegates.
     */
    public static void onDeleteWithFilesConfirmed(DownloadTaskActivity activity, Boolean confirmed) {
        activity.deleteTasksWithFiles(confirmed);
    }

    public static void invokeSaveDownloadTask(DownloadTaskActivity activity, DownloadInfo download) {
        activity.saveDownloadTask(download);
    }

    public static void invokeShowDeleteKeepFilesDialog(DownloadTaskActivity activity) {
        activity.showDeleteKeepFilesDialog();
    }

    public static void invokeShowDeleteWithFilesDialog(DownloadTaskActivity activity) {
        activity.showDeleteWithFilesDialog();
    }

    public static void invokeStartDownloadTask(ActivityCaller context, DownloadInfo download) {
        startDownloadTask(context, download);
    }

    public static void invokeCheckDownloadPermission(DownloadTaskActivity activity, DownloadInfo download) {
        activity.checkDownloadPermission(download);
    }

    public static void invokeAddDownloadAndToast(ActivityCaller context, DownloadInfo download) {
        addDownloadAndToast(context, download);
    }

    public static void invokeRequestDownloadPermission(ActivityCaller context, DownloadInfo download) {
        requestDownloadPermission(context, download);
    }

    public static void onDeleteKeepFilesConfirmed(DownloadTaskActivity activity, Boolean confirmed) {
        activity.deleteTasksKeepFiles(confirmed);
    }

    /**
     * Package-level accessor used by TaskListListener to drive casting; after onDestroy it returns
     * null because the field is cleared there.
     */
    static CastButton getCastButton(DownloadTaskActivity activity) {
        return activity.castButton;
    }

    /**
     * Adding is deferred to BaseApplication.runWithKey, which receives an AddDownloadRunnable
     * holding this caller and download.
     */
    public static void startDownloadWithCheck(ActivityCaller context, DownloadInfo download) {
        BaseApplication.getInstance(context).runWithKey(
                new AddDownloadRunnable(context, download)
        );
    }

    /**
     * Static path with no screen instance: instead of reloading a list it launches
     * DownloadTaskActivity so the newly added task becomes visible.
     */
    private static void addDownloadAndToast(ActivityCaller context, DownloadInfo download) {
        DownloadTasks.addDownloadTask(context, download);
        Toast.makeText(context, "add download task success", Toast.LENGTH_SHORT).show();
        DownloadTaskActivity.launch(context);
    }

    private static void requestDownloadPermission(ActivityCaller context, DownloadInfo download) {
        BridgeRegistry.runOnActivity(context, new DownloadInfoRunnable(context, download));
    }

    /**
     * Uses the same two flags as addTask; the outcome is handed to a DownloadInfoConsumer built on
     * the same caller.
     */
    private static void startDownloadTask(ActivityCaller context, DownloadInfo download) {
        DownloadTasks.startDownloadWithOptions(
                context,
                download,
                false,
                true,
                new DownloadInfoConsumer(context)
        );
    }

    /**
     * Instance counterpart of addDownloadAndToast: rather than launching the screen again, it
     * reloads taskList in place so the new task appears.
     */
    private void saveDownloadTask(DownloadInfo download) {
        DownloadTasks.addDownloadTask(getActivity(), download);
        Toast.makeText(getActivity(), "add download task success", Toast.LENGTH_SHORT).show();
        taskList.getData();
    }

    private void checkDownloadPermission(DownloadInfo download) {
        BridgeRegistry.runOnActivity(getActivity(), new PermissionCheckRunnable(this, download));
    }

    /**
     * Acts only on a true answer; the flag passed to deleteAllTasks is false here and true in
     * deleteTasksWithFiles, which is the only difference between the two paths.
     */
    private void deleteTasksKeepFiles(Boolean confirmed) {
        if (confirmed) {
            DownloadTasks.deleteAllTasks(getContext(), false);
            taskList.getData();
        }
    }

    private void showDeleteKeepFilesDialog() {
        // The confirm dialog passes its answer to a BooleanResultConsumer bound to this activity.
        DialogHelper.showConfirm(getActivity(), "Delete all tasks?", new BooleanResultConsumer(this));
    }

    private void deleteTasksWithFiles(Boolean confirmed) {
        if (confirmed) {
            DownloadTasks.deleteAllTasks(getContext(), true);
            taskList.getData();
        }
    }

    /**
     * Same shape as showDeleteKeepFilesDialog but with a DeleteWithFilesConsumer, so the answer
     * reaches the path that also removes files.
     */
    private void showDeleteWithFilesDialog() {
        DialogHelper.showConfirm(getActivity(), "Delete all tasks with files?", new DeleteWithFilesConsumer(this));
    }

    /**
     * The stored Download_Notice_Rate flag read here is set to false by NoticeDismissListener once
     * the rate dialog has been dismissed.
     */
    private void showRateNoticeIfNeeded() {
        boolean shouldShow = KeyValueUtil.getBoolean("Download_Notice_Rate", true) && false;

        if (shouldShow && DownloadTasks.getFinishedCount() > 0) {
            TaskOptions asyncOptions = new TaskOptions();
            // The task runs without a progress dialog; NoticeTask waits in the background and then
            // shows the rate dialog itself.
            asyncOptions.showDialog = false;

            AsyncDialogTask.execute(getActivity(), asyncOptions, new NoticeTask(this));
        }
    }

    public static void launch(Context context) {
        context.startActivity(ActivityLauncher.createIntent(context, DownloadTaskActivity.class));
    }

    public void addTask(View view) {
        String url = AndroidVersion.getClipboardText(getActivity());
        if (!url.startsWith("http")) {
            url = "";
        }

        DownloadInfo download = new DownloadInfo(null, url);
        DownloadTasks.startDownloadWithOptions(getActivity(), download, false, true, new AddTaskConsumer(this));
    }

    public void more(View view) {
        // The popup offers two delete actions, and each item holds a runnable bound to this
        // activity.
        PopupMenuBuilder menu = DialogHelper.createPopupMenu(getActivity(), view);
        menu.addItem(getString(StringRes.g), new DeleteAllTasksRunnable(this));
        menu.addItem(getString(StringRes.h), new DeleteAllWithFilesRunnable(this));
        menu.show();
    }

    /**
     * When the search box is open, the first back press hides it, restores the title and returns
     * false; otherwise it returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (searchInput.getVisibility() == View.VISIBLE) {
            titleText.setVisibility(View.VISIBLE);
            searchInput.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.L);
        // All views are looked up before any listener or registration uses them.
        castButton = getView(ResourceIdsD.resH, CastButton.class);

        storageText = getView(ResourceIdsD.resA1, TextView.class);
        titleText = getView(ResourceIdsD.resLowerM2, TextView.class);
        searchInput = getView(ResourceIdsD.resN1, EditText.class);
        taskList = getView(ResourceIdsD.resS0, TaskListView.class);
        taskList.setListener(new TaskListListener(this));
        // Only the keyboard's search action filters, by the trimmed text; other actions return
        // false so default handling continues.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(getActivity(), null);
                    taskList.setFilter(
                            searchInput.getText().toString().trim()
                    );
                    return true;
                }
                return false;
            }
        });

        // register here is paired with unregister in onDestroy.
        taskList.setCastEnable(true);
        taskList.register();
        showRateNoticeIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks keep teardown from failing if a view was never assigned.
        if (taskList != null) {
            taskList.unregister();
        }

        if (castButton != null) {
            castButton.release();
            // Cleared after release so later getCastButton calls see null rather than a released
            // button.
            castButton = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Free space is recomputed on every resume. Available blocks times block size gives bytes;
        // for example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000, which is why long
        // arithmetic is used.
        StatFs stat = new StatFs(AppVersion.getStorageDir(getContext(), null).getAbsolutePath());
        long availableBytes = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

        storageText.setText("Internal storage remain " + UrlFileUtils.formatFileSize(availableBytes));
    }

    /**
     * Reverse of the back handling: hides the title, shows and focuses the search box, then raises
     * the keyboard.
     */
    public void search(View view) {
        titleText.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), searchInput);
    }
}
