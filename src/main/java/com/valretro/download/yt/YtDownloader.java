package com.valretro.download.yt;

import com.valretro.download.core.ProgressInfo;

import java.io.IOException;
import java.util.Map;

/**
 * YouTube stream fetcher used by YtDownloadTask. YouTube downloads are not supported by this build
 * (the new-task form refuses youtube URLs and DownloadTasks has no ytRequestHandler), so download()
 * refuses and the task fails with that message.
 */
public class YtDownloader {
    private final String url;
    private final ProgressInfo progressInfo = new ProgressInfo();

    public YtDownloader(String url, Map<String, String> headers, String tempPrefix, String outPath, long chunkSize) {
        this.url = url;
    }

    public void download() throws IOException {
        throw new IOException("youtube download is not supported: " + url);
    }

    public void stop() {
    }

    public int getTotalCount() {
        return 0;
    }

    public int getFinishedCount() {
        return 0;
    }

    public ProgressInfo getProgressInfo() {
        return progressInfo;
    }
}
