/*
 * Static accessor that returns the baseIntent of a RecentTaskInfo; a null info throws
 * NullPointerException.
 */
package app.task.miniapp;

import android.app.ActivityManager;
import android.content.Intent;

public final class RecentTaskIntents {
    public static Intent getBaseIntent(final ActivityManager.RecentTaskInfo info) {
        return info.baseIntent;
    }
}
