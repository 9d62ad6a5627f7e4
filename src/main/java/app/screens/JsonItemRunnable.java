/*
 * When run, calls Listener.applyItem with the captured listener and JSON object, letting a
 * deferred action reach that static entry point.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

public final class JsonItemRunnable implements Runnable {
    public final Listener owner;
    public final JSONObject json;
    public JsonItemRunnable(Listener owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    public final void run() {
        Listener.applyItem(this.owner, this.json);
    }
}
