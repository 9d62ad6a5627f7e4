package app.screens;

/**
 * Stateless runnable that holds no owner and calls MediaItemListener.noOpAction.
 */
public final class StaticRunnable implements Runnable {
    public final void run() {
        MediaItemListener.noOpAction();
    }
}
