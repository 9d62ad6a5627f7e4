package app.server;

import android.net.Uri;

/**
 * A local media file served by VideoWebServer under its file name.
 */
public class VideoEntry {
    public Uri uri;
    public String fileName;
    public long fileLength;
    public String mimeType;
}
