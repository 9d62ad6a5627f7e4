/*
 * Runnable that refreshes the captured media list fragment's list, so the refresh can be posted as
 * a task.
 */
package app.screens;

import app.screens.ExtractActivity.MediaListFragment;

public final class LoadTask implements Runnable {
    public final MediaListFragment fragment;

    public LoadTask(MediaListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.refreshList();
    }
}
