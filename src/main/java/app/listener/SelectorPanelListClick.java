/*
 * List-button listener that shows the panel's selector list and hides its editor section through
 * SelectorPanel.showSelectorList.
 */
package app.listener;

import android.view.View;

public final class SelectorPanelListClick implements View.OnClickListener {
    public final SelectorPanel selectorPanel;

    public SelectorPanelListClick(SelectorPanel selectorPanel) {
        this.selectorPanel = selectorPanel;
    }

    @Override
    public final void onClick(View view) {
        SelectorPanel.showSelectorList(selectorPanel, view);
    }
}
