package app.screens;

/**
 * Runnable that passes its stored value to MediaItemListener.copyLink on its owner.
 */
public final class UrlArgRunnable implements Runnable {
    public final MediaItemListener owner;
    public final String value;
    public UrlArgRunnable(MediaItemListener owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    public final void run() {
        this.owner.copyLink(this.value);
    }
}
