package download.ext;

/**
 * Settings returned by DownloadExtension.getOptions. Unset fields keep Java's zero values.
 */
public final class DownloadOptions
{
    public boolean autoEnd;
    public long timeoutMillis;
    public int retryCount;
    public boolean keepPartial;
}
