package app.screens;

import java.util.function.Consumer;

public final class ToggleConsumer implements Consumer {

    public ToggleConsumer(BookmarkSettingsActivity owner) {
        this.owner = owner;
    }

    /**
     * The argument must be a Boolean; it is forwarded unchanged to confirmClearCache.
     */
    public final void accept(Object obj) {
        BookmarkSettingsActivity.confirmClearCache(this.owner, (Boolean) obj);
    }

    public final BookmarkSettingsActivity owner;
}
