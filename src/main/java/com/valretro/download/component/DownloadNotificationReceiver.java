/*
 * Posts per-task notifications whose tap sends a broadcast back to this receiver with the task id.
 * onReceive opens the finished file for the open action, or brings up the app's launch activity
 * for the resolution action. Both notifications use the download service's channel, which is
 * created on demand before each post.
 */
package com.valretro.download.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valretro.download.core.Plan;

import download.ext.DownloadTasks;

/**
 * Notifications about single tasks: finished (tap opens the file) and waiting for a resolution
 * choice (tap opens the app, whose task list offers the picker). Taps come back here.
 */
public class DownloadNotificationReceiver extends BroadcastReceiver {
    static final String ACTION_OPEN = "com.ralrelor.browser.download.OPEN";
    static final String ACTION_SHOW = "com.ralrelor.browser.download.SHOW";

    public static void showFinishNotification(Context context, Plan plan) {
        if (plan == null) {
            return;
        }
        show(context, plan, "Download finished", ACTION_OPEN);
    }

    public static void showResolutionNotification(Context context, Plan plan) {
        if (plan == null) {
            return;
        }
        show(context, plan, "Select a resolution to download", ACTION_SHOW);
    }

    private static void show(Context context, Plan plan, String title, String action) {
        DownloadService.createChannel(context);
        Intent tap = new Intent(context, DownloadNotificationReceiver.class)
                .setAction(action)
                .putExtra("taskId", plan.getId());
        // The task id is the request code, so each task keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent, and FLAG_IMMUTABLE keeps
        // them fixed once handed out.
        PendingIntent pending = PendingIntent.getBroadcast(context, plan.getId().intValue(), tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, DownloadService.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(plan.fileName != null ? plan.fileName : plan.url)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // one notification per task, replaced by the task's next one
        manager.notify("task", plan.getId().intValue(), notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing taskId reads as 0.
        long taskId = intent.getLongExtra("taskId", 0);
        if (ACTION_OPEN.equals(intent.getAction())) {
            DownloadTasks.openTaskFile(context, taskId);
        } else if (ACTION_SHOW.equals(intent.getAction())) {
            // When the app has no launch intent, the tap does nothing. NEW_TASK is needed because
            // a receiver's context is not an activity.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
    }
}
