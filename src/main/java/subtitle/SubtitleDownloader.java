/*
 * Wraps two background jobs, a subtitle search and a zip download, around a shared run helper.
 * Each public method builds an anonymous Task whose work() runs off the UI thread; run turns a
 * thrown exception into the task's result, and onSuccess then either shows that error or casts the
 * value and hands it to the caller's consumer. download writes into a cache folder keyed by the
 * link, extracts the archive there and picks one file with findSubtitle. Callers get no callback
 * at all when the work fails.
 */
package subtitle;

import android.app.Activity;
import android.widget.Toast;

import com.github.wtekiela.opensub4j.api.OpenSubtitles;
import com.github.wtekiela.opensub4j.impl.OpenSubtitlesImpl;
import com.github.wtekiela.opensub4j.response.SubtitleInfo;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.function.Consumer;

import app.util.AsyncDialogTask;
import app.util.FileHelper;
import app.util.HttpDownloader;
import app.util.UrlFileUtils;
import app.util.ZipExtractor;

/**
 * Searches OpenSubtitles (XML-RPC, anonymous login; the system property "opensubtitles.url" may name
 * another endpoint) and fetches a subtitle's zip, handing back the subtitle file inside it. Work runs
 * in the background; callbacks run on the UI thread, errors are shown as a toast.
 */
public class SubtitleDownloader {
    /**
     * Used only when the opensubtitles.url system property is unset.
     */
    private static final String API_URL = "https://api.opensubtitles.org/xml-rpc";
    private static final String USER_AGENT = "TemporaryUserAgent";
    /**
     * Checked in this order against lower-cased names; any of them makes a file a preferred match
     * in findSubtitle.
     */
    private static final String[] SUBTITLE_EXTENSIONS = {".srt", ".ass", ".ssa", ".vtt", ".sub"};

    public static void search(Activity activity, boolean showDialog, String keyword, String language, Consumer<List<SubtitleInfo>> callback) {
        run(activity, showDialog, "searching...", new Task() {
            @Override
            Object work() throws Exception {
                // A new client for each search, so no session outlives a single call.
                OpenSubtitles client = new OpenSubtitlesImpl(new URL(System.getProperty("opensubtitles.url", API_URL)));
                // The login has to come before the search; logout sits in finally so the session
                // is closed even when the search throws.
                client.login("en", USER_AGENT);
                try {
                    // Both arguments after the keyword are null, so only the language and the
                    // keyword narrow the search.
                    return client.searchSubtitles(language, keyword, null, null);
                } finally {
                    client.logout();
                }
            }
        }, callback);
    }

    public static void download(Activity activity, boolean showDialog, String zipDownloadLink, Consumer<File> callback) {
        run(activity, showDialog, "downloading...", new Task() {
            @Override
            Object work() throws Exception {
                // Each link gets its own folder named by the link's MD5, so two downloads of
                // different links never share files.
                File dir = new File(activity.getCacheDir(), "subtitle/" + UrlFileUtils.md5(zipDownloadLink));
                // Clearing first keeps files from an earlier download of the same link out of
                // findSubtitle's search.
                FileHelper.deleteRecursively(dir);
                dir.mkdirs();
                File zip = new File(dir, "subtitle.zip");
                HttpDownloader.downloadFile(zipDownloadLink, null, zip.getPath(), null);
                ZipExtractor.unzip(zip.getPath(), dir.getPath());
                // The zip is removed before the search, because otherwise findSubtitle could
                // return subtitle.zip itself as the fallback file.
                zip.delete();
                File found = findSubtitle(dir);
                // findSubtitle returns some file whenever the extracted tree holds any file at
                // all, so this is only reached for an archive with no files in it.
                if (found == null) {
                    throw new IllegalStateException("no subtitle in archive");
                }
                return found;
            }
        }, callback);
    }

    /**
     * Walks the tree depth first in listing order and returns the first file ending in a subtitle
     * extension; failing that, the first file it met. With readme.txt listed before a.srt it
     * returns a.srt, and with readme.txt alone it returns readme.txt.
     */
    private static File findSubtitle(File dir) {
        File other = null;
        for (File file : dir.listFiles()) {
            // A subfolder's result, which may be that subfolder's own fallback, is judged here
            // like a plain file.
            File found = file.isDirectory() ? findSubtitle(file) : file;
            if (found == null) {
                continue;
            }
            for (String extension : SUBTITLE_EXTENSIONS) {
                if (found.getName().toLowerCase().endsWith(extension)) {
                    return found;
                }
            }
            // Only the first non-matching file is kept, so later ones never replace it.
            if (other == null) {
                other = found;
            }
        }
        return other;
    }

    /**
     * Lets the two public methods pass their work into run as one object whose result type is
     * Object.
     */
    private abstract static class Task {
        abstract Object work() throws Exception;
    }

    /**
     * Errors never reach the callback: they are caught in the background and shown as a toast, so
     * the consumer runs only on success.
     */
    private static <T> void run(Activity activity, boolean showDialog, String message, Task task, Consumer<T> callback) {
        AsyncDialogTask.TaskOptions options = new AsyncDialogTask.TaskOptions();
        options.showDialog = showDialog;
        options.message = message;
        AsyncDialogTask.execute(activity, options, new AsyncDialogTask.TaskCallback() {
            @Override
            public Object doInBackground(AsyncDialogTask.TaskRunner runner) {
                try {
                    return task.work();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception is returned as the result rather than rethrown, and onSuccess
                    // tells it apart with instanceof.
                    return e;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object result) {
                if (result instanceof Exception) {
                    Toast.makeText(activity, "error: " + ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Unchecked: T is trusted to match what the task returns, List<SubtitleInfo>
                    // for search and File for download.
                    callback.accept((T) result);
                }
            }
        });
    }
}
