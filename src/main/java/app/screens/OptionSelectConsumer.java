/*
 * Adapts a selection callback: accept casts the value to Integer and passes it, with the owner and
 * the options array, to SettingsActivity.onToolbarLayoutSelected.
 */
package app.screens;

import java.util.function.Consumer;

public final class OptionSelectConsumer implements Consumer {
    public final SettingsActivity owner;
    public final String[] options;

    public OptionSelectConsumer(SettingsActivity owner, String[] options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public final void accept(Object obj) {
        SettingsActivity.onToolbarLayoutSelected(this.owner, this.options, (Integer) obj);
    }
}
