/*
 * Stores the restart switch state at once, then asks whether to restart the app now. Yes restarts
 * through AndroidVersion.restartApp. No keeps the stored setting for the next start.
 */
package app.screens;

import android.widget.CompoundButton;

import com.ralrelor.core.Setting;

import app.util.AndroidVersion;
import app.util.DialogHelper;

class RestartSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity owner;

    RestartSwitchListener(SettingsActivity owner) {
        this.owner = owner;
    }

    /**
     * Static entry used by RestartConsumer, which can reach the private restartApp only through
     * this method.
     */
    public static void onRestartConfirmed(RestartSwitchListener listener, Boolean confirmed) {
        listener.restartApp(confirmed);
    }

    private void restartApp(Boolean confirmed) {
        if (confirmed) {
            AndroidVersion.restartApp(owner.getActivity());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved before the dialog opens, so declining the restart does not undo the toggle.
        Setting.setRestartEnabled(isChecked);
        DialogHelper.showConfirm(owner.getActivity(), "Restart app to take effect, whether to restart?", new RestartConsumer(this));
    }
}
