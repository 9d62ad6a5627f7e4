package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.checkAppLock with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainAppLockRunnable implements Runnable {
    public final MainActivity mainActivity;

    public MainAppLockRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.checkAppLock(mainActivity);
    }
}
