package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.runMainRunnableE with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainRunnableE implements Runnable {
    public final MainActivity mainActivity;

    public MainRunnableE(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.runMainRunnableE(mainActivity);
    }
}
