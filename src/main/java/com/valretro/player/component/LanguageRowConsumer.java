package com.valretro.player.component;

import java.util.function.Consumer;

/**
 * Passes each language name to addLanguage, which appends it as a list row.
 */
public final class LanguageRowConsumer implements Consumer {
	public final SubtitleSearchActivity searchActivity;

	public LanguageRowConsumer(SubtitleSearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	@Override
	public final void accept(Object object) {
		SubtitleSearchActivity.addLanguage(this.searchActivity, (String) object);
	}
}
