package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.applyFullscreen with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainFullscreenRunnable implements Runnable {
    public final MainActivity mainActivity;

    public MainFullscreenRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.applyFullscreen(mainActivity);
    }
}
