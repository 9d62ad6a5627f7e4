package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * The value is fixed at construction and passed unchanged to showReceivedDialog.
 */
public final class MainPushMessageRunnable implements Runnable {
    public final MainActivity mainActivity;
    public final Object value;

    public MainPushMessageRunnable(MainActivity mainActivity, Object value) {
        this.mainActivity = mainActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        MainActivity.showReceivedDialog(mainActivity, value);
    }
}
