/*
 * Downloads the chosen video and audio representations of an MPD stored in savePath as separate
 * segment files on a fixed thread pool, then writes a merged MPD that lists only the segment files
 * present and passes it to mergeMpd. start resets the counters and runs startSegments on a new
 * thread; each SegmentDownloadTask reports bytes through addBytes and its outcome through
 * submitSegment, which retries it or records it, and onAllSegmentsFinished starts the merge once
 * the done count reaches segmentCount. A monitor thread turns these counters into progress and
 * speed every 1.5 seconds. Shared counters are locked on this task, and stop shuts the pool down
 * and sets executor to null, which blocks later submits and merges.
 */
package com.valretro.download.core;

import android.util.Log;

import app.util.HttpDownloader;
import app.util.LogUtils;
import app.util.UrlFileUtils;

import com.valretro.download.component.DownloadService;
import com.valretro.download.mpd.AdaptationSet;
import com.valretro.download.mpd.ContentProtection;
import com.valretro.download.mpd.Initialization;
import com.valretro.download.mpd.MPDMergeData;
import com.valretro.download.mpd.MPDResolutionInfo;
import com.valretro.download.mpd.MediaInfo;
import com.valretro.download.mpd.Mpd;
import com.valretro.download.mpd.Period;
import com.valretro.download.mpd.Representation;
import com.valretro.download.mpd.SegmentBase;
import com.valretro.download.mpd.SegmentList;
import com.valretro.download.mpd.SegmentTemplate;
import com.valretro.download.mpd.SegmentURL;

