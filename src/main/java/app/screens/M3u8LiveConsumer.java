/*
 * Stateless Consumer that casts each item to JListView.Item and hands it to
 * MediaListFragment.markLiveItem.
 */
package app.screens;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

public final class M3u8LiveConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        ExtractActivity.MediaListFragment.markLiveItem((JListView.Item) obj);
    }
}
