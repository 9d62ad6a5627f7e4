/*
 * Adds findViewAs, which delegates to findView(id, type), so a mismatched view type makes
 * Class.cast throw ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.view.View;

/** LayoutHolder under the name ExtractActivity uses. */
public class ViewBinder extends LayoutHolder {
    public ViewBinder(Context context, int layout) {
        super(context, layout);
    }

    public <T extends View> T findViewAs(int id, Class<T> type) {
        return findView(id, type);
    }
}
