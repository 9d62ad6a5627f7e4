/*
 * Posts an action onto the activity's UI thread, silently skipping a null activity.
 */
package app.util;

import android.app.Activity;

public class UiThreadRunner {
    public static void runOnUiThread(Activity activity, Runnable action) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(action);
    }
}
