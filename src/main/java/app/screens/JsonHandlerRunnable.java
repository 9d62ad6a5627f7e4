/*
 * Lets code that accepts only a Runnable trigger opening the url of one JSON entry.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

/**
 * Defers HistoryItemListener.invokeOpenUrl, keeping handler and json from creation until run.
 */
public final class JsonHandlerRunnable implements Runnable {

    public JsonHandlerRunnable(HistoryItemListener handler, JSONObject json) {
        this.handler = handler;
        this.json = json;
    }

    /**
     * Both fields are final, so every run passes the same listener and entry, however often it is
     * called.
     */
    public final void run() {
        HistoryItemListener.invokeOpenUrl(this.handler, this.json);
    }

    public final HistoryItemListener handler;

    public final JSONObject json;
}
