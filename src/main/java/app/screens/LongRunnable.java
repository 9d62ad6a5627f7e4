package app.screens;

/**
 * Runnable that passes its stored timestamp to QuickAccessClickListener.invokeDelete on its owner.
 */
public final class LongRunnable implements Runnable {
    public final QuickAccessClickListener owner;
    public final long timestamp;
    public LongRunnable(QuickAccessClickListener owner, long timestamp) {
        this.owner = owner;
        this.timestamp = timestamp;
    }

    public final void run() {
        QuickAccessClickListener.invokeDelete(this.owner, this.timestamp);
    }
}
