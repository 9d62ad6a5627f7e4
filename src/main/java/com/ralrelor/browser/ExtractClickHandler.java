/*
 * Click listener that passes its fixed tab and the clicked view to the static
 * TabContainer.extractVideoBridge, keeping no other state.
 */
package com.ralrelor.browser;

import android.view.View;

/** The toolbar's extract button: the page's videos. */
public final class ExtractClickHandler implements View.OnClickListener {
    public final TabContainer tab;
    public ExtractClickHandler(TabContainer tab) {
        this.tab = tab;
    }

    @Override
    public final void onClick(View v) {
        TabContainer.extractVideoBridge(tab, v);
    }
}
