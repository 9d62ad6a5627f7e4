package app.screens;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

import app.screens.ExtractActivity.MediaListFragment;

/**
 * Passes each item holder with the captured id to MediaListFragment.applySize.
 */
public final class IdResultConsumer implements Consumer {
    public final Long id;

    public IdResultConsumer(Long id) {
        this.id = id;
    }

    @Override
    public final void accept(Object obj) {
        MediaListFragment.applySize(this.id, (JListView.Item) obj);
    }
}
