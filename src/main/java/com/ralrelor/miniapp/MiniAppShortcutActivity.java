package com.ralrelor.miniapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Bundle;

import app.task.miniapp.RecentTaskComponents;
import app.task.miniapp.RecentTaskIntents;

/**
 * The target of a mini app's pinned shortcut (extra "bookmarkId"): brings the mini app's task to the
 * front when it is still open, or starts it.
 */
public class MiniAppShortcutActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        long bookmarkId = getIntent().getLongExtra("bookmarkId", 0L);
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            ComponentName base = RecentTaskComponents.getBaseActivity(info);
            if (base != null && MiniAppActivity.class.getName().equals(base.getClassName())
                    && RecentTaskIntents.getBaseIntent(info).getLongExtra("bookmarkId", -1L) == bookmarkId) {
                task.moveToFront();
                finish();
                return;
            }
        }
        MiniAppActivity.start(this, bookmarkId);
        finish();
    }
}
