/*
 * Runnable that, when run on the activity, starts the subtitle search for its captured keyword and
 * language through ResultClickListener.runSearch.
 */
package com.valretro.player.component;

public final class SearchRunnable implements Runnable {
	public final ResultClickListener listener;
	public final String keyword;
	public final String language;

	public SearchRunnable(ResultClickListener listener, String keyword, String language) {
		this.listener = listener;
		this.keyword = keyword;
		this.language = language;
	}

	@Override
	public final void run() {
		ResultClickListener.runSearch(this.listener, this.keyword, this.language);
	}
}
