package app.screens;

import app.screens.ExtractActivity.MediaListFragment;

import android.view.View;

/**
 * Forwards a click to the fragment's openUrlInBrowser, passing the clicked view.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final MediaListFragment fragment;

    public ViewClickListener(MediaListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.openUrlInBrowser(view);
    }
}
