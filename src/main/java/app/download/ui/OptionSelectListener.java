/*
 * Raw Consumer for MergeActivity's codec choice list: it casts the picked value to Integer and
 * passes it, with the same options array, to onOptionSelected, which shows options[index].
 */
package app.download.ui;

import java.util.function.Consumer;

public final class OptionSelectListener implements Consumer {
    public final MergeActivity owner;
    public final String[] options;

    public OptionSelectListener(MergeActivity owner, String[] options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public final void accept(Object value) {
        MergeActivity.onOptionSelected(owner, options, (Integer) value);
    }
}
