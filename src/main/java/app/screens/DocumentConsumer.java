/*
 * Casts the received object to a DocumentFile and hands it, with the stored SettingsActivity, to
 * SettingsActivity.onDownloadLocationPicked.
 */
package app.screens;

import androidx.documentfile.provider.DocumentFile;

import java.util.function.Consumer;

public final class DocumentConsumer implements Consumer {

    public DocumentConsumer(SettingsActivity owner) {
        this.owner = owner;
    }

    public final void accept(Object obj) {
        SettingsActivity.onDownloadLocationPicked(this.owner, (DocumentFile) obj);
    }

    public final SettingsActivity owner;
}
