package app.screens;

/**
 * Defers MediaItemListener.postShareLink with the owner and url captured at creation.
 */
public final class ShareLinkRunnable implements Runnable {

    public ShareLinkRunnable(MediaItemListener owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public final void run() {
        this.owner.postShareLink(this.url);
    }

    public final MediaItemListener owner;

    public final String url;
}
