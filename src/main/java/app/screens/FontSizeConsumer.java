/*
 * Casts the received object to Integer and hands it, with the stored owner, to
 * SettingsActivity.onFontSizeChanged.
 */
package app.screens;

import java.util.function.Consumer;

public final class FontSizeConsumer implements Consumer {

    public FontSizeConsumer(SettingsActivity owner) {
        this.owner = owner;
    }

    public final void accept(Object obj) {
        SettingsActivity.onFontSizeChanged(this.owner, (Integer) obj);
    }

    public final SettingsActivity owner;
}
