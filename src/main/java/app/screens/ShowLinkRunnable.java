package app.screens;

/**
 * Menu action that runs postShowLink with the captured url on the listener.
 */
public final /* synthetic */ class ShowLinkRunnable implements Runnable {
    public final /* synthetic */ MediaItemListener listener;
    public final /* synthetic */ String localObj;

    public /* synthetic */ ShowLinkRunnable(MediaItemListener mediaItemListener, String localObj) {
        this.listener = mediaItemListener;
        this.localObj = localObj;
    }

    @Override
    public final void run() {
        this.listener.postShowLink(this.localObj);
    }
}
