/*
 * Raw Consumer that casts each value to Map and forwards it with the owner to
 * DownloadTaskActivity.bindExportHeaders; non-Map values throw ClassCastException.
 */
package app.download.ui;

import java.util.Map;
import java.util.function.Consumer;

public final class MapResultListener implements Consumer {
    public final DownloadTaskActivity owner;

    public MapResultListener(DownloadTaskActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object value) {
        DownloadTaskActivity.bindExportHeaders(owner, (Map) value);
    }
}
