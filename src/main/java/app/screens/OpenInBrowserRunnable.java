package app.screens;

/**
 * Defers MediaItemListener.postOpenInBrowser with the owner and url captured at creation.
 */
public final class OpenInBrowserRunnable implements Runnable {

    public OpenInBrowserRunnable(MediaItemListener owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public final void run() {
        this.owner.postOpenInBrowser(this.url);
    }

    public final MediaItemListener owner;

    public final String url;
}
