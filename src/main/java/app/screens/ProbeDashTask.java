package app.screens;

import java.util.Map;

import app.screens.ExtractActivity.MediaListFragment;

/**
 * Defers MediaListFragment.probeDashSource with the key and map captured at creation. The map is held by
 * reference.
 */
public final class ProbeDashTask implements Runnable {
    public final MediaListFragment owner;
    public final String key;
    public final Map values;

    public ProbeDashTask(MediaListFragment mediaListFragment, String key, Map map) {
        this.owner = mediaListFragment;
        this.key = key;
        this.values = map;
    }

    @Override
    public final void run() {
        this.owner.probeDashSource(this.key, this.values);
    }
}
