/*
 * Keeps the owning SettingsActivity and an array of names together, so that an Integer choice can
 * be passed to SettingsActivity.onLayoutModeSelected with both of them.
 */
package app.screens;

import java.util.function.Consumer;

public final class NamesConsumer implements Consumer {

    /**
     * The array reference is kept as given, so any change to its elements before accept runs is
     * seen there.
     */
    public NamesConsumer(SettingsActivity owner, String[] names) {
        this.owner = owner;
        this.names = names;
    }

    public final void accept(Object obj) {
        SettingsActivity.onLayoutModeSelected(this.owner, this.names, (Integer) obj);
    }

    public final SettingsActivity owner;

    public final String[] names;
}
