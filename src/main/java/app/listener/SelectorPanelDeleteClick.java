/*
 * Delete-button listener that removes page elements matching the panel's selector text, or shows a
 * toast when it is empty. It saves no rule.
 */
package app.listener;

import android.view.View;

public final class SelectorPanelDeleteClick implements View.OnClickListener {
    public final SelectorPanel selectorPanel;

    public SelectorPanelDeleteClick(SelectorPanel selectorPanel) {
        this.selectorPanel = selectorPanel;
    }

    @Override
    public final void onClick(View view) {
        SelectorPanel.confirmSelector(selectorPanel, view);
    }
}
