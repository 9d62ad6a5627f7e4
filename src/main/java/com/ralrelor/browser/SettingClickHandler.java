/*
 * Click listener passing its fixed tab and the clicked view to TabContainer.openSettingsBridge,
 * not the BrowserHomeTab method of that name.
 */
package com.ralrelor.browser;

import android.view.View;

/** The toolbar's setting button: the menu. */
public final class SettingClickHandler implements View.OnClickListener {
    public final TabContainer tab;
    public SettingClickHandler(TabContainer tab) {
        this.tab = tab;
    }

    @Override
    public final void onClick(View v) {
        TabContainer.openSettingsBridge(tab, v);
    }
}
