/*
 * Receives the destination Uri chosen in the create-document flow and hands it, with the captured
 * temporary file, to onFileSaved, which copies the file there.
 */
package com.valretro.player.component;

import android.net.Uri;

import java.io.File;
import java.util.function.Consumer;

public final class SaveUriConsumer implements Consumer {
	public final SubtitleDownloadActivity activity;
	public final File file;

	public SaveUriConsumer(SubtitleDownloadActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public final void accept(Object object) {
		SubtitleDownloadActivity.onFileSaved(this.activity, this.file, (Uri) object);
	}
}
