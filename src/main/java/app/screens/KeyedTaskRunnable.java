package app.screens;

/**
 * When run, calls the listener's openInBrowser with the captured key.
 */
public final class KeyedTaskRunnable implements Runnable {
    public final MediaItemListener target;
    public final String key;

    public KeyedTaskRunnable(MediaItemListener target, String key) {
        this.target = target;
        this.key = key;
    }

    @Override
    public final void run() {
        target.openInBrowser(key);
    }
}
