package com.valretro.download.component;

import android.os.Handler;
import android.os.Looper;

/**
 * Reloads a TaskListView every second between start and stop, so progress and status changes
 * written by the download service show up.
 */
final class TaskListRefresher {
    private static final long INTERVAL_MILLIS = 1000;

    private final TaskListView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new TaskListRefreshRunnable(this);
    private boolean running;

    TaskListRefresher(TaskListView view) {
        this.view = view;
    }

    void start() {
        running = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    static void refresh(TaskListRefresher refresher) {
        if (!refresher.running) {
            return;
        }
        refresher.view.getData();
        refresher.handler.postDelayed(refresher.tick, INTERVAL_MILLIS);
    }
}
