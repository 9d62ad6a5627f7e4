/*
 * Runnable holding a Map captured at construction; when run, it calls
 * DownloadTaskActivity.bindResponseHeaders with the owner and that same map.
 */
package app.download.ui;

import java.util.Map;

public final class MapResultRunnable implements Runnable {
    public final DownloadTaskActivity owner;
    public final Map map;

    public MapResultRunnable(DownloadTaskActivity owner, Map map) {
        this.owner = owner;
        this.map = map;
    }

    @Override
    public final void run() {
        DownloadTaskActivity.bindResponseHeaders(owner, map);
    }
}
