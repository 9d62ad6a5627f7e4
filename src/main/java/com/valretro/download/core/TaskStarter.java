package com.valretro.download.core;

import android.content.Context;
import android.content.Intent;

import com.valretro.download.component.DownloadService;

import app.listener.BaseApplication;

/**
 * Starts a task from the engine's worker threads, which hold no Context: the plan becomes
 * "Downloading" and DownloadService gets a Start. restart replaces a task that is still running
 * under this id (a plain download that turned out to be a playlist starts again as its new type).
 */
public final class TaskStarter {
    private TaskStarter() {
    }

    public static void startTask(long taskId, boolean restart) {
        Context context = BaseApplication.getInstance(null);
        Plan.updateStatus(taskId, Plan.Status_Downloading);
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("action", "Start");
        intent.putExtra("taskId", taskId);
        intent.putExtra("restart", restart);
        context.startForegroundService(intent);
    }
}
