/*
 * Runs download tasks in a foreground service, keyed by task id in a concurrent map. Every
 * onStartCommand first puts the service back in the foreground with a summary notification, then
 * starts, finishes or stops one task, and stops the service if the map is empty. Tasks call
 * onTaskEnd and notifyProgressChanged from their own threads; both move to the main thread to
 * rebuild the single ongoing notification. That notification shows one task's progress and speed,
 * or only a count when several tasks run.
 */
package com.valretro.download.component;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.valretro.download.core.DownloadTask;
import com.valretro.download.core.M3U8DownloadTask;
import com.valretro.download.core.FileDownloadTask;
import com.valretro.download.core.FlvLiveTask;
import com.valretro.download.core.LiveDownloader;
import com.valretro.download.core.M3U8LiveTask;
import com.valretro.download.core.MpdDownloadTask;
import com.valretro.download.core.Plan;
import com.valretro.download.core.ProgressInfo;
import com.valretro.download.core.SegmentedDownloadTask;
import com.valretro.download.core.TsLiveDownloadTask;
import com.valretro.download.core.YtDownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.UrlFileUtils;

/**
 * Foreground service that runs the download tasks. Intents carry "action" (Start, Finish, Stop)
 * and "taskId" (see DownloadTasks.startTask / finishTask / stopTask); Start builds the task for the
 * plan's type. The service stops itself when no task is left.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    static final String CHANNEL_ID = "download";
    private static final int NOTIFICATION_ID = 0x0d0a;

    /**
     * Holds the tasks that are running; a task leaves on Stop, on restart, or when it calls
     * onTaskEnd.
     */
    private final Map<Long, DownloadTask> tasks = new ConcurrentHashMap<>();
    private Handler mainHandler;
    private long lastNotifyTime;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        createChannel(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundService requires this on every start
        goForeground();
        // A null intent reads as no action with task 0, so the call then only checks whether the
        // service is idle.
        String action = intent == null ? null : intent.getStringExtra("action");
        long taskId = intent == null ? 0 : intent.getLongExtra("taskId", 0);
        Log.d(TAG, action + " task " + taskId);
        if ("Start".equals(action)) {
            // action is non-null here, so intent is too.
            startTask(taskId, intent.getBooleanExtra("restart", false));
        } else if ("Finish".equals(action)) {
            finishTask(taskId);
        } else if ("Stop".equals(action)) {
            // The task leaves the map before it is stopped, so the command no longer sees it as
            // running.
            DownloadTask task = tasks.remove(taskId);
            if (task != null) {
                task.stop();
            }
        }
        // Runs after every command, so a Start whose plan is missing or of unknown type, or a Stop
        // of the last task, ends the service at once.
        stopIfIdle();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops every task still in the map when the system destroys the service.
        for (DownloadTask task : tasks.values()) {
            task.stop();
        }
        tasks.clear();
        super.onDestroy();
    }

    /**
     * A running task is left alone unless restart is set (a task that changed its type), in which
     * case the old one is stopped and the plan's current type is built.
     */
    private void startTask(long taskId, boolean restart) {
        DownloadTask running = tasks.get(taskId);
        if (running != null) {
            if (!restart) {
                return;
            }
            tasks.remove(taskId);
            running.stop();
        }
        DownloadTask task = createTask(taskId);
        if (task == null) {
            return;
        }
        // The task is put in the map before start(), so an onTaskEnd that arrives during start
        // finds it and removes it.
        tasks.put(taskId, task);
        task.start();
    }

    /** The task for the plan's type; null when the plan is gone or its type unknown. */
    private DownloadTask createTask(long taskId) {
        Plan plan = Plan.getPlan(taskId);
        if (plan == null) {
            return null;
        }
        // Each plan type maps to exactly one task class; Type_Mpd_Live is handled by
        // LiveDownloader.
        switch (plan.type) {
            case Plan.Type_Common:
                return new FileDownloadTask(this, taskId);
            case Plan.Type_M3U8:
                return new M3U8DownloadTask(this, taskId);
            case Plan.Type_M3U8_Live:
                return new M3U8LiveTask(this, taskId);
            case Plan.Type_Parallel:
                return new SegmentedDownloadTask(this, taskId);
            case Plan.Type_Mpd:
                return new MpdDownloadTask(this, taskId);
            case Plan.Type_Mpd_Live:
                return new LiveDownloader(this, taskId);
            case Plan.Type_Flv_Live:
                return new FlvLiveTask(this, taskId);
            case Plan.Type_Ts_Live:
                return new TsLiveDownloadTask(this, taskId);
            case Plan.Type_Yt:
                return new YtDownloadTask(this, taskId);
            default:
                Log.w(TAG, "unknown plan type " + plan.type);
                return null;
        }
    }

    /** Ends a live recording: its loops stop and what was recorded is merged. */
    private void finishTask(long taskId) {
        DownloadTask task = tasks.get(taskId);
        // Tasks of other types, and ids with no running task, are ignored; a live task stays in
        // the map until it reports its end.
        if (task instanceof M3U8LiveTask) {
            ((M3U8LiveTask) task).endLiveAndStop();
        } else if (task instanceof FlvLiveTask) {
            ((FlvLiveTask) task).endLive();
        } else if (task instanceof TsLiveDownloadTask) {
            ((TsLiveDownloadTask) task).endLive();
        } else if (task instanceof LiveDownloader) {
            ((LiveDownloader) task).endLive();
        }
    }

    /**
     * Called by a task when it finished, failed or waits for a resolution. restart: the task ends
     * only to be started again at once (TaskStarter), so the service stays.
     */
    public void onTaskEnd(long taskId, boolean restart) {
        tasks.remove(taskId);
        // Posted to the main thread because tasks call this from their own threads. A restart
        // skips stopIfIdle, so the briefly empty map does not stop the service before the new
        // Start arrives.
        mainHandler.post(() -> {
            updateNotification();
            if (!restart) {
                stopIfIdle();
            }
        });
    }

    /** A task published progress (at most every 1.5 s per task): refresh the notification. */
    public void notifyProgressChanged() {
        long now = System.currentTimeMillis();
        // Throttled for the whole service, not per task: with lastNotifyTime at 10000, a call at
        // 10800 is dropped and a call at 11000 posts.
        if (now - lastNotifyTime < 1000) {
            return;
        }
        lastNotifyTime = now;
        mainHandler.post(this::updateNotification);
    }

    private void stopIfIdle() {
        if (tasks.isEmpty()) {
            // STOP_FOREGROUND_REMOVE also removes the ongoing notification.
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
    }

    private void goForeground() {
        Notification notification = buildNotification();
        // API 29 and later take a foreground service type; data sync is the one used here.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void updateNotification() {
        // Nothing is posted once the map is empty, so a late post cannot bring the notification
        // back after stopForeground.
        if (tasks.isEmpty()) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {
        String text;
        if (tasks.size() == 1) {
            DownloadTask task = tasks.values().iterator().next();
            ProgressInfo info = task.getProgressInfo();
            // With one task the text is its progress text, then two spaces and the formatted
            // speed; a speed of 0 or missing info leaves only the progress, or an empty text.
            String progress = info == null || info.getProgressText() == null ? "" : info.getProgressText();
            long speed = info == null ? 0 : info.getSpeed();
            text = progress + (speed > 0 ? "  " + UrlFileUtils.formatFileSize(speed) : "");
        } else {
            text = tasks.size() + " tasks";
        }
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Downloading")
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .build();
    }

    static void createChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only once; IMPORTANCE_LOW keeps it silent. The receiver also
        // calls this, since it may post before the service has ever run.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }
}
