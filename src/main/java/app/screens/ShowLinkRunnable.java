package app.screens;

/**
 * Menu action that runs postShowLink with the captured url on the listener.
 */
public final /* synthetic */ class ShowLinkRunnable implements Runnable {
    public final /* synthetic */ MediaItemListener listener;
    public final /* synthetic */ String url;

    public /* synthetic */ ShowLinkRunnable(MediaItemListener mediaItemListener, String url) {
        this.listener = mediaItemListener;
        this.url = url;
    }

    @Override
    public final void run() {
        this.listener.postShowLink(this.url);
    }
}
