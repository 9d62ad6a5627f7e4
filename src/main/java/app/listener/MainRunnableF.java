package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.runMainRunnableF with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainRunnableF implements Runnable {
    public final MainActivity mainActivity;

    public MainRunnableF(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.runMainRunnableF(mainActivity);
    }
}
