package app.screens;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

import app.screens.MediaListFragment;

/**
 * Holds no state and passes each item holder to MediaListFragment.setLiveTagItem.
 */
public final class ListResultConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        MediaListFragment.setLiveTagItem((JListView.ItemHolder) obj);
    }
}
