/*
 * Binds a SettingsActivity, a names array and an index so a Boolean confirmation can be forwarded
 * to onSelectedOptionConfirmed; the array is held by reference and non-Boolean input fails the
 * cast.
 */
package app.screens;

import java.util.function.Consumer;

public final class ToggleResultConsumer implements Consumer {
    public final SettingsActivity owner;
    public final String[] names;
    public final Integer index;

    public ToggleResultConsumer(SettingsActivity settingsActivity, String[] names, Integer index) {
        this.owner = settingsActivity;
        this.names = names;
        this.index = index;
    }

    @Override
    public final void accept(Object obj) {
        SettingsActivity.onSelectedOptionConfirmed(this.owner, this.names, this.index, (Boolean) obj);
    }
}
