package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * Runs MainActivity.handleStartIntent with the activity, which stays strongly referenced while this
 * runnable is held.
 */
public final class MainIntentRunnable implements Runnable {
    public final MainActivity mainActivity;

    public MainIntentRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.handleStartIntent(mainActivity);
    }
}
