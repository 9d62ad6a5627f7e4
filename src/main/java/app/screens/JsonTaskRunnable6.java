/*
 * Defers Listener.dispatchEntry for a captured listener and JSON object, so the call can be passed
 * as a no-argument Runnable and executed later.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

public final class JsonTaskRunnable6 implements Runnable {
    public final Listener owner;
    public final JSONObject json;

    public JsonTaskRunnable6(Listener listener, JSONObject json) {
        this.owner = listener;
        this.json = json;
    }

    @Override
    public final void run() {
        Listener.dispatchEntry(this.owner, this.json);
    }
}
