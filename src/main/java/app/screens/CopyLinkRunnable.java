package app.screens;

/**
 * Defers MediaItemListener.postCopyLink with the owner and url captured at creation.
 */
public final class CopyLinkRunnable implements Runnable {

    public CopyLinkRunnable(MediaItemListener owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public final void run() {
        this.owner.postCopyLink(this.url);
    }

    public final MediaItemListener owner;

    public final String url;
}
