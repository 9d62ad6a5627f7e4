package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.finishApp with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainFinishRunnable implements Runnable {
    public final MainActivity mainActivity;

    public MainFinishRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.finishApp(mainActivity);
    }
}
