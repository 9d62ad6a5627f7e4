package app.screens;

import app.screens.ExtractActivity.MediaListFragment;

import android.view.View;

/**
 * Hands each click, with its view, to the fragment's sendFeedback.
 */
public final class ClickForwarder implements View.OnClickListener {
    public final MediaListFragment target;

    public ClickForwarder(MediaListFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        target.sendFeedback(view);
    }
}
