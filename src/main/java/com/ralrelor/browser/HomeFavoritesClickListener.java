/*
 * Click handler bound to one BrowserHomeTab; each click calls BrowserHomeTab.openFavoritesBridge
 * with that tab and the clicked view.
 */
package com.ralrelor.browser;

import android.view.View;

public final class HomeFavoritesClickListener implements View.OnClickListener {
   public final BrowserHomeTab tab;

   @Override
   public final void onClick(View v) {
      BrowserHomeTab.openFavoritesBridge(this.tab, v);
   }

   public HomeFavoritesClickListener(BrowserHomeTab tab) {
      this.tab = tab;
   }
}
