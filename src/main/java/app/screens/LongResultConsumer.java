package app.screens;

import java.util.function.Consumer;

import app.screens.MediaListFragment;

/**
 * Passes a Long result with the captured key to MediaListFragment.addSizeItemFor. Other types fail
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
        MediaListFragment.addSizeItemFor(this.owner, this.key, (Long) obj);
    }
}
