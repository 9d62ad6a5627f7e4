/*
 * Passes a Boolean answer, together with the activity captured at construction, to
 * BookmarkSettingsActivity.confirmClearCache; any other argument type fails the cast.
 */
package app.screens;

import java.util.function.Consumer;

public final class ClearCacheConsumer implements Consumer {

    public ClearCacheConsumer(BookmarkSettingsActivity owner) {
        this.owner = owner;
    }

    public final void accept(Object obj) {
        BookmarkSettingsActivity.confirmClearCache(this.owner, (Boolean) obj);
    }

    public final BookmarkSettingsActivity owner;
}
