/*
 * Adds each Subtitle parsed from the intent as one row of the captured activity's list, through
 * addSubtitle.
 */
package com.valretro.player.component;

import java.util.function.Consumer;

public final class SubtitleConsumer implements Consumer {
	public final SubtitleDownloadActivity activity;

	public SubtitleConsumer(SubtitleDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void accept(Object object) {
		SubtitleDownloadActivity.addSubtitle(this.activity, (SubtitleDownloadActivity.Subtitle) object);
	}
}
