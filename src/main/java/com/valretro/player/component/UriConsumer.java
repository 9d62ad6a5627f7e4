/*
 * Receives the SubtitleUri picked in SubtitleDownloadActivity and passes it to the listener's
 * onUriReady, which sets it as the search screen's result and finishes.
 */
package com.valretro.player.component;

import java.util.function.Consumer;

public final class UriConsumer implements Consumer {
	public final ResultClickListener listener;

	public UriConsumer(ResultClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void accept(Object object) {
		ResultClickListener.onUriReady(this.listener, (SubtitleDownloadActivity.SubtitleUri) object);
	}
}
