package app.screens;

/**
 * Defers MediaItemListener.postCopyLink with the owner and path captured at creation.
 */
public final class PathOwnerRunnable implements Runnable {

    public PathOwnerRunnable(MediaItemListener owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    public final void run() {
        this.owner.postCopyLink(this.path);
    }

    public final MediaItemListener owner;

    public final String path;
}
