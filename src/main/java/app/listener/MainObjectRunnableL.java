package app.listener;

import com.ralrelor.component.MainActivity;

/**
 * The value is fixed at construction and passed unchanged to runMainObjectRunnableL.
 */
public final class MainObjectRunnableL implements Runnable {
    public final MainActivity mainActivity;
    public final Object value;

    public MainObjectRunnableL(MainActivity mainActivity, Object value) {
        this.mainActivity = mainActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        MainActivity.runMainObjectRunnableL(mainActivity, value);
    }
}