import download.ext.DownloadTasks;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.mpdmerge.MpdMerger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class MpdDownloadTask extends DownloadTask {
    private static final String LOG_TAG = "MpdDownloadTask";

    /**
     * Finished segments, including files already on disk and segments ended by a
     * ProtocolException; its size is the done count compared with segmentCount.
     */
    private Vector<SegmentDownloadTask> segmentTasks = new Vector<>();
    /**
     * Non-null only between startSegments creating the pool and stop; null serves as the stopped
     * signal for submits, retries and the merge.
     */
    private ExecutorService executor;
    private ProgressInfo progressInfo = new ProgressInfo();
    /**
     * Total number of segments to fetch, set before any are submitted.
     */
    private volatile int segmentCount = 0;
    /**
     * Running sum of every size the segment downloads report through addBytes; the monitor derives
     * speed from its growth.
     */
    private long downloadedBytes = 0;
    private volatile boolean monitoring = false;

    public MpdDownloadTask(DownloadService service, long taskId) {
        super(service, taskId);
    }

    /**
     * These accessors lock the same monitor as submitSegment and stop, so counts and the executor
     * are read consistently; the lock is reentrant for calls made while it is held.
     */
    private int getSegmentCount() {
        synchronized (this) {
            return segmentCount;
        }
    }

    private void setSegmentCount(int segmentCount) {
        synchronized (this) {
            this.segmentCount = segmentCount;
        }
    }

    private long getDownloadedBytes() {
        synchronized (this) {
            return downloadedBytes;
        }
    }

    private void addBytes(long size) {
        synchronized (this) {
            downloadedBytes += size;
        }
    }

    /**
     * Called at start and after each finished segment. The merge begins once the done count
     * reaches segmentCount, which happens at once when there are zero segments. It begins only
     * while the pool runs: stop() clears executor, so a later check (the starting thread's, after
     * the pool finished every segment) or a stopped task merges nothing.
     */
    private void onAllSegmentsFinished() {
        synchronized (this) {
            int size = segmentTasks.size();
            //所有分片都已完成时在新线程中合并,并停止监控线程和线程池
            if (size >= getSegmentCount()) {
                if (executor != null) {
                    new Thread(() -> {
                        mergeSegments();
                    }).start();
                }
                // Stopping here ends the monitor and the pool and clears executor, so no later
                // check can start a second merge.
                stop();
            }
        }
    }

    /**
     * Uses the same contentType-prefixed file name that startSegments gave the download, and
     * references the file by that relative name only when it exists.
     */
    private static void addInitialization(Element segmentListEl, String tempDir, String sourceURL, String contentType) {
        String fileName = contentType + "_" + UrlFileUtils.getFileName(sourceURL);
        File file = new File(tempDir + fileName);
        if (!file.exists()) return;
        Element initElement = segmentListEl.addElement("Initialization");
        initElement.addAttribute("sourceURL", fileName);
    }

    /**
     * Segments that ended with a ProtocolException have no file either and are therefore left out
     * as well.
     */
    private static void addSegmentUrl(Element segmentListEl, String tempDir, String mediaUrl, String contentType) {
        String fileName = contentType + "_" + UrlFileUtils.getFileName(mediaUrl);
        //可能存在没下载完成的分片，这些不合并进mpd里面
        File file = new File(tempDir + fileName);
        if (!file.exists()) return;
        Element segment = segmentListEl.addElement("SegmentURL");
        segment.addAttribute("media", fileName);
    }

    /**
     * Builds a fresh MPD with one Period and, for the selected video and optional audio
     * representation, an AdaptationSet holding its ContentProtection entries and a Representation
     * whose SegmentList names the local files. Writes it to "video.mpd" in tempDir, replacing any
     * earlier one, and returns it with the plan.
     */
    public static MPDMergeData createMergedMpd(long taskId, String tempDir) throws IOException {
        Plan plan = Plan.getPlan(taskId);
        MPDResolutionInfo resolutionInfo = plan.getExtralMPDResolutionInfo();
        //mpd文件
        Mpd mpd = Mpd.readMpdFromFile(tempDir, plan.url);

        //生成合并后的mpd
        Document mergedMpdDoc = DocumentHelper.createDocument();
        Element mpdEl = mergedMpdDoc.addElement("MPD");
        MpdMerger.writeAttributes(mpd, mpdEl);
        // Declares the cenc prefix used by the default_KID attribute and pssh element written
        // below.
        mpdEl.addNamespace("cenc", "urn:mpeg:cenc:2013");
        Period period = mpd.period;
        Element periodEl = mpdEl.addElement("Period");
        periodEl.addAttribute("duration", period.duration);
        //不合并字幕,除了视频和音频的片段都不合并进mpd
        List<Representation> representations = new LinkedList<>();
        // Video is always added; audio is added only when the plan stores an audio representation
        // id.
        Representation video = mpd.getRepresentation(resolutionInfo.videoRepresentationId, "video");
        representations.add(video);
        if (StringUtils.isNotEmpty(resolutionInfo.audioRepresentationId)) {
            Representation audio = mpd.getRepresentation(resolutionInfo.audioRepresentationId, "audio");
            representations.add(audio);
        }
        for (Representation representation : representations) {
            AdaptationSet adaptationSet = representation.adaptationSet;
            Element adaptationSetEl = periodEl.addElement("AdaptationSet");
            MpdMerger.writeAttributes(adaptationSet, adaptationSetEl);

            List<ContentProtection> contentProtections = adaptationSet.contentProtectionList;
            if (!contentProtections.isEmpty()) {
                for (ContentProtection contentProtection : contentProtections) {
                    Element contentProtectionEl = adaptationSetEl.addElement("ContentProtection");
                    contentProtectionEl.addAttribute("schemeIdUri", contentProtection.schemeIdUri);
                    contentProtectionEl.addAttribute("value", contentProtection.value);
                    contentProtectionEl.addAttribute("cenc:default_KID", contentProtection.cenc__default_KID);
                    if (StringUtils.isNotEmpty(contentProtection.cenc__pssh)) {
                        contentProtectionEl.addElement("cenc:pssh").setText(contentProtection.cenc__pssh);
                    }
                }
            }

            Element representationEl = adaptationSetEl.addElement("Representation");
            MpdMerger.writeAttributes(representation, representationEl);

            Element segmentListEl = representationEl.addElement("SegmentList");

            // SegmentBase, SegmentList and SegmentTemplate addressing are all flattened into the
            // one SegmentList of local names; a SegmentBase contributes its single media file.
            SegmentBase segmentBase = representation.segmentBase;
            if (segmentBase != null) {
                addSegmentUrl(segmentListEl, tempDir, segmentBase.media, representation.adaptationSet.contentType);
            }

            SegmentList segmentList = representation.segmentList;
            if (segmentList != null) {
                Initialization initialization = segmentList.initialization;
                if (initialization != null) {
                    addInitialization(segmentListEl, tempDir, initialization.sourceURL, representation.adaptationSet.contentType);
                }
                List<SegmentURL> segmentUrls = segmentList.segmentURLList;
                for (SegmentURL segmentUrlStr : segmentUrls) {
                    addSegmentUrl(segmentListEl, tempDir, segmentUrlStr.media, representation.adaptationSet.contentType);
                }
            }

            SegmentTemplate segmentTemplate = representation.segmentTemplate;
            if (segmentTemplate != null) {
                if (StringUtils.isNotEmpty(segmentTemplate.initialization)) {
                    addInitialization(segmentListEl, tempDir, segmentTemplate.initialization, representation.adaptationSet.contentType);
                }
                List<String> urls = segmentTemplate.segmentUrlList;
                for (String urlStr : urls) {
                    addSegmentUrl(segmentListEl, tempDir, urlStr, representation.adaptationSet.contentType);
                }
            }
        }
        String mpdFileName = "video.mpd";
        File mergedMpdFile = new File(tempDir + mpdFileName);
        if (mergedMpdFile.exists()) {
            mergedMpdFile.delete();
        }
        String mpdContents = mergedMpdDoc.asXML();
        LogUtils.logDebug("aa", "生成合并MPD文件:" + mpdContents);
        FileUtils.writeStringToFile(mergedMpdFile, mpdContents, "utf-8", false);
        MPDMergeData mpdMergeData = new MPDMergeData();
        mpdMergeData.plan = plan;
        mpdMergeData.mpdFile = mergedMpdFile;
        return mpdMergeData;
    }

    /**
     * Runs on its own thread started by onAllSegmentsFinished; an error building the MPD or
     * merging ends in fail.
     */
    private void mergeSegments() {
        try {
            MPDMergeData mpdMergeData = createMergedMpd(getTaskId(), savePath);
            Log.d(LOG_TAG, "下载完成开始合并");
            mergeMpd(mpdMergeData);
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * Progress is the done-segment ratio: 30 of 120 gives 25 with the text "30 / 120". Speed is
     * the byte growth over one 1.5-second interval, and both are published only when bytes grew;
     * the first pass only records a baseline.
     */
    private void monitorProgress() {
        long preBytes = 0;
        while (monitoring) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Log.d(LOG_TAG, "监控下载被中断");
                monitoring = false;
                break;
            }
            if (preBytes == 0) {//第一次只记录已下载字节数,不更新速度
                preBytes = getDownloadedBytes();
                continue;
            }
            long currentBytes = getDownloadedBytes();
            long speed = currentBytes - preBytes;
            preBytes = currentBytes;
            if (speed > 0) {
                int segmentCount = getSegmentCount();
                int doneCount = segmentTasks.size();
                progressInfo.setProgress(doneCount * 100 / segmentCount, doneCount + " / " + segmentCount);
                progressInfo.setSpeed(speed);
                publishProgress();
            }
        }
        Log.d(LOG_TAG, "监控下载停止");
    }

    /**
     * Runs on the thread from start: reads the saved MPD, builds one task per selected segment,
     * creates the pool, submits the missing segments, starts the monitor and makes a final
     * completion check. Encrypted manifests and any error end in fail.
     */
    private void startSegments(Plan plan) {
        try {
            Mpd mpd;
            mpd = Mpd.readMpdFromFile(savePath, plan.url);
            if (mpd.isEncrypted()) {
                fail(new UnsupportedOperationException("not support encrypted mpd now"));
            } else {
                MPDResolutionInfo mpdResolutionInfo = plan.getExtralMPDResolutionInfo();

                List<MediaInfo> mediaInfos = new LinkedList<>();
                List<MediaInfo> videoMedia = mpd.getMediaList(mpdResolutionInfo.videoRepresentationId, "video");
                mediaInfos.addAll(videoMedia);
                List<MediaInfo> audioMedia = mpd.getMediaList(mpdResolutionInfo.audioRepresentationId, "audio");
                mediaInfos.addAll(audioMedia);

                List<SegmentDownloadTask> segmentDownloadTasks = new LinkedList<>();
                for (MediaInfo mediaInfo : mediaInfos) {
                    String mediaUrl = mediaInfo.getMediaUrl();
                    // The contentType prefix keeps video and audio segments with the same file
                    // name apart; createMergedMpd rebuilds the same names.
                    String path = savePath + mediaInfo.contentType + "_" + UrlFileUtils.getFileName(mediaUrl);
                    SegmentDownloadTask downloadTask = new SegmentDownloadTask(this, mediaUrl, plan.getHeader(), path);
                    segmentDownloadTasks.add(downloadTask);
                }
                // Set before anything is submitted: with the count still at 0, the first finished
                // segment would satisfy the size check and start the merge early.
                setSegmentCount(segmentDownloadTasks.size());
                // Pool size comes from the configured thread count.
                executor = Executors.newFixedThreadPool(DownloadTasks.getFeature().getConfig().threadCount);

                for (SegmentDownloadTask task : segmentDownloadTasks) {
                    // A file at the final path means the segment completed in an earlier run,
                    // because downloads write to a "_downloading" file first; this is how a
                    // restarted task skips done work.
                    if (new File(task.localPath).exists()) {
                        segmentTasks.add(task);
                        Log.d(LOG_TAG, "下载任务已完成:" + task.url);
                    } else {
                        synchronized (this) {
                            // stop() clears executor: a task stopped here ends as stopped, not failed.
                            if (executor == null) {
                                return;
                            }
                            executor.submit(task);
                        }
                        Log.d(LOG_TAG, "提交下载任务:" + task.url);
                    }
                }
                monitoring = true;
                Thread monitorThread = new Thread(() -> {
                    monitorProgress();
                });
                monitorThread.setPriority(Thread.MIN_PRIORITY);
                monitorThread.start();
                Log.d(LOG_TAG, "监控下载开始");
                // Covers a task with no segments left to fetch, either because every file already
                // existed or because the lists were empty.
                onAllSegmentsFinished();
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * When done is true the segment is recorded as done. When it is false the segment is
     * submitted again, unless the pool has been stopped; after its sixth attempt the task fails
     * with the segment's last error.
     */
    private void submitSegment(SegmentDownloadTask segmentDownloadTask, boolean done) {
        // attempts grows at the start of each run, so the value 6 means six runs have failed;
        // smaller values resubmit the same task object to the pool.
        synchronized (this) {
            if (done) {
                segmentTasks.add(segmentDownloadTask);
                onAllSegmentsFinished();
            } else {
                if (executor != null) {
                    if (segmentDownloadTask.attempts >= 6) {
                        fail(segmentDownloadTask.error);
                    } else {
                        executor.submit(segmentDownloadTask);
                    }
                }
            }
        }
    }

    @Override
    public ProgressInfo getProgressInfo() {
        return progressInfo;
    }

    @Override
    public void start() {
        // Counters are reset under the lock so a stop or late segment callback does not interleave
        // with the reset; the MPD is read on a new thread so the caller does not wait for it.
        synchronized (this) {
            final Plan plan = Plan.getPlan(getTaskId());
            if (plan == null) return;
            segmentCount = 0;
            downloadedBytes = 0;
            this.segmentTasks.clear();

            new Thread(() -> startSegments(plan)).start();
        }
    }

    @Override
    public void stop() {
        // shutdownNow interrupts running segment downloads and drops queued ones; the monitor ends
        // within one sleep.
        synchronized (this) {
            monitoring = false;
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /**
     * Downloads one segment URL to a "_downloading" file and renames it to localPath on success,
     * so only complete downloads appear at localPath.
     */
    static class SegmentDownloadTask implements Runnable {
        private MpdDownloadTask downloadTask;
        private String url;
        private Map<String, String> headers;
        private String localPath;
        /**
         * Counts runs of this task; read by submitSegment to stop retrying.
         */
        private int attempts = 0;
        /**
         * Last exception seen; passed to fail when retries run out.
         */
        private Exception error;

        public SegmentDownloadTask(MpdDownloadTask downloadTask, String url,
                                   Map<String, String> headers, String localPath) {
            this.downloadTask = downloadTask;
            this.url = url;
            this.headers = headers;
            this.localPath = localPath;
        }

        private void reportProgress(Long downloadSize) {
            downloadTask.addBytes(downloadSize);
        }

        @Override
        public void run() {
            attempts++;
            File tempFile = new File(localPath + "_downloading");
            // Each attempt starts from zero bytes instead of continuing a partial file.
            if (tempFile.exists()) {//上次下载的不完整的文件删除
                tempFile.delete();
            }
            try {
                HttpDownloader.downloadFile(url, headers, tempFile.getAbsolutePath(),
                        (downloadSize) -> reportProgress(downloadSize));
                // The renamed file is what both the restart check and createMergedMpd look for.
                tempFile.renameTo(new File(localPath));
                downloadTask.submitSegment(this, true);
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
                boolean done = false;
                // A ProtocolException marks the segment done without a file, so the merged MPD
                // leaves it out. Any other error submits it again, up to six attempts.
                if(e instanceof ProtocolException) {
                    done = true;
                }
                downloadTask.submitSegment(this, done);
            }
        }
    }
}
