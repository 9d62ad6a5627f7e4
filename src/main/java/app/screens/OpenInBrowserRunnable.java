package app.screens;

/**
 * Defers MediaItemListener.postOpenInBrowser with the owner and path captured at creation.
 */
public final class OpenInBrowserRunnable implements Runnable {

    public OpenInBrowserRunnable(MediaItemListener owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    public final void run() {
        this.owner.postOpenInBrowser(this.path);
    }

    public final MediaItemListener owner;

    public final String path;
}
