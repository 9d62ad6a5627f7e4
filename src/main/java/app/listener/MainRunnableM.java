package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.runMainRunnableM with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainRunnableM implements Runnable {
    public final MainActivity mainActivity;

    public MainRunnableM(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.runMainRunnableM(mainActivity);
    }
}
