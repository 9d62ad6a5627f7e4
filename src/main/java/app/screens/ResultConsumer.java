package app.screens;

import app.screens.ExtractActivity.MediaListFragment;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

/**
 * Receives a list row holder and fills it with content info for the captured size and type. The
 * value must be a JListView.Item.
 */
public final class ResultConsumer implements Consumer {
    public final long size;
    public final String contentType;
    public final JSONObject playItem;

    public ResultConsumer(long size, String contentType, JSONObject playItem) {
        this.size = size;
        this.contentType = contentType;
        this.playItem = playItem;
    }

    @Override
    public final void accept(Object value) {
        MediaListFragment.applyContentInfo(this.size, this.contentType, this.playItem, (JListView.Item) value);
    }
}
