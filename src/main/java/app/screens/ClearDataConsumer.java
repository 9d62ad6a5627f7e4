/*
 * Passes a Boolean answer, together with the activity captured at construction, to
 * BookmarkSettingsActivity.confirmClearData; any other argument type fails the cast.
 */
package app.screens;

import java.util.function.Consumer;

public final class ClearDataConsumer implements Consumer {

    public ClearDataConsumer(BookmarkSettingsActivity owner) {
        this.owner = owner;
    }

    public final void accept(Object obj) {
        BookmarkSettingsActivity.confirmClearData(this.owner, (Boolean) obj);
    }

    public final BookmarkSettingsActivity owner;
}
