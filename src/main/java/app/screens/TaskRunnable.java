package app.screens;

/**
 * When run, calls the listener's shareLink with the captured url.
 */
public final class TaskRunnable implements Runnable {
    public final MediaItemListener target;
    public final String url;

    public TaskRunnable(MediaItemListener target, String url) {
        this.target = target;
        this.url = url;
    }

    @Override
    public final void run() {
        target.shareLink(url);
    }
}
