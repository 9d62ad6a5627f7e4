/*
 * Runnable that closes the PageClient's progress dialog through PageClient.runDismiss; the wait
 * loop posts it to the UI thread.
 */
package app.browser.handlers;

public final class DismissRunnable implements Runnable {
    public final FacebookExtractor.PageClient client;

    public DismissRunnable(FacebookExtractor.PageClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        FacebookExtractor.PageClient.runDismiss(this.client);
    }
}
