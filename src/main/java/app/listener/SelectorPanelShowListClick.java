package app.listener;

import android.view.View;

/**
 * Delete button: removes page elements matching the trimmed search field text.
 */
public final class SelectorPanelShowListClick implements View.OnClickListener {
    public final SelectorPanel selectorPanel;

    public SelectorPanelShowListClick(SelectorPanel selectorPanel) {
        this.selectorPanel = selectorPanel;
    }

    @Override
    public final void onClick(View view) {
        SelectorPanel.confirmSelector(selectorPanel, view);
    }
}
