/*
 * Static accessor that returns the baseActivity field of a RecentTaskInfo; a null info throws
 * NullPointerException.
 */
package app.task.miniapp;

import android.app.ActivityManager;
import android.content.ComponentName;

public final class RecentTaskComponents {
    public static ComponentName getBaseActivity(final ActivityManager.RecentTaskInfo info) {
        return info.baseActivity;
    }
}
