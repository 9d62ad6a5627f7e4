/*
 * Receives the downloaded temporary file and hands it, with the captured choice and subtitle, to
 * onFileDownloaded. That method either returns the file as the activity result or starts a save-as
 * flow.
 */
package com.valretro.player.component;

import java.io.File;
import java.util.function.Consumer;

public final class DownloadFileConsumer implements Consumer {
	public final SubtitleDownloadActivity activity;
	public final Integer choice;
	public final SubtitleDownloadActivity.Subtitle subtitle;

	public DownloadFileConsumer(SubtitleDownloadActivity activity, Integer choice, SubtitleDownloadActivity.Subtitle subtitle) {
		this.activity = activity;
		this.choice = choice;
		this.subtitle = subtitle;
	}

	@Override
	public final void accept(Object object) {
		SubtitleDownloadActivity.onFileDownloaded(this.activity, this.choice, this.subtitle, (File) object);
	}
}
