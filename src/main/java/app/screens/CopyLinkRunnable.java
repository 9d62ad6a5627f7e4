package app.screens;

/**
 * Defers MediaItemListener.postCopyLink with the owner and path captured at creation.
 */
public final class CopyLinkRunnable implements Runnable {

    public CopyLinkRunnable(MediaItemListener owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    public final void run() {
        this.owner.postCopyLink(this.path);
    }

    public final MediaItemListener owner;

    public final String path;
}
