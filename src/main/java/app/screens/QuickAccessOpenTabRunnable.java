/*
 * Binds a listener and url at construction so opening the tab can be queued; each run makes the
 * same invokeOpenTab call with those values.
 */
package app.screens;

/**
 * Defers QuickAccessClickListener.invokeOpenTab with the captured url.
 */
public final class QuickAccessOpenTabRunnable implements Runnable {
    public final QuickAccessClickListener owner;
    public final String url;

    public QuickAccessOpenTabRunnable(QuickAccessClickListener listener, String url) {
        this.owner = listener;
        this.url = url;
    }

    @Override
    public final void run() {
        QuickAccessClickListener.invokeOpenTab(this.owner, this.url);
    }
}
