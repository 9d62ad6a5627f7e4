package app.screens;

import java.util.function.Consumer;

/**
 * Forwards the chosen index, which must be an Integer, with the options to
 * onToolbarLayoutSelected.
 */
public final /* synthetic */ class OptionSelectConsumer implements Consumer {
    public final /* synthetic */ SettingsActivity owner;
    public final /* synthetic */ String[] options;

    public /* synthetic */ OptionSelectConsumer(SettingsActivity owner, String[] options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public final void accept(Object obj) {
        SettingsActivity.onToolbarLayoutSelected(this.owner, this.options, (Integer) obj);
    }
}
