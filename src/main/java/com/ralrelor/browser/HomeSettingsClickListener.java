/*
 * Click handler bound to a TabContainer rather than a home tab; each click passes that container
 * and the clicked view to BrowserHomeTab.openSettingsBridge.
 */
package com.ralrelor.browser;

import android.view.View;

public final class HomeSettingsClickListener implements View.OnClickListener {
   public final TabContainer container;

   @Override
   public final void onClick(View v) {
      BrowserHomeTab.openSettingsBridge(container, v);
   }

   public HomeSettingsClickListener(TabContainer container) {
      this.container = container;
   }
}
