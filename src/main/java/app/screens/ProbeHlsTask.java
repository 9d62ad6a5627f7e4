package app.screens;

import app.screens.ExtractActivity.MediaListFragment;

import java.util.Map;

/**
 * Runnable wrapper so the HLS probe for the given url and headers can run as a posted task.
 */
public final class ProbeHlsTask implements Runnable {
    public final MediaListFragment fragment;
    public final String url;
    public final Map headers;

    public ProbeHlsTask(MediaListFragment fragment, String url, Map headers) {
        this.fragment = fragment;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public final void run() {
        this.fragment.probeM3u8(this.url, this.headers);
    }
}
