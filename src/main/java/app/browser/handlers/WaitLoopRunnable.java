/*
 * Thread body that runs the PageClient's polling loop through PageClient.runWaitLoop;
 * onPageFinished starts it on a new thread.
 */
package app.browser.handlers;

public final class WaitLoopRunnable implements Runnable {
    public final FacebookExtractor.PageClient client;

    public WaitLoopRunnable(FacebookExtractor.PageClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        FacebookExtractor.PageClient.runWaitLoop(this.client);
    }
}
