/*
 * Turns a downloaded DASH manifest and its segment files into one output file with ffmpeg.
 * hardMerge picks a path: either ffmpeg reads the manifest directly, or a SoftMergeTask runs on a
 * new thread. softMerge concatenates each adaptation set's init and segment files into one
 * temporary file per set, then has ffmpeg mux the video and audio files. Both paths launch ffmpeg
 * through runFfmpeg, whose MergeCallback brings control back to finishMerge, and finishMerge
 * reports a MergeResult to the caller's consumer. readAttributes and writeAttributes copy String
 * fields to and from XML attributes by reflection.
 */
package media.mpdmerge;

import android.content.Context;
import android.util.Log;

import com.valretro.download.api.MergeResult;
import com.valretro.download.core.DownloadTask;
import com.valretro.download.core.FFmpegLogRunner;
import com.valretro.download.mpd.AdaptationSet;
import com.valretro.download.mpd.MPDMergeData;
import com.valretro.download.mpd.Mpd;
import com.valretro.download.mpd.SegmentList;
import com.valretro.download.mpd.SegmentURL;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.dom4j.Element;

import app.util.FileHelper;
import app.util.UrlFileUtils;

public class MpdMerger {

    /**
     * Runs softMerge on the calling thread, so reading and appending every segment file blocks the
     * caller until ffmpeg has been launched or the failure has been reported.
     */
    public static void mergeMpd(MPDMergeData mergeData, File targetFile, String codec,
                                Context context, Consumer<MergeResult> callback) {
        softMerge(mergeData, targetFile, codec, context, callback);
    }


    /**
     * Public bridge for MergeCallback, which lives in another class and so cannot reach the
     * private finishMerge; all arguments pass through unchanged.
     */
    public static void onFfmpegFinished(MPDMergeData mergeData, Context context, File file, Consumer callback, long executionId, int returnCode) {
        finishMerge(mergeData, context, file, callback, executionId, returnCode);
    }


    private static void runFfmpeg(Context context,
                                  MPDMergeData mergeData, String command, File targetMp4,
                                  Consumer<MergeResult> callback) {
        Log.d(MpdMerger.class.getSimpleName(), "执行ffmpeg命令:" + command);

        // FFmpegLogRunner receives only the command and this callback, so everything finishMerge
        // needs later has to travel inside the MergeCallback.
        FFmpegLogRunner.runCommand(command, new MergeCallback(mergeData, context, targetMp4, callback));
    }


    /**
     * 字符串解析成时间
     */
    public static int parseDuration(String duration) {
        //PT1H15M47.454S
        duration = duration.replace("PT", "");
        // Example "PT1H15M47.454S" becomes "1H15M47.454S". Splitting on H gives hour 1 and leaves
        // "15M47.454S", M gives minute 15 and leaves "47.454S", and S gives 47.454, truncated to
        // 47, for a total of 3600 + 900 + 47 = 4547. Absent units stay 0. A fractional hour or
        // minute makes Integer.parseInt throw NumberFormatException.
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (duration.contains("H")) {
            String[] a = duration.split("H");
            hour = Integer.parseInt(a[0]);
            // When the unit is the last character, split drops the trailing empty string, so a has
            // length 1 and the remainder becomes "".
            duration = a.length > 1 ? a[1] : "";
        }
        if (duration.contains("M")) {
            String[] a = duration.split("M");
            minute = Integer.parseInt(a[0]);
            duration = a.length > 1 ? a[1] : "";
        }
        if (duration.contains("S")) {
            String[] a = duration.split("S");
            second = (int) Double.parseDouble(a[0]);
        }
        return hour * 3600 + minute * 60 + second;
    }


