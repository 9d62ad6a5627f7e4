/*
 * Binds one ExtInf segment and its M3U8 playlist, so each JListView.Item given to accept is passed
 * with them to MediaListFragment.applyM3u8Size.
 */
package app.screens;

import com.valretro.download.m3u8.ExtInf;
import com.valretro.download.m3u8.M3U8;
import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

public final class M3u8ListConsumer implements Consumer {
    public final ExtInf info;

    public final M3U8 m3u8;

    public M3u8ListConsumer(ExtInf ext, M3U8 m3U8) {
        info = ext;
        this.m3u8 = m3U8;
    }

    @Override
    public final void accept(Object obj) {
        ExtractActivity.MediaListFragment.applyM3u8Size(info, m3u8, (JListView.Item) obj);
    }
}
