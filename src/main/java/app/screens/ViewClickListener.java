package app.screens;

import android.view.View;

/**
 * Forwards a click to the fragment's openUrlBridge, passing the clicked view.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final MediaListFragment fragment;

    public ViewClickListener(MediaListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        MediaListFragment.openUrlBridge(this.fragment, view);
    }
}
