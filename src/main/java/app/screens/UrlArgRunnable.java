package app.screens;

/**
 * Runnable that passes its stored value to MediaItemListener.copyLinkBridge on its owner.
 */
public final class UrlArgRunnable implements Runnable {
    public final MediaItemListener owner;
    public final String value;
    public UrlArgRunnable(MediaItemListener owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    public final void run() {
        MediaItemListener.copyLinkBridge(this.owner, this.value);
    }
}
