/*
 * Holds a media list fragment, a URL and its M3U8 playlist; each Long delivered to accept is added
 * with them through the fragment's addM3u8SizeItem.
 */
package app.screens;

import com.valretro.download.m3u8.M3U8;

import java.util.function.Consumer;

public final class M3u8LongConsumer implements Consumer {
    public final ExtractActivity.MediaListFragment owner;

    public final String url;

    public final M3U8 m3u8;

    public M3u8LongConsumer(ExtractActivity.MediaListFragment fragment, String url, M3U8 m3U8) {
        owner = fragment;
        this.url = url;
        m3u8 = m3U8;
    }

    @Override
    public final void accept(Object obj) {
        owner.addM3u8SizeItem(url, m3u8, (Long) obj);
    }
}
