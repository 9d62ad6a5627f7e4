package app.screens;

/**
 * Runnable that triggers bookmark export on its SettingsActivity owner.
 */
public final class ExportBookmarksRunnable implements Runnable {
    public final SettingsActivity owner;
    public ExportBookmarksRunnable(SettingsActivity owner) {
        this.owner = owner;
    }

    public final void run() {
        SettingsActivity.onExportBookmarks(this.owner);
    }
}
