/*
 * Handles clicks on a TaskListView's rows. Each row's plan is looked up by the id in its JSON, and
 * the list is reloaded when the plan is gone or after an action that changes tasks. Task changes
 * go through DownloadTasks. The resolution activities return a choice that is stored in the plan's
 * extral before the task is started. The view's context must be an ActivityCaller, since every
 * menu, dialog and activity result goes through it.
 */
package com.valretro.download.component;

import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.download.core.DownloadTask;
import com.valretro.download.core.M3U8DownloadTask;
import com.valretro.download.core.Plan;
import com.valretro.download.mpd.Mpd;
import com.valretro.juicer.view.JListView;

import java.io.File;

import app.activity.ActivityCaller;
import app.download.ui.MergeModeActivity;
import app.download.ui.MpdResolutionActivity;
import app.download.ui.ResolutionSelectActivity;
import app.download.ui.YtResolutionActivity;
import app.util.AndroidVersion;
import app.util.DialogHelper;
import download.ext.DownloadTasks;
import resources.Ids;

/**
 * Row actions of a TaskListView: a tap opens a finished file or asks for the resolution a task
 * waits for; the row menu stops, finishes (live), retries, merges by hand, reports, copies the
 * link or deletes; the cast button hands the file to the view's listener.
 */
final class TaskListPresenter extends JListView.OnListClickListener {
    private final TaskListView view;

    TaskListPresenter(TaskListView view) {
        this.view = view;
    }

    /**
     * Lets code outside the class run the private retry for a given presenter.
     */
    static void retryTask(TaskListPresenter presenter, ActivityCaller caller, long id) {
        presenter.retry(caller, id);
    }

    private ActivityCaller caller() {
        // Throws ClassCastException if the view's context is not an ActivityCaller.
        return (ActivityCaller) view.getContext();
    }

    @Override
    public void onItemClick(View v, JSONObject data, int position) {
        Plan plan = Plan.getPlan(data.getLongValue("id"));
        if (plan == null) {
            view.getData();
        } else if (Plan.Status_Finish.equals(plan.status)) {
            DownloadTasks.openTaskFile(caller(), plan.getId());
        } else if (Plan.Status_Resolution.equals(plan.status)) {
            retry(caller(), plan.getId());
        }
    }

    @Override
    public void onChildClick(View v, JSONObject data, int position) {
        Plan plan = Plan.getPlan(data.getLongValue("id"));
        if (plan == null) {
            view.getData();
        } else if (v.getId() == Ids.cast && view.listener != null) {
            view.listener.onMediaSelected(plan.targetUri);
        } else if (v.getId() == Ids.more) {
            showMenu(v, plan);
        }
    }

    private void showMenu(View anchor, Plan plan) {
        ActivityCaller caller = caller();
        long id = plan.getId();
        DialogHelper.PopupMenuBuilder menu = DialogHelper.createPopupMenu(caller, anchor);
        // Items depend on status: a downloading live task can also be finished; failed tasks and
        // tasks waiting for a resolution get Retry; Copy link and Delete are always offered.
        if (Plan.Status_Downloading.equals(plan.status)) {
            if (plan.type == Plan.Type_M3U8_Live || plan.type == Plan.Type_Mpd_Live
                    || plan.type == Plan.Type_Flv_Live || plan.type == Plan.Type_Ts_Live) {
                menu.addItem("Finish live", () -> {
                    DownloadTasks.finishTask(caller, id);
                    view.getData();
                });
            }
            menu.addItem("Stop", () -> {
                DownloadTasks.stopTask(caller, id);
                view.getData();
            });
        } else if (Plan.Status_Failed.equals(plan.status) || Plan.Status_Resolution.equals(plan.status)) {
            menu.addItem("Retry", new TaskListRetryRunnable(this, caller, id));
        }
        // Manual merge is offered only for failed HLS and DASH tasks; the error report joins the
        // URL and the plan's remark on two lines.
        if (Plan.Status_Failed.equals(plan.status)) {
            if (plan.type == Plan.Type_M3U8 || plan.type == Plan.Type_M3U8_Live
                    || plan.type == Plan.Type_Mpd || plan.type == Plan.Type_Mpd_Live) {
                menu.addItem("Merge manually", () -> MergeModeActivity.start(caller, id));
            }
            if (view.listener != null) {
                menu.addItem("Report error", () -> view.listener.onDownloadError(plan.url + "\n" + plan.remark));
            }
        }
        menu.addItem("Copy link", () -> {
            AndroidVersion.copyToClipboard(caller, plan.url);
            Toast.makeText(caller, "copy success", Toast.LENGTH_SHORT).show();
        });
        menu.addItem("Delete", () -> delete(caller, id, false));
        if (Plan.Status_Finish.equals(plan.status)) {
            menu.addItem("Delete with file", () -> delete(caller, id, true));
        }
        menu.show();
    }

    private void delete(ActivityCaller caller, long id, boolean deleteFile) {
        // Nothing is deleted until the user confirms.
        DialogHelper.showConfirm(caller, deleteFile ? "Delete the task and its file?" : "Delete the task?", confirmed -> {
            if (confirmed) {
                DownloadTasks.deleteTask(caller, id, deleteFile);
                view.getData();
            }
        });
    }

    /**
     * A task waiting for a resolution first asks for it (HLS master playlist, DASH manifest or
     * YouTube page, all kept in the task dir), stores the choice and then starts; any other task
     * starts again at once.
     */
    private void retry(ActivityCaller caller, long id) {
        Plan plan = Plan.getPlan(id);
        if (plan == null) {
            return;
        }
        // Failed tasks also take this path: they start again without a new resolution choice.
        if (!Plan.Status_Resolution.equals(plan.status)) {
            DownloadTasks.startTask(caller, id);
            view.getData();
            return;
        }
        // The playlist, manifest or page is read from files saved in the task directory rather
        // than fetched again; for YouTube, dir and file are joined directly into one path.
        String dir = DownloadTask.getTaskDir(caller, id);
        try {
            if (plan.type == Plan.Type_M3U8) {
                ResolutionSelectActivity.startForResult(caller, M3U8DownloadTask.loadM3U8(dir, plan.url), info -> {
                    plan.setExtralM3U8ResolutionInfo(info);
                    start(caller, plan);
                });
            } else if (plan.type == Plan.Type_Mpd || plan.type == Plan.Type_Mpd_Live) {
                MpdResolutionActivity.pickResolution(caller, Mpd.readMpdFromFile(dir, plan.url), info -> {
                    plan.setExtralMPDResolutionInfo(info);
                    start(caller, plan);
                });
            } else if (plan.type == Plan.Type_Yt) {
                YtResolutionActivity.requestResolution(caller, new File(dir + "file"), info -> {
                    plan.setExtralYtResolutionInfo(info);
                    start(caller, plan);
                });
            }
        } catch (Exception e) {
            // Reading the saved data can fail; the message is shown as a toast and the plan's
            // status is left unchanged.
            Toast.makeText(caller, "load fail: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void start(ActivityCaller caller, Plan plan) {
        // The resolution the callback set is written to storage before the start, so the service's
        // createTask reads it when it loads the plan.
        Plan.updateExtral(plan.getId(), plan.extral);
        DownloadTasks.startTask(caller, plan.getId());
        view.getData();
    }
}
