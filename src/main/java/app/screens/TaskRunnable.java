package app.screens;

/**
 * When run, calls the listener's shareLink with the captured key.
 */
public final class TaskRunnable implements Runnable {
    public final MediaItemListener target;
    public final String key;

    public TaskRunnable(MediaItemListener target, String key) {
        this.target = target;
        this.key = key;
    }

    @Override
    public final void run() {
        target.shareLink(key);
    }
}
