package app.screens;

import java.util.function.Consumer;

import app.screens.ExtractActivity.MediaListFragment;

/**
 * Passes a Long result with the captured URL to MediaListFragment.addSizeItem. Other types fail
 * the cast.
 */
public final class LongResultConsumer implements Consumer {
    public final MediaListFragment owner;
    public final String url;

    public LongResultConsumer(MediaListFragment mediaListFragment, String url) {
        this.owner = mediaListFragment;
        this.url = url;
    }

    @Override
    public final void accept(Object obj) {
        this.owner.addSizeItem(this.url, (Long) obj);
    }
}
