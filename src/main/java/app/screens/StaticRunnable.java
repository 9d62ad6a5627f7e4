package app.screens;

/**
 * Stateless runnable that holds no owner and calls MediaItemListener.doNothing.
 */
public final class StaticRunnable implements Runnable {
    public final void run() {
        MediaItemListener.doNothing();
    }
}
