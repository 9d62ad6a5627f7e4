/*
 * Static file helpers for an Android app. A fixed extension-to-MIME table drives getMimeType and
 * the reverse lookup getExtensionFromMime. Recursive walks delete trees and sum their sizes.
 * Content Uri and asset streams are read whole into strings or written from strings and files.
 * Text reading defaults to UTF-8, while detectCharset sniffs the leading bytes of a Uri so its
 * result can be passed to readTextWithCharset.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class FileHelper {

    /**
     * Keys are lower-case extensions with the leading dot, the same form getMimeType extracts.
     * Several keys share one type, for example .xml, .txt, .sh and .log all map to text/plain.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap();

    static {
        // Application
        MIME_TYPES.put(".apk", "application/vnd.android.package-archive");
        MIME_TYPES.put(".pdf", "application/pdf");
        MIME_TYPES.put(".zip", "application/zip");
        MIME_TYPES.put(".rar", "application/x-rar-compressed");
        MIME_TYPES.put(".tar", "application/x-tar");
        MIME_TYPES.put(".gz", "application/x-gzip");
        MIME_TYPES.put(".jar", "application/java-archive");
        MIME_TYPES.put(".7z", "application/x-7z-compressed");
        MIME_TYPES.put(".dll", "application/x-msdownload");
        MIME_TYPES.put(".exe", "application/octet-stream");


        // MS Office
        MIME_TYPES.put(".doc", "application/msword");
        MIME_TYPES.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put(".xls", "application/vnd.ms-excel");
        MIME_TYPES.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put(".ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");


        // Image
        MIME_TYPES.put(".gif", "image/gif");
        MIME_TYPES.put(".jpg", "image/jpg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
        MIME_TYPES.put(".png", "image/png");
        MIME_TYPES.put(".svg", "image/svg+xml");

        // Video
        MIME_TYPES.put(".3gp", "video/3gpp");
        MIME_TYPES.put(".m3u", "audio/x-mpegurl");
        MIME_TYPES.put(".m3u8", "application/x-mpegurl");
        MIME_TYPES.put(".mp4", "video/mp4");
        MIME_TYPES.put(".mpeg", "video/mpeg");
        MIME_TYPES.put(".avi", "video/x-msvideo");
        MIME_TYPES.put(".ts", "video/mp2t");
        MIME_TYPES.put(".mkv", "video/x-matroska");
        MIME_TYPES.put(".webm", "video/webm");
        MIME_TYPES.put(".rmvb", "audio/x-pn-realaudio");
        MIME_TYPES.put(".flv", "video/x-flv");

        // Audio
        MIME_TYPES.put(".aac", "audio/aac");
        MIME_TYPES.put(".aacp", "audio/aacp");
        MIME_TYPES.put(".ogg", "audio/ogg");
        MIME_TYPES.put(".mp3", "audio/x-mpeg");
        MIME_TYPES.put(".flac", "audio/flac");
        MIME_TYPES.put(".wav", "audio/x-wav");
        MIME_TYPES.put(".wma", "audio/x-ms-wma");

        // Text
        MIME_TYPES.put(".xml", "text/plain");
        MIME_TYPES.put(".html", "text/html");
        MIME_TYPES.put(".txt", "text/plain");
        MIME_TYPES.put(".sh", "text/plain");
        MIME_TYPES.put(".log", "text/plain");
        MIME_TYPES.put(".css", "text/css");

        MIME_TYPES.put(".js", "application/x-javascript");
        MIME_TYPES.put(".json", "application/json");


        MIME_TYPES.put(".srt", "application/x-subrip");
        MIME_TYPES.put(".ssa", "text/x-ssa");
        MIME_TYPES.put(".ass", "text/x-ssa");
        MIME_TYPES.put(".smi", "application/x-sami");
    }

    /**
     * Closes each argument in order and skips nulls. An IOException from one is printed and the
     * loop goes on, so the remaining arguments are still closed; unchecked exceptions propagate.
     */
    public static void closeQuietly(Closeable... closeables) {

        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. A missing path returns at once. When listFiles returns null, only the
     * directory itself is tried, and no failure is reported.
     */
    public static void deleteRecursively(File f) {

        if (! f.exists()) {
            return;
        }

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File c : files) deleteRecursively(c);
            }
        }
        f.delete();
    }

    /**
     * Removes only a regular file; a null, missing or directory argument is left alone, and the
     * delete result is ignored.
     */
    public static void deleteFileIfExists(File file) {
        if (file == null) {
            return;
        }

        if (! file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        }
    }


    /**
     * Sums file lengths over the whole tree. A missing path yields 0, and so does a directory
     * whose listing comes back null.
     */
    public static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isDirectory()) {
            long dirSize = 0;
            File[] subFiles = file.listFiles();
            if (subFiles != null) {
                for (File f : subFiles) {
                    dirSize += getSize(f);
                }
            }
            return dirSize;
        } else {
            return file.length();
        }
    }

    /**
     * Returns the first table key whose MIME type occurs, ignoring case, inside type, so
     * "video/mp4; codecs=avc1" still matches .mp4. Empty input or no match gives null. HashMap
     * order is not fixed, so when keys share a type, or one type contains another ("audio/aacp"
     * contains "audio/aac"), which key comes back is undefined.
     */
    public static String getExtensionFromMime(String type) {

        if (StringUtils.isEmpty(type)) {
            return null;
        }

        for (String key : MIME_TYPES.keySet()) {
            String mimeType = MIME_TYPES.get(key);
            if (type.toLowerCase().contains(mimeType.toLowerCase())) {
                return key;
            }
        }
        return null;
    }

    /**
     * Opens the Uri only to sniff its first bytes; any failure is printed and falls back to UTF-8,
     * so callers always get a charset name.
     */
    public static String detectCharset(Context context, Uri uri) {

        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            String charset = detectCharsetFromBom(is);
            return charset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UTF-8";
    }


    /**
     * Reads up to three bytes and tests fixed prefixes in order; the first two tests use only two
     * bytes. A short read leaves the unread slots at zero. An empty stream or an unmatched prefix
     * gives UTF-8. The consumed bytes are not pushed back, which is why text is read through a
     * freshly opened stream.
     */
    private static String detectCharsetFromBom(InputStream is) throws IOException {
        byte[] bom = new byte[3];
        int len = is.read(bom, 0, 3);
        if (len == -1) {
            return "UTF-8";
        }

        if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
            return "UTF-16LE";
        } else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
            return "UTF-16BE";
        } else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
            return "UTF-8";
        } else if (bom[0] == (byte) 0x0A && bom[1] == (byte) 0x5B && bom[2] == (byte) 0x30) {
            return "UTF-8"; //部分 \n 时
        } else if (bom[0] == (byte) 0x0D && bom[1] == (byte) 0x0A && bom[2] == (byte) 0x5B) {
            return "GBK"; //部分以 \r\n 分行
        } else if (bom[0] == (byte) 0x5B && bom[1] == (byte) 0x54 && bom[2] == (byte) 0x49) {
            return "windows-1251"; // [TI 为 windows-1251
        } else {
            return "UTF-8";
        }
    }

    public static String getMimeType(String fileUrl) {

        int i = fileUrl.lastIndexOf(".");
        if (i < 0) {
            return "*/*";
        }
        String suffix = fileUrl.substring(i, fileUrl.length());
        suffix = suffix.toLowerCase();

        String type = MIME_TYPES.get(suffix.toLowerCase());
        if (type != null) {
            return type;
        }

        return "*/*";
    }

    /**
     * Any failure, including a missing asset, is rethrown unchecked as a RuntimeException.
     */
    public static String readAssetText(Context context, String path) {
        try (InputStream in = context.getResources().getAssets().open(path)) {

            byte[] buffer = IOUtils.toByteArray(in);    //将文件中的字节全部读取到byte数组中
            String text = new String(buffer, "utf-8");
            return text;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String readText(Context context, Uri uri) throws IOException {
        return readTextWithCharset(context, uri, "utf-8");
    }

    /**
     * The whole content is held in memory as bytes before decoding. An unknown charset name raises
     * UnsupportedEncodingException, which is an IOException.
     */
    public static String readTextWithCharset(Context context, Uri uri, String charset) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {

            byte[] buffer = IOUtils.toByteArray(in);    //将文件中的字节全部读取到byte数组中
            String text = new String(buffer, charset);
            return text;
        }
    }

    /**
     * Copies in 1 MiB chunks and reports the running total after each write, e.g. a 2.5 MiB file
     * reports 1048576, 2097152, 2621440. The total is tracked only when progress is non-null.
     */
    public static void copyFileToUri(Context context, File file,
                                     Uri uri, Consumer<Long> progress) throws IOException {

        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = new FileInputStream(file);
             OutputStream out = resolver.openOutputStream(uri);) {

            byte[] buffer = new byte[1024 * 1024];

            long total = 0;
            while (true) {

                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);

                if (progress != null) {
                    total += len;
                    progress.accept(total);
                }
            }

            out.flush();
        }
    }

    /**
     * Encodes the whole string as UTF-8 without a byte-order mark and writes it in one call,
     * matching what readText decodes.
     */
    public static void writeText(Context context, String text, Uri uri) throws IOException {


        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] bytes = text.getBytes("utf-8");
            out.write(bytes);
            out.flush();
        }
    }
}
