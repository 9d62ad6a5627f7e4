package app.host.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * The HostBridge the application registers: it follows the activity in front (as activity
 * lifecycle callbacks) and runs posted actions on the UI thread of a live activity.
 */
public final class ActivityHostBridge implements HostBridge, Application.ActivityLifecycleCallbacks {

    private WeakReference<Activity> current = new WeakReference<>(null);

    /** The resumed (or last resumed, still alive) activity, or null. */
    public Activity getCurrentActivity() {
        Activity activity = current.get();
        return isAlive(activity) ? activity : null;
    }

    /**
     * Runs the action on the given activity's UI thread (the current activity when null); an
     * action for an activity that is finishing or gone is dropped.
     */
    @Override
    public void postToActivity(Activity activity, Runnable action) {
        Activity target = activity != null ? activity : getCurrentActivity();
        if (isAlive(target)) {
            target.runOnUiThread(action);
        }
    }

    /** Lays a plain view of the given colour over the container's content. */
    @Override
    public void addOverlay(Context context, ViewGroup container, int color) {
        View overlay = new View(context);
        overlay.setBackgroundColor(color);
        container.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
