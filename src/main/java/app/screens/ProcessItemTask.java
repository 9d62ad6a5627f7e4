package app.screens;

import com.alibaba.fastjson2.JSONObject;

/**
 * Runnable wrapper that runs Listener.process on the captured item.
 */
public final class ProcessItemTask implements Runnable {

    public final Listener literal;
    public final JSONObject item;

    public ProcessItemTask(Listener engineEditActivity, JSONObject item) {
        this.literal = engineEditActivity;
        this.item = item;
    }

    @Override
    public final void run() {
        Listener.process(this.literal, this.item);
    }
}
