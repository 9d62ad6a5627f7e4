/*
 * Subclasses LayoutHolder under another name, keeping the parent constructor and offering a typed
 * lookup that delegates to the inherited findView.
 */
package ui;

import android.content.Context;
import android.view.View;

import app.ui.LayoutHolder;

/** app.ui.LayoutHolder under the name TabContainer uses. */
public class InflatedLayout extends LayoutHolder {
    public InflatedLayout(Context context, int layout) {
        super(context, layout);
    }

    /**
     * The Class argument picks T, so callers receive the view already cast to the type they asked
     * for.
     */
    public <T extends View> T findTypedView(int id, Class<T> type) {
        return findView(id, type);
    }
}
