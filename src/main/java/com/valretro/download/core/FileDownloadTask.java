/*
 * Downloads one URL into a file under savePath on one thread while a second thread samples that
 * file's size every 1.5 seconds to report speed. When the body ends, onDownloadFinished decides
 * what was fetched: an M3U8 playlist, an MPD manifest or a YouTube watch URL changes the plan's
 * type, and anything else is saved to the media store and the task finished. The volatile flags
 * set by start and cleared by stop end both loops; a stopped read loop surfaces as an IOException
 * passed to fail. The partial file is kept between starts so the next start can resume with a
 * Range request.
 */
package com.valretro.download.core;

import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.util.FileHelper;
import app.util.HttpDownloader;
import app.util.UrlFileUtils;

import com.valretro.download.component.DownloadService;
import com.valretro.download.m3u8.M3U8;
import com.valretro.download.mpd.Mpd;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public final class FileDownloadTask extends DownloadTask {
    private static final String LOG_TAG = "FileDownloadTask";

    /**
     * Written by both threads: the read loop sets percent and text, the monitor sets speed;
     * ProgressInfo locks each setter.
     */
    private ProgressInfo progressInfo = new ProgressInfo();
    /**
     * Loop condition of monitorSpeed; cleared by stop, by onDownloadFinished or by an interrupt of
     * the monitor thread.
     */
    private volatile boolean monitoring = false;
    /**
     * Loop condition of the read loop; clearing it makes the loop fall through to the "download
     * pause" exception.
     */
    private volatile boolean downloading = false;
    /**
     * Set in start by appending "file" directly to savePath, with no separator added; its existing
     * length drives the Range resume.
     */
    private File outputFile;

    public FileDownloadTask(DownloadService service, long taskId) {
        super(service, taskId);
    }

    /**
     * Runs on its own thread: sends the request, reads the response in 1 MiB chunks into
     * outputFile, updates progress after each chunk, and on end of stream hands over to
     * onDownloadFinished. Any error, including a pause, ends in fail; streams and connection are
     * closed in every case.
     */
    private void download(final Plan plan) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            long contentLength = 0;
            Map<String, String> header = plan.getHeader();
            // Resume: a non-empty partial file asks only for the remaining bytes, and a partial
            // answer is appended to that file.
            if (outputFile.exists() && outputFile.length() > 0) {
                // Example: a 5000-byte partial file sends "Range: bytes=5000-".
                header.put("Range", "bytes=" + outputFile.length() + "-");
            }
            connection = HttpDownloader.openConnection(plan.url, header);
            // Header names are lowercased and only the first value kept, so the "content-length"
            // lookup below does not depend on the server's capitalisation.
            Map<String, String> spotHeader = new HashMap<>();
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            for (String key : headerFields.keySet()) {
                if (StringUtils.isEmpty(key)) {
                    //如果key为空,是状态行,跳过
                    continue;
                }
                spotHeader.put(key.toLowerCase(), headerFields.get(key).get(0));
            }
            // Only a 206 answer continues the partial file. A server that ignores Range sends the
            // whole body with 200, which replaces the file.
            boolean resumed = connection.getResponseCode() == 206;
            String contentLengthStr = spotHeader.get("content-length");
            if (StringUtils.isNotEmpty(contentLengthStr)) {
                // A non-numeric value throws and ends in fail. For a 206 the header counts only
                // the remaining bytes, so the bytes on disk are added: 5000 on disk plus 3000 sent
                // gives a total of 8000.
                contentLength = Long.parseLong(contentLengthStr);
                if(resumed){
                    contentLength += outputFile.length();
                }
            }
            connection.connect();
            inputStream = connection.getInputStream();
            // Appends for a resumed answer; otherwise the existing file is truncated and rewritten
            // from byte zero.
            fileOutputStream = new FileOutputStream(outputFile, resumed);
            byte[] b = new byte[1024 * 1024];
            int readLength = -1;
            while (downloading) {
                readLength = inputStream.read(b);
                // read returns -1 at end of stream, which is taken as success; the connection's
                // URL, rather than plan.url, is what the classification in onDownloadFinished
                // inspects.
                if (readLength <= 0) {
                    fileOutputStream.flush();
                    Log.d(LOG_TAG, "下载文件成功");
                    onDownloadFinished(connection.getURL().toString());
                    return;
                }
                fileOutputStream.write(b, 0, readLength);
                // Progress comes from the file's length, which already includes the bytes of
                // earlier runs: with 2000 of 8000 bytes on disk the percent is 25. Without a known
                // length the percent stays 0 and the text shows the size.
                long downloadSize = outputFile.length();
                if(contentLength > 0) {
                    int percent = (int) ((downloadSize / (double) contentLength) * 100);
                    progressInfo.setProgress(percent, percent + "%");
                }else{
                    progressInfo.setProgress(0, UrlFileUtils.formatFileSize(downloadSize));
                }
            }
            // Reached only when downloading was cleared, so a stop is reported through the same
            // fail path as an error.
            throw new IOException("download pause");
        } catch (final Exception e) {
            fail(e);
        } finally {
            FileHelper.closeQuietly(inputStream, fileOutputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Speed is the growth of the file between two samples 1.5 seconds apart, not a per-second
     * figure: 3,000,000 then 4,500,000 bytes sets a speed of 1,500,000. While the file stays empty
     * each pass counts as the first sample again, and progress is published only when the file
     * grew.
     */
    private void monitorSpeed() {
        long preSize = 0;
        while (monitoring) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                monitoring = false;
                break;
            }
            if (preSize == 0) {//第一次只记录已下载大小,不更新速度
                preSize = outputFile.length();
                continue;
            }
            long downloadSize = outputFile.length();
            long speed = downloadSize - preSize;
            preSize = downloadSize;
            if (speed > 0) {
                progressInfo.setSpeed(speed);
                publishProgress();
            }
        }
        Log.d(LOG_TAG, "速度监控线程死亡");
    }

    /**
     * Classifies the finished file. Files under 2 MiB are read as text: a first non-blank line
     * starting with "#EXTM3U", in any letter case, marks M3U8; otherwise an XML root element named
     * exactly "MPD" marks a manifest. Only when neither matches is the URL checked against YouTube
     * prefixes, and only then is the file stored as the result.
     */
    private void onDownloadFinished(String url) {
        monitoring = false; // the transfer is over: the early returns below must not leave the monitor running
        try {
            boolean isM3u8 = false;
            boolean isMpd = false;
            if (outputFile.length() < 2 * 1024 * 1024) {//小于2M才可能是m3u8
                String text = FileUtils.readFileToString(outputFile, "utf-8");
                Log.d(LOG_TAG, text);
                for (String line : text.split("\n", Integer.MAX_VALUE)) {
                    if (StringUtils.isEmpty(line.trim())) {
                        continue;
                    }
                    if (line.trim().toUpperCase().startsWith("#EXTM3U")) {
                        isM3u8 = true;
                    }
                    // Only the first non-blank line is examined, whether or not it matched.
                    break;
                }
                if (!isM3u8) {
                    try {
                        SAXReader reader = new SAXReader();
                        //不加载外部实体
                        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                        Document xmlDoc = reader.read(new ByteArrayInputStream(text.getBytes("utf-8")));
                        String nodeName = xmlDoc.getRootElement().getName();
                        isMpd = nodeName.equals("MPD");
                    } catch (Exception e) {//do nothing when not mpd file
                    }
                }
            }
            if (isM3u8) {
                Log.d(LOG_TAG, "下载的是m3u8");
                String text = FileUtils.readFileToString(outputFile, "utf-8");
                M3U8 m3u8 = M3U8.parse(url, text);
                Log.d(LOG_TAG, "转换下载m3u8完成");
                outputFile.delete();//删除文件
                // A master playlist lists variant streams, so the plan switches to M3U8, the
                // playlist is saved and a resolution choice is requested instead of restarting.
                if (m3u8.isMaster()) {
                    //m3u8文件中假如包含m3u8，则是组合集合流
                    Plan.changeType(getTaskId(), url, Plan.Type_M3U8);
                    M3U8DownloadTask.saveM3U8(savePath, null, m3u8);
                    notifyResolution();
                    return;
                }
                //分段流
                if (m3u8.isLive()) {//直播流
                    Plan.changeType(getTaskId(), url, Plan.Type_M3U8_Live);
                } else {
                    Plan.changeType(getTaskId(), url, Plan.Type_M3U8);
                    M3U8DownloadTask.saveM3U8(savePath, null, m3u8);
                }
                //m3u8处理完毕
                TaskStarter.startTask(getTaskId(), true);
                return;
            }
            if (isMpd) {
                String text = FileUtils.readFileToString(outputFile, "utf-8");
                Log.d(LOG_TAG, "下载MPD: " + text);
                Mpd mpd = Mpd.parse(url, text);
                outputFile.delete();//删除文件
                // The manifest's live flag chooses between the live and fixed MPD plan types; both
                // save the manifest and request a resolution.
                int planType = mpd.isLive() ? Plan.Type_Mpd_Live : Plan.Type_Mpd;
                Plan.changeType(getTaskId(), url, planType);
                Mpd.writeMpd2File(savePath, mpd);
                notifyResolution();
                return;
            }

            if(url.startsWith("https://www.youtube.com/watch")
                    || url.startsWith("https://m.youtube.com/watch")
                    || url.startsWith("https://youtu.be/")){
                Plan.changeType(getTaskId(), url, Plan.Type_Yt);
                notifyResolution();
                return;
            }

            if (!outputFile.exists()) {
                throw new IOException("file not exists");
            }
            // Plain file: once copied to the media store the saved location is recorded and the
            // local copy deleted, so a later start does not resume from it.
            Plan plan = Plan.getPlan(getTaskId());
            //保存至媒体库
            DocumentFile documentFile = saveToMediaStore(getContext(), plan, outputFile);
            //更新保存地址
            Plan.updateTarget(getTaskId(), documentFile);
            outputFile.delete();
            //完成下载任务
            finish();
        } catch (Exception e) {
            // Errors while parsing, saving or switching types end in fail, just like download
            // errors.
            fail(e);
        }
        // Reached after finish or fail; the early returns above skip it, having cleared monitoring
        // at the top.
        monitoring = false;
        downloading = false;
    }

    @Override
    public ProgressInfo getProgressInfo() {
        return progressInfo;
    }

    /**
     * Does nothing when the task has no plan. Both flags are set before the threads start so
     * neither loop sees false on its first check; the monitor runs at minimum priority.
     */
    @Override
    public void start() {
        final Plan plan = Plan.getPlan(getTaskId());
        if (plan == null) return;
        downloading = true;
        monitoring = true;
        outputFile = new File(savePath + "file");
        new Thread(() -> {
            download(plan);
        }).start();
        Thread monitorThread = new Thread(() -> {
                monitorSpeed();
        });
        monitorThread.setPriority(Thread.MIN_PRIORITY);
        monitorThread.start();
    }

    /**
     * Only clears the flags: the read loop stops after its current read returns, and the monitor
     * within one 1.5-second sleep.
     */
    @Override
    public void stop() {
        monitoring = false;
        downloading = false;
    }
}
