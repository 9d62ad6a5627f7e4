package app.screens;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

import app.screens.MediaListFragment;

/**
 * Holds no state and passes each item holder to MediaListFragment.markPlaylistItemTag.
 */
public final class ListCallbackConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        MediaListFragment.markPlaylistItemTag((JListView.ItemHolder) obj);
    }
}
