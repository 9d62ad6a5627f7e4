/*
 * Defers Listener.submitEntry for a captured listener and JSON object, so the call can be passed
 * as a no-argument Runnable and executed later.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

public final class JsonTaskRunnable4 implements Runnable {
    public final Listener owner;
    public final JSONObject json;

    public JsonTaskRunnable4(Listener listener, JSONObject json) {
        this.owner = listener;
        this.json = json;
    }

    @Override
    public final void run() {
        Listener.submitEntry(this.owner, this.json);
    }
}
