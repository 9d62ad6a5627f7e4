package app.screens;

import app.screens.ExtractActivity.MediaListFragment;

import com.valretro.download.m3u8.M3U8;
import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

/**
 * Receives a list row holder and tags it with an estimate from the captured m3u8 and segment size.
 */
public final class M3u8Consumer implements Consumer {
    public final Long segmentSize;
    public final M3U8 m3u8;

    public M3u8Consumer(Long segmentSize, M3U8 m3u8) {
        this.segmentSize = segmentSize;
        this.m3u8 = m3u8;
    }

    @Override
    public final void accept(Object value) {
        MediaListFragment.applyM3u8Estimate(this.segmentSize, this.m3u8, (JListView.Item) value);
    }
}
