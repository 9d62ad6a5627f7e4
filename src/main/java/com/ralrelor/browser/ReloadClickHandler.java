/*
 * Click listener that sends its fixed tab and the clicked view to TabContainer.invokeRefresh.
 */
package com.ralrelor.browser;

import android.view.View;

public final class ReloadClickHandler implements View.OnClickListener {
  public final TabContainer tab;
  public ReloadClickHandler(TabContainer tab) {
    this.tab = tab;
  }
  @Override
  public final void onClick(View v) {
    TabContainer.invokeRefresh(this.tab, v);
  }
}
