package app.screens;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

/**
 * Stateless. Passes each item to markLiveItemTag, and items must be JListView.ListItem.
 */
public final class ListViewForwarder implements Consumer {
    @Override
    public final void accept(Object item) {
        MediaListFragment.markLiveItemTag((JListView.ListItem) item);
    }
}
