package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.runMainRunnableD with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainRunnableD implements Runnable {
    public final MainActivity mainActivity;

    public MainRunnableD(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.runMainRunnableD(mainActivity);
    }
}
