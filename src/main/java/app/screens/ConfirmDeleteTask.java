package app.screens;

import com.alibaba.fastjson2.JSONObject;

/**
 * Runnable wrapper that deletes the given engine (row and id) once confirmation is given.
 */
public final class ConfirmDeleteTask implements Runnable {

    public final EngineItemListener owner;
    public final JSONObject item;
    public final long id;

    public ConfirmDeleteTask(EngineItemListener listener, JSONObject item, long id) {
        this.owner = listener;
        this.item = item;
        this.id = id;
    }

    @Override
    public final void run() {
        EngineItemListener.confirmDelete(this.owner, this.item, this.id);
    }
}
