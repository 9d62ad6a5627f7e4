package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.onDataCleaned with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainCleanDoneRunnable implements Runnable {
    public final MainActivity mainActivity;

    public MainCleanDoneRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.onDataCleaned(mainActivity);
    }
}
