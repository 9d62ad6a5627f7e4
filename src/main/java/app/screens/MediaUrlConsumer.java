package app.screens;

import app.screens.ExtractActivity.MediaListFragment;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

/**
 * Raw Consumer that passes a JSONObject to the fragment's resolveMediaUrlItem; the cast throws on
 * any other type.
 */
public final class MediaUrlConsumer implements Consumer {
    public final MediaListFragment fragment;

    public MediaUrlConsumer(MediaListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object value) {
        this.fragment.resolveMediaUrlItem((JSONObject) value);
    }
}
