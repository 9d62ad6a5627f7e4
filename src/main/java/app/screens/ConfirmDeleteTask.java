package app.screens;

import com.alibaba.fastjson2.JSONObject;

/**
 * Runnable wrapper that deletes the given engine row and option once confirmation is given.
 */
public final class ConfirmDeleteTask implements Runnable {

    public final EngineItemListener literal;
    public final JSONObject item;
    public final long option;

    public ConfirmDeleteTask(EngineItemListener engineActivity, JSONObject item, long option) {
        this.literal = engineActivity;
        this.item = item;
        this.option = option;
    }

    @Override
    public final void run() {
        EngineItemListener.confirmDelete(this.literal, this.item, this.option);
    }
}
