/*
 * Forwards an Integer result, cast from the raw argument, and the captured values array to
 * SettingsActivity.onUserAgentSelected for the captured activity.
 */
package app.screens;

import java.util.function.Consumer;

public final class IntegerConsumer implements Consumer {
    public final SettingsActivity owner;
    public final String[] values;
    public IntegerConsumer(SettingsActivity owner, String[] values) {
        this.owner = owner;
        this.values = values;
    }

    public final void accept(Object t) {
        SettingsActivity.onUserAgentSelected(this.owner, this.values, (Integer) t);
    }
}
