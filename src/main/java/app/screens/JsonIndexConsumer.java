/*
 * Captures a listener, an engine JSON object and a result list, then passes each accepted Integer
 * with all three to Listener.handleIndexResult; the list is held by reference, not copied.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

import java.util.List;
import java.util.function.Consumer;

public final class JsonIndexConsumer implements Consumer {
    public final Listener owner;
    public final JSONObject engine;
    public final List results;

    public JsonIndexConsumer(Listener listener, JSONObject json, List list) {
        this.owner = listener;
        this.engine = json;
        this.results = list;
    }

    @Override
    public final void accept(Object obj) {
        Listener.handleIndexResult(this.owner, this.engine, this.results, (Integer) obj);
    }
}
