/*
 * Runnable that, when run, passes the captured row to the static Listener.process together with
 * its listener.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

public final class ProcessItemTask implements Runnable {

    public final Listener owner;
    public final JSONObject item;

    public ProcessItemTask(Listener listener, JSONObject item) {
        this.owner = listener;
        this.item = item;
    }

    @Override
    public final void run() {
        Listener.process(this.owner, this.item);
    }
}
