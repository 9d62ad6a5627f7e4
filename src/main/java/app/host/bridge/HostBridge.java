/*
 * Host hooks for running a Runnable against an Activity and adding a colored overlay to a
 * container.
 */
package app.host.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public interface HostBridge {
    void postToActivity(Activity activity, Runnable action);
    void addOverlay(Context context, ViewGroup container, int color);
}
