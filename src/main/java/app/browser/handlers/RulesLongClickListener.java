/*
 * Long-click adapter that holds only a tab. The boolean from onOpenRules is returned unchanged,
 * and Android reads it as whether the long click was consumed.
 */
package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

public final class RulesLongClickListener implements View.OnLongClickListener {
    public final ActivityCaller tab;

    public RulesLongClickListener(ActivityCaller tab) {
        this.tab = tab;
    }

    @Override
    public final boolean onLongClick(View view) {
        return BrowserUiActions.MenuFragment.onOpenRules(this.tab, view);
    }
}
