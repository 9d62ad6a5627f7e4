/*
 * Defers SettingsActivity.onThreadClick for the captured activity, so the handler can be passed as
 * a Runnable and executed later.
 */
package app.screens;

public final class ThreadPickerRunnable implements Runnable {
    public final SettingsActivity owner;

    public ThreadPickerRunnable(SettingsActivity settingsActivity) {
        this.owner = settingsActivity;
    }

    @Override
    public final void run() {
        SettingsActivity.onThreadClick(this.owner);
    }
}
