package app.screens;

/**
 * Menu action that runs postShowLink with the captured url on the listener.
 */
public final class ShowLinkRunnable implements Runnable {
    public final MediaItemListener listener;
    public final String url;

    public ShowLinkRunnable(MediaItemListener mediaItemListener, String url) {
        this.listener = mediaItemListener;
        this.url = url;
    }

    @Override
    public final void run() {
        this.listener.postShowLink(this.url);
    }
}
