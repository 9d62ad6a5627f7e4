package media.m3u8merge;

import android.content.Context;
import android.util.Log;

import com.valretro.download.api.MergeResult;
import com.valretro.download.core.DownloadTask;
import com.valretro.download.m3u8.ExtInf;
import com.valretro.download.m3u8.ExtXMedia;
import com.valretro.download.m3u8.ExtXStreamInf;
import com.valretro.download.m3u8.M3U8;
import com.valretro.download.m3u8.M3U8MergeData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import app.util.FileHelper;
import ffmpeg.FfmpegMerger;

/**
 * Local HLS playlists and their merge: write() makes a VOD playlist over downloaded segments,
 * merge() turns a task's local playlist (video.m3u8 or the master stream.m3u8, plus subtitle
 * playlists) into video.mp4 beside it with ffmpeg (log beside it, result saved to the media store).
 * Modes: "hardware" gives the playlist itself to ffmpeg; "software" first concatenates each media
 * playlist's segments into one file; "without-transcoding" only concatenates the video segments
 * (no ffmpeg).
 */
public final class M3U8Writer {

    private static final String TAG = "M3U8Writer";

    /** VOD playlist text over the segments as given (url relative to the playlist's folder). */
    public static String write(List<ExtInf> list) {
        double target = 1;
        StringBuilder body = new StringBuilder();
        for (ExtInf ts : list) {
            target = Math.max(target, ts.duration);
            body.append("#EXTINF:").append(String.format(Locale.ROOT, "%.3f", ts.duration)).append(",\n")
                    .append(ts.url).append('\n');
        }
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(target)
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n" + body + "#EXT-X-ENDLIST\n";
    }

    /** Asynchronous; the consumer gets the result on a background thread. */
    public static void merge(Context context, M3U8MergeData data, String mode, String codec, Consumer<MergeResult> consumer) {
        File dir = data.m3u8File.getParentFile();
        List<File> subtitles = data.subtitleFileList == null ? Collections.emptyList() : data.subtitleFileList;
        if ("software".equals(mode) || "without-transcoding".equals(mode)) {
            new Thread(() -> concatMerge(context, data, subtitles, mode, codec, consumer)).start();
            return;
        }
        File out = new File(dir, "video.mp4");
        FileHelper.deleteFileIfExists(out);
        List<String> inputs = Collections.singletonList(data.m3u8File.getAbsolutePath());
        FfmpegMerger.executeCommand(context, data.plan, data.m3u8File, command(inputs, true, subtitles, codec, out), out, consumer);
    }

    private static void concatMerge(Context context, M3U8MergeData data, List<File> subtitles, String mode, String codec, Consumer<MergeResult> consumer) {
        File dir = data.m3u8File.getParentFile();
        List<String> inputs = new ArrayList<>();
        try {
            // A master playlist lists the video playlist and the audio renditions; a media playlist is itself the video.
            M3U8 m3u8 = readLocal(data.m3u8File);
            List<File> playlists = new ArrayList<>();
            if (m3u8.isMaster()) {
                ExtXStreamInf stream = m3u8.EXT_X_STREAM_INF_LIST.get(0);
                playlists.add(resolveInDir(dir, stream.url));
                for (ExtXMedia media : m3u8.EXT_X_MEDIA_LIST) {
                    if ("AUDIO".equals(media.TYPE) && media.URI != null) playlists.add(resolveInDir(dir, media.URI));
                }
            } else {
                playlists.add(data.m3u8File);
            }
            for (File playlist : playlists) {
                inputs.add(concatSegments(dir, playlist).getAbsolutePath());
                if ("without-transcoding".equals(mode)) break;
            }
            if ("without-transcoding".equals(mode)) {
                MergeResult result = new MergeResult();
                result.targetFile = DownloadTask.saveToMediaStore(context, data.plan, new File(inputs.get(0)));
                result.success = true;
                consumer.accept(result);
                return;
            }
            File out = new File(dir, "video.mp4");
            FileHelper.deleteFileIfExists(out);
            FfmpegMerger.executeCommand(context, data.plan, data.m3u8File, command(inputs, false, subtitles, codec, out), out, consumer);
        } catch (Exception e) {
            e.printStackTrace();
            for (String input : inputs) FileHelper.deleteFileIfExists(new File(input));
            MergeResult result = new MergeResult();
            result.success = false;
            result.error = e;
            consumer.accept(result);
        }
    }

    /** Appends the playlist's existing segment files, in order, to "<playlist name>_all.<ext>". */
    private static File concatSegments(File dir, File playlist) throws IOException {
        M3U8 m3u8 = readLocal(playlist);
        if (m3u8.EXT_INF_LIST.isEmpty()) throw new IOException("no segment in " + playlist.getName());
        String first = m3u8.EXT_INF_LIST.get(0).url;
        String ext = first.lastIndexOf('.') > first.lastIndexOf('/') ? first.substring(first.lastIndexOf('.')) : ".ts";
        String name = playlist.getName();
        File merged = new File(dir, (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + "_all" + ext);
        FileHelper.deleteFileIfExists(merged);
        try (OutputStream os = new FileOutputStream(merged)) {
            for (ExtInf ts : m3u8.EXT_INF_LIST) {
                File segment = resolveInDir(dir, ts.url);
                if (!segment.isFile()) continue; // missing segments are skipped
                Files.copy(segment.toPath(), os);
            }
        }
        Log.d(TAG, "concatenated " + playlist.getName() + " into " + merged.getName() + ": " + merged.length());
        return merged;
    }

    private static String command(List<String> inputs, boolean playlists, List<File> subtitles, String codec, File out) {
        StringBuilder cmd = new StringBuilder();
        for (String input : inputs) {
            cmd.append(playlists ? "-allowed_extensions ALL -i \"" : "-i \"").append(input).append("\" ");
        }
        for (File subtitle : subtitles) {
            cmd.append("-allowed_extensions ALL -i \"").append(subtitle.getAbsolutePath()).append("\" ");
        }
        if (!subtitles.isEmpty()) {
            // Explicit maps keep every subtitle input beside the video and audio.
            for (int i = 0; i < inputs.size(); i++) cmd.append("-map ").append(i).append(":v? -map ").append(i).append(":a? ");
            for (int i = 0; i < subtitles.size(); i++) cmd.append("-map ").append(inputs.size() + i).append(":s? ");
        }
        cmd.append("-c copy ");
        if ("aac".equals(codec)) cmd.append("-c:a aac ");
        if (!subtitles.isEmpty()) cmd.append("-c:s mov_text ");
        return cmd.append('"').append(out.getAbsolutePath()).append('"').toString();
    }

    private static M3U8 readLocal(File playlist) throws IOException {
        return M3U8.parse("", new String(Files.readAllBytes(playlist.toPath()), StandardCharsets.UTF_8));
    }

    /** A name inside dir; names that escape it are refused. */
    private static File resolveInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("outside the task folder: " + name);
        }
        return file;
    }
}