    /**
     * Writes the ffmpeg log for executionId to a file named "log" beside the manifest, replacing
     * any earlier one. If writing the log fails, the error is only printed and the result is still
     * delivered. The callback is called once on every path.
     */
    private static void finishMerge(MPDMergeData mergeData, Context context, File targetMp4,
                                    Consumer<MergeResult> callback, long executionId, int returnCode) {
        // 保存ffmpeg日志
        File logFile = new File(mergeData.mpdFile.getParentFile().getAbsolutePath() + "/log");
        try {
            FileHelper.deleteFileIfExists(logFile);
            FileUtils.writeStringToFile(logFile, FFmpegLogRunner.getLog(executionId), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (returnCode == 0) {
            MergeResult mergeResult = new MergeResult();
            mergeResult.success = true;

            try {
                // A zero return code counts as success only if copying the output into the media
                // store also succeeds; otherwise the result carries that exception.
                mergeResult.targetFile = DownloadTask.saveToMediaStore(context, mergeData.plan, targetMp4);
            } catch (Exception e) {
                e.printStackTrace();
                mergeResult.success = false;
                mergeResult.error = e;
            }

            callback.accept(mergeResult);
        } else {
            MergeResult mergeResult = new MergeResult();
            mergeResult.success = false;
            // Any nonzero return code becomes an IOException that names the code. Details are only
            // in the log file written above.
            mergeResult.error = new IOException("ffmpeg error code: " + returnCode);
            callback.accept(mergeResult);
        }
    }

    /**
     * 软合并
     * 将文件依次读取出来再写进去
     */
    private static void softMerge(MPDMergeData mergeData, File targetFile, String codec,
                                  Context context, Consumer<MergeResult> callback) {
        Log.d(MpdMerger.class.getSimpleName(), "开始软合并");

        // Segment paths from the manifest are resolved against this directory, and the temporary
        // merged files are written into it as well.
        String mpdFilePathDir = mergeData.mpdFile.getParent() + "/";

        File videoFile = null;
        File audioFile = null;
        try {
            Iterator<AdaptationSet> iterator = Mpd.parse("", FileUtils.readFileToString(mergeData.mpdFile, "utf-8")).
                    period.adaptationSetList.iterator();
            while (iterator.hasNext()) {
                AdaptationSet adaptationSet = iterator.next();

                // 获取文件格式
                SegmentList list = adaptationSet.representationList.get(0).segmentList;
                String mediaUrl = list.segmentURLList.get(0).media;
                String format = mediaUrl.substring(mediaUrl.lastIndexOf("."));

                // A random UUID name keeps sets and earlier runs apart. The delete is needed
                // because every write below appends.
                File mergeFile = new File(mpdFilePathDir + UUID.randomUUID().toString() + format);
                FileHelper.deleteFileIfExists(mergeFile);

                // The init segment is written first so the merged file begins with it. It is
                // skipped if it is missing or resolves outside the directory.
                if (list.initialization != null) {
                    File initMpdFile = resolveInDir(mpdFilePathDir, list.initialization.sourceURL);
                    if (initMpdFile != null && initMpdFile.exists()) {
                        FileUtils.writeByteArrayToFile(mergeFile, FileUtils.readFileToByteArray(initMpdFile), true);
                    }
                }


                // 依次追加分片
                for (SegmentURL segmentURL : list.segmentURLList) {
                    // Segments are appended in manifest order. Missing ones, and ones that resolve
                    // outside the directory, are skipped without error, so the merged file can
                    // have gaps.
                    File mpdFile = resolveInDir(mpdFilePathDir, segmentURL.media);

                    // 这种情况忽略
                    if (mpdFile == null || !mpdFile.exists()) {
                        continue;
                    }
                    FileUtils.writeByteArrayToFile(mergeFile, FileUtils.readFileToByteArray(mpdFile), true);
                }

                // Sets of any other content type are concatenated but not used. If two sets share
                // a type, the later one replaces the earlier one here.
                if ("video".equals(adaptationSet.contentType)) {
                    videoFile = mergeFile;
                }
                if ("audio".equals(adaptationSet.contentType)) {
                    audioFile = mergeFile;
                }
            }

            // If no video or no audio set was found, one of these length calls throws
            // NullPointerException, which becomes a failed result in the catch.
            Log.d(MpdMerger.class.getSimpleName(), "音频大小" + UrlFileUtils.formatFileSize(audioFile.length()));
            Log.d(MpdMerger.class.getSimpleName(), "视频大小" + UrlFileUtils.formatFileSize(videoFile.length()));
            Log.d(MpdMerger.class.getSimpleName(), "软合并成功，开始转换格式");

            // The video file is the first input and the audio file the second. Quoting the paths
            // keeps paths with spaces intact, and "-c copy" copies both streams into targetFile.
            String command = "-i \"" + videoFile + "\"";
            command += " -i \"" + audioFile.getAbsolutePath() + "\"";
            command += " -c copy \"" + targetFile.getAbsolutePath() + "\"";

            // For "aac", the audio is re-encoded to AAC with the ADTS-to-ASC bitstream filter
            // while the video is still copied. The swap relies on the exact "-c copy" text built
            // above.
            if (codec.equals("aac")) {
                command = command.replace("-c copy", "-vcodec copy -acodec aac -absf aac_adtstoasc");
            }

            // No result is delivered here on success; it arrives later through MergeCallback and
            // finishMerge.
            MpdMerger.runFfmpeg(context, mergeData, command, targetFile, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // 清理要合并的文件
            FileHelper.deleteFileIfExists(videoFile);
            FileHelper.deleteFileIfExists(audioFile);

            MergeResult mergeResult = new MergeResult();
            mergeResult.success = false;
            mergeResult.error = e;
            callback.accept(mergeResult);
        }
    }


    /**
     * 合并：hardware 直接运行ffmpeg，software 在新线程中软合并
     */
    public static void hardMerge(Context context,
                                 MPDMergeData mergeData, String hardwareOrSoftware, String codec,
                                 Consumer<MergeResult> callback) {

        // The output is always video.mp4 beside the manifest. It is deleted first so that no
        // leftover from an earlier run remains.
        File outputPath = new File(mergeData.mpdFile.getParent() + "/video.mp4");

        FileHelper.deleteFileIfExists(outputPath);

        // Manifests larger than 40 × 1024 = 40960 bytes force the software path whatever mode was
        // requested; for example, a 45000-byte manifest is soft-merged even if "hardware" was
        // requested.
        if (mergeData.mpdFile.length() > 40 * 1024) {
            Log.d(MpdMerger.class.getSimpleName(), "mpd文件超过50K， 文件大小为: " + UrlFileUtils.formatFileSize(mergeData.mpdFile.length()));
            // 改用软合并
            hardwareOrSoftware = "software";
        }

        if ("hardware".equals(hardwareOrSoftware)) {
            // On the hardware path, ffmpeg reads the manifest itself as its single input and
            // resolves the segments on its own.
            String command = "-allowed_extensions ALL -i \"" + mergeData.mpdFile.getAbsolutePath() + "\"";
            command += " -c copy \"" + outputPath.getAbsolutePath() + "\"";

            if (codec.equals("aac")) {
                command = command.replace("-c copy", "-vcodec copy -acodec aac -absf aac_adtstoasc");
            }

            runFfmpeg(context, mergeData, command, outputPath, callback);
        } else if ("software".equals(hardwareOrSoftware)) {
            SoftMergeTask task = new SoftMergeTask(mergeData, outputPath, codec, context, callback);
            new Thread(task).start();
        }
    }


    /**
     * 解析目录下的文件，超出该目录时返回 null
     */
    private static File resolveInDir(String dir, String name) throws IOException {
        // Canonical paths resolve "..", so from base /data/d the name "../x" becomes /data/x,
        // which fails the prefix test and returns null. Adding the separator stops a sibling such
        // as /data/dX from passing. name is joined to dir as plain text, so dir must end with a
        // separator; softMerge passes one ending in "/".
        String basePath = new File(dir).getCanonicalPath();
        File file = new File(dir + name);
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            return null;
        }
        return file;
    }


    public static void readAttributes(Object bean, Element e) {
        try {
            // Only fields declared on the bean's own class are visited; inherited, static and
            // non-String fields are left alone. An attribute that is absent sets the field to
            // null.
            for (Field field : bean.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                if (field.getType() != String.class) continue;
                field.setAccessible(true);
                field.set(bean, e.attributeValue(field.getName()));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    public static void writeAttributes(Object bean, Element e) {
        try {
            for (Field field : bean.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                if (field.getType() != String.class) continue;
                field.setAccessible(true);
                Object o = field.get(bean);
                // Null fields are skipped, so no attribute is written for them. Attribute names
                // are the Java field names exactly.
                if (o == null) continue;
                String value = (String) o;
                e.addAttribute(field.getName(), value);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
