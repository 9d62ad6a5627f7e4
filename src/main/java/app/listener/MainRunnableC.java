package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.runMainRunnableC with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainRunnableC implements Runnable {
    public final MainActivity mainActivity;

    public MainRunnableC(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.runMainRunnableC(mainActivity);
    }
}
