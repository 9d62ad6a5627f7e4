package app.screens;

import com.alibaba.fastjson2.JSONObject;

/**
 * Deferred opening of the selector edit dialog for the row JSON and block id given at creation.
 */
public final class EditSelectorTask implements Runnable {
    public final ElementSelectorActivity.ItemListener owner;

    public final JSONObject item;

    public final long id;

    public EditSelectorTask(ElementSelectorActivity.ItemListener listener, JSONObject item, long id) {
        owner = listener;
        this.item = item;
        this.id = id;
    }

    @Override
    public final void run() {
        ElementSelectorActivity.ItemListener.editSelector(owner, item, id);
    }
}
