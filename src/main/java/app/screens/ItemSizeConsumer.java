package app.screens;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

import app.screens.ExtractActivity.MediaListFragment;

/**
 * Passes each item holder with the captured size to MediaListFragment.applySize.
 */
public final class ItemSizeConsumer implements Consumer {
    public final Long size;

    public ItemSizeConsumer(Long size) {
        this.size = size;
    }

    @Override
    public final void accept(Object obj) {
        MediaListFragment.applySize(this.size, (JListView.Item) obj);
    }
}
