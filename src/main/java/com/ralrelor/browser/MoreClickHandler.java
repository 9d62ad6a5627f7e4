package com.ralrelor.browser;

import android.view.View;

/** The toolbar's more button: add the page to quick access, bookmarks or read later. */
public final class MoreClickHandler implements View.OnClickListener {
    public final TabContainer tab;
    public MoreClickHandler(TabContainer tab) {
        this.tab = tab;
    }

    @Override
    public final void onClick(View v) {
        TabContainer.showPageMenuBridge(tab, v);
    }
}
