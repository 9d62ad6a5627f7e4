package app.screens;

import com.alibaba.fastjson2.JSONObject;

import java.util.Map;
import java.util.function.Consumer;

import app.screens.ExtractActivity.MediaListFragment;

/**
 * Passes the received Map, with the URL and JSON object captured at creation, to
 * MediaListFragment.parseHeadersInfo. Non-Map input fails the cast.
 */
public final class MapResultConsumer implements Consumer {
    public final MediaListFragment owner;
    public final String url;
    public final JSONObject json;

    public MapResultConsumer(MediaListFragment mediaListFragment, String url, JSONObject json) {
        this.owner = mediaListFragment;
        this.url = url;
        this.json = json;
    }

    @Override
    public final void accept(Object obj) {
        this.owner.parseHeadersInfo(this.url, this.json, (Map) obj);
    }
}
