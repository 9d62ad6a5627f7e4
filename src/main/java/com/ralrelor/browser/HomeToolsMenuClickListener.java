/*
 * Click handler that holds both a home tab and a TabContainer, and on each click passes both, plus
 * the clicked view, to BrowserHomeTab.openToolsMenuBridge.
 */
package com.ralrelor.browser;

import android.view.View;

public final class HomeToolsMenuClickListener implements View.OnClickListener {
    
   public final BrowserHomeTab tab;
   public final TabContainer container;

   @Override
   public final void onClick(View v) {
		BrowserHomeTab.openToolsMenuBridge(tab, container, v);
	}

   public HomeToolsMenuClickListener(BrowserHomeTab tab, TabContainer container) { 
		this.tab = tab;
		this.container = container;
	}
}
