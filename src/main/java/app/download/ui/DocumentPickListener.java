/*
 * Raw Consumer that casts each picked value to DocumentFile and passes it, with the owner fixed at
 * construction, to DownloadTaskActivity.bindSaveLocation.
 */
package app.download.ui;

import androidx.documentfile.provider.DocumentFile;

import java.util.function.Consumer;

public final class DocumentPickListener implements Consumer {
    public final DownloadTaskActivity owner;

    public DocumentPickListener(DownloadTaskActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object value) {
        DownloadTaskActivity.bindSaveLocation(owner, (DocumentFile) value);
    }
}
