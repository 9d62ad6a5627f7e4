/*
 * Keeps the listener, value and id final from construction, so the URL edit can be queued and each
 * run repeats the same invokeEditUrl call.
 */
package app.screens;

/**
 * Runnable that passes its stored value and id to QuickAccessClickListener.invokeEditUrl.
 */
public final class QuickAccessEditUrlRunnable implements Runnable {
    public final QuickAccessClickListener owner;
    public final String value;
    public final long id;
    public QuickAccessEditUrlRunnable(
            QuickAccessClickListener owner,
            String value,
            long id
    ) {
        this.owner = owner;
        this.value = value;
        this.id = id;
    }

    public final void run() {
        QuickAccessClickListener.invokeEditUrl(this.owner, this.value, this.id);
    }
}
