package app.screens;

/**
 * Defers MediaItemListener.showSaveDialog with the owner and title captured at creation.
 */
public final class OpenBookmarkRunnable implements Runnable {

    public OpenBookmarkRunnable(MediaItemListener owner, String title) {
        this.owner = owner;
        this.title = title;
    }

    public final void run() {
        this.owner.showSaveDialog(this.title);
    }

    public final MediaItemListener owner;

    public final String title;
}
