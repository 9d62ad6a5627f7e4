package app.screens;

/**
 * When run, calls the listener's openInBrowser with the captured url.
 */
public final class KeyedTaskRunnable implements Runnable {
    public final MediaItemListener target;
    public final String url;

    public KeyedTaskRunnable(MediaItemListener target, String url) {
        this.target = target;
        this.url = url;
    }

    @Override
    public final void run() {
        target.openInBrowser(url);
    }
}
