/*
 * Edit-button listener that shows the panel's editor section and hides its list section through
 * SelectorPanel.showEditor.
 */
package app.listener;

import android.view.View;

public final class SelectorPanelEditClick implements View.OnClickListener {
    public final SelectorPanel selectorPanel;

    public SelectorPanelEditClick(SelectorPanel selectorPanel) {
        this.selectorPanel = selectorPanel;
    }

    @Override
    public final void onClick(View view) {
        SelectorPanel.showEditor(selectorPanel, view);
    }
}
