package app.listener;

import android.view.View;

/**
 * Edit button: shows the editor panel and hides the list panel.
 */
public final class SelectorPanelConfirmClick implements View.OnClickListener {
    public final SelectorPanel selectorPanel;

    public SelectorPanelConfirmClick(SelectorPanel selectorPanel) {
        this.selectorPanel = selectorPanel;
    }

    @Override
    public final void onClick(View view) {
        SelectorPanel.showEditor(selectorPanel, view);
    }
}
