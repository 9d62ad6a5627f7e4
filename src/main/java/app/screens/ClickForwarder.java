package app.screens;

import android.view.View;

/**
 * Hands each click, with its view, to the fragment's static feedback-click handler.
 */
public final class ClickForwarder implements View.OnClickListener {
    public final MediaListFragment target;

    public ClickForwarder(MediaListFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        MediaListFragment.handleFeedbackClick(target, view);
    }
}
