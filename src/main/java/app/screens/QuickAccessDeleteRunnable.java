package app.screens;

/**
 * Runnable that passes its stored id to QuickAccessClickListener.invokeDelete on its owner.
 */
public final class QuickAccessDeleteRunnable implements Runnable {
    public final QuickAccessClickListener owner;
    public final long id;
    public QuickAccessDeleteRunnable(QuickAccessClickListener owner, long id) {
        this.owner = owner;
        this.id = id;
    }

    public final void run() {
        QuickAccessClickListener.invokeDelete(this.owner, this.id);
    }
}
