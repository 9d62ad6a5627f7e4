/*
 * Receives the index picked in the download options list and passes it, with the captured activity
 * and subtitle, to handleDownloadChoice. There, 0 later means return the file and any other index
 * means save it elsewhere.
 */
package com.valretro.player.component;

import java.util.function.Consumer;

public final class DownloadChoiceConsumer implements Consumer {
	public final SubtitleDownloadActivity activity;
	public final SubtitleDownloadActivity.Subtitle subtitle;

	public DownloadChoiceConsumer(SubtitleDownloadActivity activity, SubtitleDownloadActivity.Subtitle subtitle) {
		this.activity = activity;
		this.subtitle = subtitle;
	}

	@Override
	public final void accept(Object object) {
		SubtitleDownloadActivity.handleDownloadChoice(this.activity, this.subtitle, (Integer) object);
	}
}
