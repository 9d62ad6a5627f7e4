package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A layout inflated on its own (no parent) with lookups of its views. ViewBinder,
 * ui.InflatedLayout and ui.LayoutView are this class under the names their callers use.
 */
public class LayoutHolder {
    private final View root;

    public LayoutHolder(Context context, int layout) {
        this.root = LayoutInflater.from(context).inflate(layout, null, false);
    }

    public View getRoot() {
        return root;
    }

    public <T extends View> T findView(int id) {
        return root.findViewById(id);
    }

    public <T extends View> T findView(int id, Class<T> type) {
        return type.cast(root.findViewById(id));
    }
}
