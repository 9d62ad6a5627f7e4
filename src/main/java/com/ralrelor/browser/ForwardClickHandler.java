/*
 * Click listener bound to one tab at construction; each click calls goForward on that tab
 * directly, with no bridge.
 */
package com.ralrelor.browser;

import android.view.View;

/** The toolbar's forward button. */
public final class ForwardClickHandler implements View.OnClickListener {
    public final TabContainer tab;
    public ForwardClickHandler(TabContainer tab) {
        this.tab = tab;
    }

    @Override
    public final void onClick(View v) {
        tab.goForward();
    }
}
