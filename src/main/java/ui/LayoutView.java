/*
 * Subclasses LayoutHolder under another name, keeping the parent constructor and exposing the
 * holder's root view through getView.
 */
package ui;

import android.content.Context;
import android.view.View;

import app.ui.LayoutHolder;

/** app.ui.LayoutHolder under the name BrowserUiActions.MenuFragment uses. */
public class LayoutView extends LayoutHolder {
    public LayoutView(Context context, int layout) {
        super(context, layout);
    }

    /**
     * Returns the root of the inflated layout, the same object as getRoot.
     */
    public View getView() {
        return getRoot();
    }
}
