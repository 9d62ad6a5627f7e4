/*
 * Click listener that forwards its fixed tab, the incognito flag fixed at construction, and the
 * clicked view to TabContainer.invokeEditUrl.
 */
package com.ralrelor.browser;

import android.view.View;

public final class TitleClickHandler implements View.OnClickListener {
  public final TabContainer tab;
  public final boolean incognito;
  public TitleClickHandler(TabContainer tab, boolean incognito) {
      this.tab = tab;
      this.incognito = incognito;
  }
  @Override
  public final void onClick(View v) {
      TabContainer.invokeEditUrl(this.tab, this.incognito, v);
  }
}
