/*
 * Runs SettingsActivity.onImportBookmarks on the captured activity, letting a deferred action
 * reach that static entry point.
 */
package app.screens;

public final class ImportBookmarksRunnable implements Runnable {
    public final SettingsActivity owner;
    public ImportBookmarksRunnable(SettingsActivity owner) {
        this.owner = owner;
    }

    public final void run() {
        SettingsActivity.onImportBookmarks(this.owner);
    }
}
