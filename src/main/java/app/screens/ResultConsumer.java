package app.screens;

import app.screens.ExtractActivity.MediaListFragment;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

/**
 * Receives a list row holder and fills it with content info for the captured id and name. The
 * value must be a JListView.Item.
 */
public final class ResultConsumer implements Consumer {
    public final long id;
    public final String name;
    public final JSONObject item;

    public ResultConsumer(long id, String name, JSONObject item) {
        this.id = id;
        this.name = name;
        this.item = item;
    }

    @Override
    public final void accept(Object value) {
        MediaListFragment.applyContentInfo(this.id, this.name, this.item, (JListView.Item) value);
    }
}
