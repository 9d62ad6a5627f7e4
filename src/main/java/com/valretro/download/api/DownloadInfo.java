package com.valretro.download.api;

import com.valretro.download.enums.TaskType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a new download starts from: the page it came from, the URL and what the caller already knows
 * about the file. It travels between screens as an intent extra, so it stays Serializable.
 */
public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String pageUrl;
    public String url;
    /** Request headers (never null). */
    public Map<String, String> headers = new HashMap<>();
    public String fileName;
    public String mimeType;
    public long fileLength;
    /** Ranged download on several threads (plan type 4). */
    public boolean parallel;
    public TaskType taskType = TaskType.Automatic;
    /** Type-tagged JSON handed to Plan.extral (e.g. a chosen resolution). */
    public String extral;
    /** SAF tree URI of the save folder; null means the default location. */
    public String location;

    public DownloadInfo(String pageUrl, String url) {
        this.pageUrl = pageUrl;
        this.url = url;
    }
}
