/*
 * Records a live DASH stream by polling its MPD and downloading each new segment of the chosen
 * representations. start resets the byte count, the queued set and the running flag, creates a
 * fixed thread pool, and runs PlanStartRunnable with the plan on a new thread; startLiveStream is
 * the entry into the polling loop in recordLive. Each poll merges the fresh MPD into the saved
 * record and submits segment downloads to the pool, and SegmentTask reports back through
 * onSegmentResult. The executor field, guarded by this, doubles as the stopped signal: stop shuts
 * the pool down and sets it to null, and every submit site checks it under the lock.
 */
package com.valretro.download.core;

import android.util.Log;

import com.valretro.download.component.DownloadService;
import com.valretro.download.mpd.MPDMergeData;
import com.valretro.download.mpd.MPDResolutionInfo;
import com.valretro.download.mpd.MediaInfo;
import com.valretro.download.mpd.Mpd;
import com.valretro.download.mpd.Representation;
import com.valretro.download.mpd.SegmentURL;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

import app.util.FileHelper;
import app.util.HttpDownloader;
import app.util.UrlFileUtils;
import download.ext.DownloadTasks;

/**
 * Records a live DASH stream (plan type 6): polls the MPD, adds every new segment of the chosen
 * video / audio representations to the model kept in savePath (Mpd.writeMpd2File) and downloads it
 * as contentType_fileName, the names MpdDownloadTask uses. When the stream stays unreachable longer
 * than the live timeout (and the plan ends lives automatically), or on Finish, the recorded
 * segments are merged through video.mpd like a DASH VOD.
 */
public final class LiveDownloader extends DownloadTask {
    private static final String TAG = "LiveDownloader";

    private final ProgressInfo progressInfo = new ProgressInfo();
    /**
     * Segment URLs already submitted in this run. The record keeps every earlier segment, so
     * without this set each poll would resubmit all of them.
     */
    private final Set<String> queued = ConcurrentHashMap.newKeySet();
    private ExecutorService executor;
    private long downloadedBytes = 0;
    /**
     * Volatile because the polling thread reads it without taking the lock.
     */
    private volatile boolean running = false;

    public LiveDownloader(DownloadService service, long taskId) {
        super(service, taskId);
    }

    public static void startLiveStream(LiveDownloader task, Plan plan) {
        task.recordLive(plan);
    }

    public static void mergeFor(LiveDownloader task) {
        task.mergeRecorded();
    }

    /** video.mpd over the segments recorded so far in dir (the same build as a DASH VOD's). */
    public static MPDMergeData buildMergedMpd(long taskId, String dir) throws IOException {
        return MpdDownloadTask.createMergedMpd(taskId, dir);
    }

    @Override
    public ProgressInfo getProgressInfo() {
        return progressInfo;
    }

    @Override
    public void start() {
        synchronized (this) {
            Plan plan = Plan.getPlan(getTaskId());
            if (plan == null) {
                return;
            }
            // Starts from savePath's size as FileHelper.getSize reports it, so the progress text
            // continues from what an earlier run left there.
            downloadedBytes = FileHelper.getSize(new File(savePath));
            // Cleared so a restart can resubmit URLs whose files never arrived; files already on
            // disk are skipped by the exists check in recordLive.
            queued.clear();
            running = true;
            // A new pool on each start, since stop shuts the previous one down for good.
            executor = Executors.newFixedThreadPool(DownloadTasks.getFeature().getConfig().threadCount);
            new Thread(new PlanStartRunnable(this, plan)).start();
        }
    }

