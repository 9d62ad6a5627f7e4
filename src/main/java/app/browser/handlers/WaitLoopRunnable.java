package app.browser.handlers;

public final /* synthetic */ class WaitLoopRunnable implements Runnable {
    public final /* synthetic */ FacebookExtractor.PageClient client;

    public /* synthetic */ WaitLoopRunnable(FacebookExtractor.PageClient client) {
        this.client = client;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FacebookExtractor.PageClient.runWaitLoop(this.client);
    }
}
