package app.screens;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

import app.screens.ExtractActivity.MediaListFragment;

/**
 * Holds no state and passes each item holder to MediaListFragment.setLiveTag.
 */
public final class ListResultConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        MediaListFragment.setLiveTag((JListView.Item) obj);
    }
}
