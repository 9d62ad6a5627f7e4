package app.screens;

/**
 * Defers MediaItemListener.postShareLink with the owner and title captured at creation.
 */
public final class ShareLinkRunnable implements Runnable {

    public ShareLinkRunnable(MediaItemListener owner, String title) {
        this.owner = owner;
        this.title = title;
    }

    public final void run() {
        this.owner.postShareLink(this.title);
    }

    public final MediaItemListener owner;

    public final String title;
}
