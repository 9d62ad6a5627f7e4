package download.ext;

/**
 * Settings returned by DownloadExtension.getConfig. Unset fields keep Java's zero values.
 * liveTimeoutMillis: how long a live stream may fail before it is ended (when liveAutoEnd).
 */
public final class DownloadOptions
{
    public boolean liveAutoEnd;
    public long liveTimeoutMillis;
    public int retryCount;
    /** Parallel downloads per task (segments, ranges). */
    public int threadCount;
    /** The store purchase is present: encrypted (AES-128) HLS may be downloaded. */
    public boolean proVersion;
    public boolean keepPartial;
}
