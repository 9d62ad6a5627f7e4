package app.screens;

import app.screens.ExtractActivity.MediaListFragment;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

/**
 * Stateless. Passes each item to markLive, and items must be JListView.Item.
 */
public final class MpdLiveConsumer implements Consumer {
    @Override
    public final void accept(Object item) {
        MediaListFragment.markLive((JListView.Item) item);
    }
}
