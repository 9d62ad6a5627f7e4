package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.resetExitPressed with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainExitResetRunnable implements Runnable {
    public final MainActivity mainActivity;

    public MainExitResetRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.resetExitPressed(mainActivity);
    }
}
