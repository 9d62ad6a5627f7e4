/*
 * Routes a click to SettingsActivity.onToggleDefaultBrowser, passing along both the activity
 * captured at construction and the view that was clicked.
 */
package app.screens;

import android.view.View;

public final class DefaultBrowserClickListener implements View.OnClickListener {
    public final SettingsActivity owner;
    public DefaultBrowserClickListener(SettingsActivity owner) {
        this.owner = owner;
    }

    public final void onClick(View it) {
        SettingsActivity.onToggleDefaultBrowser(this.owner, it);
    }
}
