/*
 * Downloads files and reads response headers over HttpURLConnection. openConnection builds every
 * GET request with 10-second timeouts, a default browser User-Agent, the WebView cookie for the
 * URL and no Accept-Encoding. downloadFile deletes the target, follows 301/302 by calling itself,
 * streams the body to disk and returns the final URL. fetchHeaders runs on a new thread and hands
 * a flat header map to its consumer; parseContentLength, reached through notifyContentLength,
 * pulls Content-Length from such a map.
 */
package app.util;

import android.util.Log;
import android.webkit.CookieManager;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

public  class HttpDownloader {

    private static final String tag = "v";


    /**
     * Raw-typed: the consumer receives a Long, and the map must hold String keys and values, as
     * fetchHeaders produces; other key types fail the cast in parseContentLength.
     */
    public static void notifyContentLength(Consumer progress, Map headerMap) {
        parseContentLength(progress, headerMap);
    }

    static String getTag() {
        return tag;
    }

    /**
     * When a map is passed, it is changed in place. A User-Agent is added if absent,
     * Accept-Encoding is removed and Cookie is replaced by the WebView cookie, so later calls with
     * the same map see these entries. No request is sent here.
     */
    public static HttpURLConnection openConnection(String path, Map<String, String> headers) throws IOException {

        HttpURLConnection conn;
        URL url = new URL(path.trim());

        conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod("GET");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);

        if (headers == null) {
            headers = new HashMap<>();
        }
        if (! headers.containsKey("User-Agent")) {
            headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.97 Mobile Safari/537.36");
        }

        headers.remove("Accept-Encoding");


        // Any failure reading WebView cookies is printed, and the request goes out without a
        // Cookie header.
        try {
            String cookie = CookieManager.getInstance().getCookie(path);
            if (StringUtils.isNotEmpty(cookie)) {
                headers.put("Cookie", cookie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        for (String key : headers.keySet()) {

            conn.setRequestProperty(key, headers.get(key));
        }

        // Logs the URL and the final header set, cookies included, at debug level.
        JSONObject logs = new JSONObject();
        logs.put("url", path);
        logs.put("header", headers);
        Log.d(tag, "下载文件: \n" + logs.toJSONString(JSONWriter.Feature.PrettyFormat));

        return conn;
    }

    /**
     * Progress receives each chunk's byte count, not a running total as in
     * FileHelper.copyFileToUri, so callers must sum the values.
     */
    public static String downloadFile(String uri, Map<String, String> headers,
                                      String localFilePath, Consumer<Long> progress) throws IOException {

        String resultPath;
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fileOutputStream = null;


        // Deleted before connecting, so a failed request cannot leave an older copy that looks
        // like a finished download.
        FileHelper.deleteFileIfExists(new File(localFilePath));

        try {

            Log.d(tag, "下载文件: " + uri);
            connection =
                    openConnection(uri, headers);

            connection.connect();

            int code = connection.getResponseCode();
            // HttpURLConnection follows same-protocol redirects itself, so codes reaching this
            // check come from redirects it did not follow, such as a switch between http and
            // https.
            if (code == 301 || code == 302) {
                String location = connection.getHeaderField("Location");
                if (StringUtils.isNotBlank(location)) {
                    // The retry reuses the already modified header map, without its Cookie when
                    // the host changes: openConnection adds the new host's own WebView cookie.
                    // Here the finally block runs with both streams still null.
                    String host = new URL(connection.getURL(), location).getHost();
                    if (headers != null && !host.equalsIgnoreCase(connection.getURL().getHost())) {
                        headers = new HashMap<>(headers);
                        headers.remove("Cookie");
                    }
                    return downloadFile(location, headers, localFilePath, progress);
                }
            }


            is = connection.getInputStream();

            fileOutputStream = new FileOutputStream(localFilePath);

            // Bodies of other status codes below 400 are written too; from 400 up, getInputStream
            // throws before the file is created.
            byte[] bytes = new byte[1024 * 1024];

            while (true) {
                int len = is.read(bytes);
                if (len == -1) {
                    break;
                }
                fileOutputStream.write(bytes, 0, len);

                if (progress != null) {
                    progress.accept((long) len);
                }
            }

            fileOutputStream.flush();

            Log.d(tag, "下载文件成功: " + uri);

            //记录响应时的url,最终的下载链接,在有重定向的时候,可能和传入参数uri是不同

            URL url = connection.getURL();

            resultPath = url.toString();


        } finally {
            // Both streams and the connection are closed even when the copy throws; a partly
            // written file stays on disk.
            FileHelper.closeQuietly(is, fileOutputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return resultPath;
    }


    /**
     * Returns at once; the length arrives later on fetchHeaders' background thread, through a
     * MapConsumer wrapping the consumer.
     */
    public static void getContentLength(String path, Map<String, String> headers, Consumer<Long> length) {
        fetchHeaders(path, headers, new MapConsumer(length));
    }

    /**
     * Each call starts its own thread, and the consumer always runs on it, even after a failure.
     * The map always holds a "url" entry, so an error yields little more. getHeaderFields is what
     * sends the request. Keys keep the server's case, and the null status-line key is skipped.
     */
    public static void fetchHeaders(String path, Map<String, String> headers,
                                    Consumer<Map<String, String>> consumer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("url", path);

                try {
                    HttpURLConnection connection = openConnection(path, headers);

                    Map<String, List<String>> headerFields = connection.getHeaderFields();
                    for (String key : headerFields.keySet()) {

                        if (StringUtils.isEmpty(key)) {
                            continue;
                        } else {
                            //解决 部分网站响应头里多项值的问题
                            List<String> list = headerFields.get(key);
                            // Multi-valued headers keep only their first value, e.g. several
                            // Set-Cookie lines collapse to one.
                            String value = list.get(0); //只取第一个?
                            map.put(key, value);
                        }

                    }
                    connection.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d(tag, "读取响应头:" + JSON.toJSONString(map, JSONWriter.Feature.PrettyFormat));
                consumer.accept(map);
            }
        }).start();
    }

    //目前并不能保证一定能获取到
    private static void parseContentLength(Consumer consumer, Map headerMap) {
        // Stays 0 when the map is null or has no such header; a non-numeric value throws
        // NumberFormatException before the consumer is called.
        long length = 0L;

        if (headerMap != null) {
            for (Object key : headerMap.keySet()) {
                // Lower-cased because fetchHeaders keeps the server's case, e.g. "Content-Length".
                if ("content-length".equals(((String) key).toLowerCase())) {
                    String value = (String) headerMap.get(key);
                    length = Long.parseLong(value);
                    break;
                }
            }
        }
        consumer.accept(length);
    }
}
