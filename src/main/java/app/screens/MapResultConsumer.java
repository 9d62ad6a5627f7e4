package app.screens;

import com.alibaba.fastjson2.JSONObject;

import java.util.Map;
import java.util.function.Consumer;

import app.screens.ExtractActivity.MediaListFragment;

/**
 * Passes the received Map, with the key and JSON object captured at creation, to
 * MediaListFragment.parseHeadersInfo. Non-Map input fails the cast.
 */
public final class MapResultConsumer implements Consumer {
    public final MediaListFragment owner;
    public final String key;
    public final JSONObject json;

    public MapResultConsumer(MediaListFragment mediaListFragment, String key, JSONObject json) {
        this.owner = mediaListFragment;
        this.key = key;
        this.json = json;
    }

    @Override
    public final void accept(Object obj) {
        this.owner.parseHeadersInfo(this.key, this.json, (Map) obj);
    }
}
