/*
 * Stateless Runnable whose run only delegates to the static TaskListListener.invokeNoOp.
 */
package app.screens;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
        TaskListListener.invokeNoOp();
    }
}
