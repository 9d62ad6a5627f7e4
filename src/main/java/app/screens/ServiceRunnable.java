package app.screens;

/**
 * Runnable that triggers bookmark export on its SettingsActivity owner.
 */
public final class ServiceRunnable implements Runnable {
    public final SettingsActivity owner;
    public ServiceRunnable(SettingsActivity owner) {
        this.owner = owner;
    }

    public final void run() {
        SettingsActivity.onExportBookmarks(this.owner);
    }
}
