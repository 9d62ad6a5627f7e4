package app.screens;

import java.util.function.Consumer;

import app.screens.ExtractActivity.MediaListFragment;

/**
 * Passes a Long result with the captured key to MediaListFragment.addSizeItem. Other types fail
 * the cast.
 */
public final class LongResultConsumer implements Consumer {
    public final MediaListFragment owner;
    public final String key;

    public LongResultConsumer(MediaListFragment mediaListFragment, String key) {
        this.owner = mediaListFragment;
        this.key = key;
    }

    @Override
    public final void accept(Object obj) {
        this.owner.addSizeItem(this.key, (Long) obj);
    }
}
