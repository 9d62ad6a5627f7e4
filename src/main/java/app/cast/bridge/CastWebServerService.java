/*
 * Hosts local media files over HTTP so they can be cast. startServing collects a file's size, name
 * and MIME type, starts this service with them as intent extras, and returns the URL the file will
 * have on the device's IP address at port 58080. onCreate starts a VideoWebServer on the same
 * address and port. Each onStartCommand registers one VideoEntry built from the extras, and
 * onDestroy stops the server.
 */
package app.cast.bridge;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import app.server.VideoEntry;
import app.server.VideoWebServer;
import app.util.AndroidVersion;
import app.util.FileHelper;
import app.util.UriUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用于投屏时，托管本地文件的web服务
 */
public class CastWebServerService extends Service {
    private static final String TAG = "CastWebServerService";

    private VideoWebServer server;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only through startService, so binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Web服务创建");
        try {
            server = new VideoWebServer(getApplicationContext(), AndroidVersion.getIpAddress(this), 58080);
            server.start(5000, false);
        } catch (Exception e) {
            // On failure the service stops itself; server keeps the unstarted instance until onDestroy.
            e.printStackTrace();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "web服务死亡");
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static String buildServerUrl(Context context, String fileName) {
        try {
            // The port must match the one used in onCreate. The name is URL-encoded, so "my
            // video.mp4" becomes "my+video.mp4".
            return "http://" + AndroidVersion.getIpAddress(context) + ":58080/" + URLEncoder.encode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     *
     * @param uri
     * @return web服务的Uri
     */
    public static String startServing(Context context, Uri uri) {
        Intent intent = new Intent(context, CastWebServerService.class);
        intent.putExtra("videoUri", uri.toString());
        // A file: URI is read from disk directly. Any other scheme is queried for its
        // OpenableColumns size and display name, and that query must yield exactly those two
        // values.
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
        String[] fileInfo = file != null ? new String[]{ String.valueOf(file.length()), file.getName() }
                : UriUtils.queryColumns(context, uri, new String[]{ OpenableColumns.SIZE, OpenableColumns.DISPLAY_NAME });
        if (fileInfo != null && fileInfo.length == 2) {
            // The size string is parsed to a long here, so it must be a decimal number.
            intent.putExtra("fileLength", Long.valueOf(fileInfo[0]));
            intent.putExtra("fileName", fileInfo[1]);
            intent.putExtra("mimeType", FileHelper.getMimeType(fileInfo[1]));
            context.startService(intent);
            // The URL is returned right away, while the entry is only registered later, when the
            // service handles this intent in onStartCommand.
            return buildServerUrl(context, fileInfo[1]);
        } else {
            // Without both values no service is started and callers get null instead of a URL.
            Toast.makeText(context, "fail to read file info", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VideoEntry entry = new VideoEntry();
        entry.uri = Uri.parse(intent.getStringExtra("videoUri"));
        entry.fileName = intent.getStringExtra("fileName");
        // A missing length reads as 0.
        entry.fileLength = intent.getLongExtra("fileLength", 0L);
        entry.mimeType = intent.getStringExtra("mimeType");
        server.addVideo(entry);
        Log.d(TAG, "添加视频: " + buildServerUrl(this, entry.fileName));
        // After the service is killed it is not restarted, and a later startServing call starts it
        // again.
        return Service.START_NOT_STICKY;
    }
}
