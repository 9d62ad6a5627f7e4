/*
 * Serves registered media over NanoHTTPD. addVideo stores entries by file name in a concurrent
 * map, so registering and serving on request threads can overlap. serve looks up the path without
 * its leading slash, parses a Range header and streams the resolver's input.
 */
package app.server;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

import org.apache.commons.io.IOUtils;

/**
 * Serves the added files at http://host:port/<fileName>, with byte ranges so that players can seek.
 */
public class VideoWebServer extends NanoHTTPD {
    private final Context context;
    private final Map<String, VideoEntry> videos = new ConcurrentHashMap<>();

    public VideoWebServer(Context context, String host, int port) {
        super(host, port);
        this.context = context;
    }

    public void addVideo(VideoEntry entry) {
        videos.put(entry.fileName, entry);
    }

    @Override
    public Response serve(IHTTPSession session) {
        VideoEntry entry = videos.get(session.getUri().substring(1));
        if (entry == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        long start = 0;
        long end = entry.fileLength - 1;
        // "bytes=100-" or "bytes=100-199"; a suffix range "bytes=-500" counts from the end
        String range = session.getHeaders().get("range");
        if (range != null && range.startsWith("bytes=")) {
            // Limit -1 keeps trailing empty strings, so "100-" splits into ["100", ""] and
            // parts[1] exists.
            String[] parts = range.substring(6).split("-", -1);
            if (parts[0].isEmpty()) {
                // With fileLength 1000, "bytes=-500" gives start 500 while end stays 999.
                start = entry.fileLength - Long.parseLong(parts[1]);
            } else {
                start = Long.parseLong(parts[0]);
                if (!parts[1].isEmpty()) {
                    // End is clamped to the last byte: "bytes=900-5000" on 1000 bytes serves 900
                    // to 999.
                    end = Math.min(end, Long.parseLong(parts[1]));
                }
            }
            // For example "bytes=1200-" on 1000 bytes gives start 1200 > end 999 and a 416
            // response carrying the total length.
            if (start > end || start < 0) {
                Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                response.addHeader("Content-Range", "bytes */" + entry.fileLength);
                return response;
            }
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(entry.uri);
            // The stream is skipped to start, and the length sent is end - start + 1, so 500..999
            // sends 500 bytes.
            IOUtils.skipFully(in, start);
            Response response = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                    entry.mimeType, in, end - start + 1);
            response.addHeader("Accept-Ranges", "bytes");
            if (range != null) {
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + entry.fileLength);
            }
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
