package com.ralrelor.browser;

import android.view.View;

/**
 * Forwards the click to openToolsMenuBridge with both the home tab and its container.
 */
public final class HomeToolsMenuClickListener implements View.OnClickListener {
    
   public final BrowserHomeTab tab;
   public final TabContainer container;

   @Override
   public final void onClick(View v) {
		BrowserHomeTab.openToolsMenuBridge(tab, container, v);
	}

   public HomeToolsMenuClickListener(BrowserHomeTab h, TabContainer c) { 
		this.tab = h;
		this.container = c;
	}
}
