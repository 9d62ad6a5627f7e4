package app.screens;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

import app.screens.ExtractActivity.MediaListFragment;

/**
 * Holds no state and passes each item holder to MediaListFragment.markPlaylistItem.
 */
public final class MpdPlaylistConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        MediaListFragment.markPlaylistItem((JListView.Item) obj);
    }
}
