package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.runMainRunnableG with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainRunnableG implements Runnable {
    public final MainActivity mainActivity;

    public MainRunnableG(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.runMainRunnableG(mainActivity);
    }
}
