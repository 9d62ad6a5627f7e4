/*
 * Click listener that passes its fixed target tab and the clicked view to TabContainer.invokeStop.
 */
package com.ralrelor.browser;

import android.view.View;

public final class StopClickHandler implements View.OnClickListener {
    public final TabContainer target;

    public StopClickHandler(TabContainer target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        TabContainer.invokeStop(target, view);
    }
}
