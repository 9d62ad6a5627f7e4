package app.screens;

import com.alibaba.fastjson2.JSONObject;

/**
 * Deferred DOM block update that carries the row JSON and the block id passed in at creation.
 */
public final class FetchTask implements Runnable {
    public final ElementSelectorActivity.ItemListener owner;

    public final JSONObject item;

    public final long id;

    public FetchTask(ElementSelectorActivity.ItemListener listener, JSONObject item, long id) {
        owner = listener;
        this.item = item;
        this.id = id;
    }

    @Override
    public final void run() {
        ElementSelectorActivity.ItemListener.editSelector(owner, item, id);
    }
}
