package app.screens;

import java.util.Map;

import app.screens.ExtractActivity.MediaListFragment;

/**
 * Defers MediaListFragment.probeDashSource with the url and headers captured at creation. The headers map is held by
 * reference.
 */
public final class ProbeDashTask implements Runnable {
    public final MediaListFragment owner;
    public final String url;
    public final Map headers;

    public ProbeDashTask(MediaListFragment mediaListFragment, String url, Map headers) {
        this.owner = mediaListFragment;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public final void run() {
        this.owner.probeDashSource(this.url, this.headers);
    }
}
