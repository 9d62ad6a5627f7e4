/*
 * Lets code that accepts only a Runnable trigger the delete of one JSON entry.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

/**
 * Defers HistoryItemListener.invokeDeleteEntry, keeping handler and json from creation until run.
 */
public final class JsonDeleteRunnable implements Runnable {

    public JsonDeleteRunnable(HistoryItemListener handler, JSONObject json) {
        this.handler = handler;
        this.json = json;
    }

    /**
     * Both fields are final, so every run passes the same listener and entry, however often it is
     * called.
     */
    public final void run() {
        HistoryItemListener.invokeDeleteEntry(this.handler, this.json);
    }

    public final HistoryItemListener handler;
    public final JSONObject json;
}
