/*
 * Raw Consumer that casts the picked value to Integer and forwards it, with the owner and the
 * options array it indexes, to DownloadTaskActivity.bindTaskTypeSelected.
 */
package app.download.ui;

import java.util.function.Consumer;

public final class OptionPickListener implements Consumer {
    public final DownloadTaskActivity owner;
    public final String[] options;

    public OptionPickListener(DownloadTaskActivity owner, String[] options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public final void accept(Object value) {
        DownloadTaskActivity.bindTaskTypeSelected(owner, options, (Integer) value);
    }
}
