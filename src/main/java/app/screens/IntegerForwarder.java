/*
 * Adapts a Consumer to SettingsActivity: each value is cast to Integer and passed, with the stored
 * activity, to onLiveTimeoutSelected.
 */
package app.screens;

import java.util.function.Consumer;

public final class IntegerForwarder implements Consumer {
    public final SettingsActivity target;

    public IntegerForwarder(SettingsActivity target) {
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        SettingsActivity.onLiveTimeoutSelected(target, (Integer) value);
    }
}
