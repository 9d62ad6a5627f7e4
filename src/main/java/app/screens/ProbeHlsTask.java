package app.screens;

import app.screens.ExtractActivity.MediaListFragment;

import java.util.Map;

/**
 * Runnable wrapper so the HLS probe for the given name and params can run as a posted task.
 */
public final class ProbeHlsTask implements Runnable {
    public final MediaListFragment fragment;
    public final String name;
    public final Map params;

    public ProbeHlsTask(MediaListFragment fragment, String name, Map params) {
        this.fragment = fragment;
        this.name = name;
        this.params = params;
    }

    @Override
    public final void run() {
        this.fragment.probeM3u8(this.name, this.params);
    }
}
