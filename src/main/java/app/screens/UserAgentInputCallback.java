/*
 * Receives the custom user agent typed after choosing "Customize". On confirm it saves the text,
 * then the selected key, and refreshes the settings rows. Cancelling changes nothing, so the
 * previous agent stays.
 */
package app.screens;

import com.ralrelor.core.Setting;

import app.util.DialogHelper;

class UserAgentInputCallback extends DialogHelper.InputCallback {
    final SettingsActivity owner;
    final String selected;

    UserAgentInputCallback(SettingsActivity owner, String selected) {
        this.owner = owner;
        this.selected = selected;
    }

    @Override
    public void onResult(boolean value, String enteredValue) {
        if (value) {
            String userAgent = enteredValue;
            Setting.setCustomUserAgent(userAgent);
            Setting.setUserAgent(selected);
            owner.refreshViews();
        }
    }
}
