package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.runMainRunnableB with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainRunnableB implements Runnable {
    public final MainActivity mainActivity;

    public MainRunnableB(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.runMainRunnableB(mainActivity);
    }
}
