package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.connectPush with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainPushConnectRunnable implements Runnable {
    public final MainActivity mainActivity;

    public MainPushConnectRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.connectPush(mainActivity);
    }
}
