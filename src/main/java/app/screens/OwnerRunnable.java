package app.screens;

/**
 * Runnable that triggers bookmark import on its SettingsActivity owner.
 */
public final class OwnerRunnable implements Runnable {
    public final SettingsActivity owner;
    public OwnerRunnable(SettingsActivity owner) {
        this.owner = owner;
    }

    public final void run() {
        SettingsActivity.onImportBookmarks(this.owner);
    }
}
