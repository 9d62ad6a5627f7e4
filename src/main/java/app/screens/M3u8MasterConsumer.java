package app.screens;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

/**
 * Input must be a JListView.Item, or the cast throws.
 */
public final class M3u8MasterConsumer implements Consumer {
    @Override
    public final void accept(Object input) {
        ExtractActivity.MediaListFragment.markPlaylist((JListView.Item) input);
    }
}
