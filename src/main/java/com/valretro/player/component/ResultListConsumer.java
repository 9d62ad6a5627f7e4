/*
 * Passes the result list from SubtitleDownloader.search to the captured listener's onResultsReady,
 * which opens the result picker.
 */
package com.valretro.player.component;

import java.util.List;
import java.util.function.Consumer;

public final class ResultListConsumer implements Consumer {
	public final ResultClickListener listener;

	public ResultListConsumer(ResultClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void accept(Object object) {
		ResultClickListener.onResultsReady(this.listener, (List) object);
	}
}
