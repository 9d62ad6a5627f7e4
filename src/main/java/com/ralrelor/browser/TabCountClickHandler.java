/*
 * Click listener holding the Browser rather than a tab; each click passes it and the view to
 * TabContainer.showTabListBridge.
 */
package com.ralrelor.browser;

import android.view.View;

/** The tab count: opens the tab list. */
public final class TabCountClickHandler implements View.OnClickListener {
    public final Browser browser;
    public TabCountClickHandler(Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(View v) {
        TabContainer.showTabListBridge(browser, v);
    }
}