    @Override
    public void stop() {
        synchronized (this) {
            running = false;
            if (executor != null) {
                // shutdownNow interrupts the running segment downloads. The null value is what
                // onSegmentResult and the submit site test under the lock.
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /** Stops recording and merges what was recorded (DownloadService's Finish, or auto end). */
    public void endLive() {
        synchronized (this) {
            // The merge thread starts before stop. stop only clears the running flag and shuts
            // down the pool, so it does not prevent the merge.
            new Thread(new MpdLiveMergeRunnable(this)).start();
            stop();
        }
    }

    private void mergeRecorded() {
        try {
            mergeMpd(buildMergedMpd(getTaskId(), savePath));
        } catch (Exception e) {
            fail(e);
        }
    }

    private void recordLive(Plan plan) {
        MPDResolutionInfo choice = plan.getExtralMPDResolutionInfo();
        if (choice == null) {
            fail(new IOException("no representation chosen"));
            return;
        }
        Mpd recorded = null;
        // A readable saved record means a resumed recording: new segments are appended to it
        // rather than starting over.
        try {
            recorded = Mpd.readMpdFromFile(savePath, plan.url);
        } catch (IOException e) {
            // first run: the first fetch becomes the record
        }
        // Zero means no failure streak is in progress. Each successful fetch resets it.
        long firstFailTime = 0;
        while (running) {
            Mpd fresh;
            try {
                File tmpFile = new File(savePath + "tmp.mpd");
                String finalUrl = HttpDownloader.downloadFile(plan.url, plan.getHeader(), tmpFile.getAbsolutePath(), null);
                fresh = Mpd.parse(finalUrl, FileUtils.readFileToString(tmpFile, "utf-8"));
                tmpFile.delete();
                firstFailTime = 0;
            } catch (Exception e) {
                Log.d(TAG, "live mpd not readable: " + e.getMessage());
                if (firstFailTime <= 0) {
                    firstFailTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - firstFailTime > DownloadTasks.getFeature().getConfig().liveTimeoutMillis) {
                    Plan current = Plan.getPlan(getTaskId());
                    if (current != null && current.liveAutoEnd != 0) {
                        endLive();
                        break;
                    }
                }
                // sleep returns false when the thread is interrupted, which ends the loop.
                if (!sleep(3000)) break;
                continue;
            }
            if (fresh.isEncrypted()) {
                fail(new UnsupportedOperationException("not support encrypted mpd now"));
                break;
            }
            // Read before accumulate, because on the first fetch accumulate turns fresh into the
            // record and sets this field to null.
            double updateSeconds = Mpd.seconds(fresh.minimumUpdatePeriod);
            try {
                recorded = accumulate(recorded, fresh, choice);
                // Saved on every poll, so readMpdFromFile can resume from it after a restart.
                Mpd.writeMpd2File(savePath, recorded);
            } catch (IOException e) {
                fail(e);
                break;
            }
            List<MediaInfo> media = new LinkedList<>(recorded.getMediaList(choice.videoRepresentationId, "video"));
            media.addAll(recorded.getMediaList(choice.audioRepresentationId, "audio"));
            for (MediaInfo info : media) {
                String url = info.getMediaUrl();
                if (!queued.add(url)) continue;
                // The name is contentType, an underscore, then UrlFileUtils.getFileName of the
                // URL, which matches the names MpdDownloadTask merges.
                String path = savePath + info.contentType + "_" + UrlFileUtils.getFileName(url);
                // SegmentTask creates this name only by renaming a finished temp file, so an
                // existing file means the segment is complete.
                if (new File(path).exists()) continue;
                synchronized (this) {
                    // Taking the lock keeps the null check and submit from interleaving with stop,
                    // so nothing is queued on a pool that is being shut down.
                    if (executor != null) {
                        executor.submit(new SegmentTask(this, url, plan.getHeader(), path));
                    }
                }
            }
            // Waits one minimumUpdatePeriod, for example 4 seconds gives 4000 ms. Zero or a
            // missing period falls back to 2000 ms.
            if (!sleep((long) (updateSeconds > 0 ? updateSeconds * 1000 : 2000))) break;
        }
        Log.d(TAG, "live recording ended");
    }

    /**
     * Adds the fresh MPD's new segment URLs of the chosen representations to the record, which is
     * kept static (no refresh) so the merged video.mpd reads as a finished presentation.
     */
    private static Mpd accumulate(Mpd recorded, Mpd fresh, MPDResolutionInfo choice) {
        if (recorded == null) {
            fresh.type = "static";
            fresh.minimumUpdatePeriod = null;
            return fresh;
        }
        String[][] chosen = {{choice.videoRepresentationId, "video"}, {choice.audioRepresentationId, "audio"}};
        for (String[] c : chosen) {
            Representation acc = recorded.getRepresentation(c[0], c[1]);
            Representation now = fresh.getRepresentation(c[0], c[1]);
            // A representation missing from either MPD is skipped for this poll and picked up
            // again on the next one.
            if (acc == null || now == null) continue;
            if (now.segmentTemplate != null) {
                if (acc.segmentTemplate == null) {
                    acc.segmentTemplate = now.segmentTemplate;
                } else {
                    // Duplicates are found by URL. Order is kept, and new URLs go to the end.
                    Set<String> known = new HashSet<>(acc.segmentTemplate.segmentUrlList);
                    for (String u : now.segmentTemplate.segmentUrlList) {
                        if (known.add(u)) acc.segmentTemplate.segmentUrlList.add(u);
                    }
                }
            }
            if (now.segmentList != null) {
                if (acc.segmentList == null) {
                    acc.segmentList = now.segmentList;
                } else {
                    Set<String> known = new HashSet<>();
                    // Entries in a segment list are matched by their media attribute.
                    for (SegmentURL s : acc.segmentList.segmentURLList) known.add(s.media);
                    for (SegmentURL s : now.segmentList.segmentURLList) {
                        if (known.add(s.media)) acc.segmentList.segmentURLList.add(s);
                    }
                }
            }
        }
        return recorded;
    }

    private void onSegmentResult(SegmentTask task, boolean success, long bytes) {
        synchronized (this) {
            // Results that arrive after stop are dropped: they are neither counted nor retried.
            if (!running) return;
            if (success) {
                downloadedBytes += bytes;
                // A live stream has no known total, so the percent stays 0 and only the byte text
                // changes.
                progressInfo.setProgress(0, UrlFileUtils.formatFileSize(downloadedBytes));
            } else if (task.attempts < 6 && executor != null) {
                executor.submit(task);
                return;
            }
        }
        // Published outside the lock, after the counter update has been made.
        if (success) publishProgress();
    }

    private boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** One segment into path (through path_downloading); failures are retried up to 6 attempts. */
    private static final class SegmentTask implements Runnable {
        private final LiveDownloader owner;
        private final String url;
        private final Map<String, String> headers;
        private final String path;
        int attempts = 0;

        SegmentTask(LiveDownloader owner, String url, Map<String, String> headers, String path) {
            this.owner = owner;
            this.url = url;
            this.headers = headers;
            this.path = path;
        }

        @Override
        public void run() {
            // Counted before the download, so onSegmentResult sees a number that includes this
            // try.
            attempts++;
            File temp = new File(path + "_downloading");
            try {
                HttpDownloader.downloadFile(url, headers, temp.getAbsolutePath(), null);
                File done = new File(path);
                // The final name appears only after the whole body is in the temp file, which the
                // exists check in recordLive relies on.
                temp.renameTo(done);
                owner.onSegmentResult(this, true, done.length());
            } catch (Exception e) {
                Log.d(TAG, "segment failed: " + url + " " + e.getMessage());
                owner.onSegmentResult(this, false, 0);
            }
        }
    }
}
