package app.browser.handlers;

public final /* synthetic */ class DismissRunnable implements Runnable {
    public final /* synthetic */ FacebookExtractor.PageClient client;

    public /* synthetic */ DismissRunnable(FacebookExtractor.PageClient client) {
        this.client = client;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FacebookExtractor.PageClient.runDismiss(this.client);
    }
}
