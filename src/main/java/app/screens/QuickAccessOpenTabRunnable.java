package app.screens;

/**
 * Defers QuickAccessClickListener.invokeOpenTab with the captured name.
 */
public final class QuickAccessOpenTabRunnable implements Runnable {
    public final QuickAccessClickListener owner;
    public final String name;

    public QuickAccessOpenTabRunnable(QuickAccessClickListener listener, String name) {
        this.owner = listener;
        this.name = name;
    }

    @Override
    public final void run() {
        QuickAccessClickListener.invokeOpenTab(this.owner, this.name);
    }
}
