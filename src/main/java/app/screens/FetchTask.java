package app.screens;

import com.alibaba.fastjson2.JSONObject;

/**
 * Deferred DOM block update that carries the JSON and the timestamp passed in at creation.
 */
public final class FetchTask implements Runnable {
    public final ElementSelectorActivity.ItemListener owner;

    public final JSONObject object;

    public final long timestamp;

    public FetchTask(ElementSelectorActivity.ItemListener listener, JSONObject obj, long time) {
        owner = listener;
        object = obj;
        timestamp = time;
    }

    @Override
    public final void run() {
        ElementSelectorActivity.ItemListener.updateDomBlock(owner, object, timestamp);
    }
}
