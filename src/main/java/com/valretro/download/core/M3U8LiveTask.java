/*
 * Downloads a live HLS stream by reloading its playlist again and again and fetching each newly
 * listed segment into savePath. start() counts the bytes of existing .ts files, creates an
 * eight-thread pool and starts the polling loop on its own thread. runLiveDownload fetches keys
 * and init maps, then submits a TsDownloadTask for each URL not in the RecentUrlCache and appends
 * one JSON line per segment to a sidecar file. Segment workers report through onTsDownloadResult,
 * which adds progress or resubmits failures under the task's monitor, the same lock stop() uses to
 * clear the pool. buildMergeData later reads the sidecar and writes a local video.m3u8 listing the
 * finished segments.
 */
package com.valretro.download.core;

import android.util.Log;

import com.alibaba.fastjson2.JSON;
import com.valretro.download.component.DownloadService;
import com.valretro.download.m3u8.ExtInf;
import com.valretro.download.m3u8.M3U8;
import com.valretro.download.m3u8.M3U8MergeData;

import download.ext.DownloadTasks;
import media.m3u8merge.M3U8Writer;
import app.util.FileHelper;
import app.util.HttpDownloader;
import app.util.SnowflakeIdGenerator;
import app.util.UrlFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public final class M3U8LiveTask extends DownloadTask {
  private static final String TAG = "M3U8LiveTask";
  /**
   * Segment pool: created in start(), shut down and set to null by stop(), so null means stopped;
   * the loop checks it before locking and again inside the lock.
   */
  private ExecutorService executor;
  /**
   * Returned by getProgressInfo; a live stream has no known length, so it holds percent 0 and the
   * formatted byte total.
   */
  private ProgressInfo progressInfo = new ProgressInfo();
  /**
   * Sum of finished segment bytes, seeded in start() from the .ts files already in savePath, so a
   * resumed task continues from the on-disk total.
   */
  private long downloadedBytes = 0;
  /**
   * Loop condition for runLiveDownload and gate for onTsDownloadResult; set by start(), cleared by
   * stop() or by an interrupt during the loop's wait.
   */
  private volatile boolean running = false;

  /**
   * One sidecar line: the remote URL, used to skip segments on restart, the file name relative to
   * savePath, and the duration in seconds used by the merge playlist.
   */
  private static class LiveTsInfo implements Serializable {
    public String url;
    public String filePath;
    public double duration;
  }

  // Remembers the most recently queued segment URLs so they are not downloaded twice.
  private static class RecentUrlCache {
    /**
     * The last 32 queued URLs are kept, or as many as the longest playlist or the reloaded file
     * lists, so no URL still in the playlist leaves the cache and is queued again.
     */
    private int capacity = 32;
    private LinkedList<String> urls = new LinkedList<>();

    /**
     * Once size exceeds capacity the oldest entry is evicted: with capacity 32, the 33rd add drops
     * the first URL. Duplicates are not rejected here, so callers check contains first.
     */
    public void add(String url) {
      synchronized (this) {
        urls.add(url);
        if (urls.size() > capacity) {
          urls.removeFirst();
        }
      }
    }

    public boolean contains(String url) {
      synchronized (this) {
        return urls.contains(url);
      }
    }

    /**
     * Capacity only grows: a 50-segment playlist raises 32 to 50, and a later 10-segment one
     * leaves it at 50.
     */
    public void ensureCapacity(int size) {
      synchronized (this) {
        capacity = Math.max(capacity, size);
      }
    }
  }

  /**
   * Replaced by a fresh cache each time runLiveDownload starts, then filled from the sidecar file.
   */
  private volatile RecentUrlCache recentUrls;

  public M3U8LiveTask(DownloadService service, long taskId) {
    super(service, taskId);
  }

  private boolean isRunning() {
    synchronized (this) {
      return running;
    }
  }

  /**
   * Any exception, including an unreadable sidecar from buildMergeData, marks the task failed
   * through fail.
   */
  private void mergeAfterComplete() {
    try {
      M3U8MergeData data = M3U8LiveTask.buildMergeData(getTaskId(), savePath);
      Log.d(TAG, "\u4e0b\u8f7d\u5b8c\u6210\u5f00\u59cb\u5408\u5e76");
      mergeM3u8(data);
    } catch (Exception e) {
      fail(e);
    }
  }

  /**
   * Runs the whole polling loop on the calling thread and returns only when the loop ends.
   */
  public static void startLiveLoop(M3U8LiveTask task, Plan plan) {
    task.runLiveDownload(plan);
  }

  public static void startMerge(M3U8LiveTask task) {
    task.mergeAfterComplete();
  }

  /**
   * Downloads one segment to filePath and reports to owner.onTsDownloadResult, except when the
   * plan was deleted during the download. On failure the same instance is resubmitted, so
   * retryCount carries over between attempts.
   */
  private static class TsDownloadTask implements Runnable {
    private int retryCount = 0;
    private M3U8LiveTask owner;
    private ExtInf segment;
    private Map<String, String> headers;
    private String filePath;

    public TsDownloadTask(M3U8LiveTask owner, ExtInf segment, Map<String, String> headers, String filePath) {
      this.owner = owner;
      this.segment = segment;
      this.headers = headers;
      this.filePath = filePath;
    }

    public ExtInf getSegment() {
      return segment;
    }

    public int getRetryCount() {
      synchronized (this) {
        return retryCount;
      }
    }

    public void incrementRetryCount() {
      synchronized (this) {
        retryCount++;
      }
    }

    @Override
    public void run() {
      File tsFile = new File(filePath);
      // A file already at filePath counts as success with zero bytes, so it adds no progress.
      if (tsFile.exists()) {
        owner.onTsDownloadResult(this, true, 0);
        return;
      }
      // Data goes to a _downloading sibling and reaches filePath only by rename or decryption
      // after the download ends; a leftover from an earlier attempt is removed first.
      File downloadingFile = new File(filePath + "_downloading");
      FileHelper.deleteFileIfExists(downloadingFile);
      try {
        HttpDownloader.downloadFile(segment.url, headers, downloadingFile.getAbsolutePath(), null);
        // For segments with an init map, the map file saved by the loop is prepended: its bytes go
        // into a _map_merge file, the segment bytes are appended, and the result replaces the
        // _downloading file. Without the map file, or when its name resolves outside this folder,
        // the segment is kept as downloaded.
        if (segment.extXMap != null) {
          File mapFile = new File(downloadingFile.getParent() + "/" + segment.extXMap.getFileName());
          if (mapFile.exists() && isInsideFolder(downloadingFile.getAbsoluteFile().getParentFile(), mapFile)) {
            File mergeFile = new File(filePath + "_map_merge");
            FileHelper.deleteFileIfExists(mergeFile);
            FileUtils.writeByteArrayToFile(mergeFile, FileUtils.readFileToByteArray(mapFile), false);
            FileUtils.writeByteArrayToFile(mergeFile, FileUtils.readFileToByteArray(downloadingFile), true);
            downloadingFile.delete();
            mergeFile.renameTo(downloadingFile);
          }
        }
        tsFile = new File(filePath);
        // Encrypted segments are decrypted from the _downloading file into filePath with the
        // segment's key; plain ones are renamed.
        if (segment.extXKey != null) {
          DownloadTasks.getFeature().decrypt(downloadingFile, tsFile, segment.extXKey);
          downloadingFile.delete();
        } else {
          downloadingFile.renameTo(tsFile);
        }
        // The plan is read again because the task may have been deleted meanwhile; in that case
        // the finished file is removed and nothing is reported.
        Plan plan = Plan.getPlan(owner.getTaskId());
        if (plan != null) {
          long size = tsFile.length();
          owner.onTsDownloadResult(this, true, size);
        } else {
          tsFile.delete();
        }
      } catch (Exception e) {
        Log.d(TAG, "\u4e0b\u8f7d\u6587\u4ef6\u5931\u8d25: " + segment.url);
        e.printStackTrace();
        owner.onTsDownloadResult(this, false, 0);
      }
    }
  }

  /**
   * Runs on pool threads under the task's monitor, so progress updates and resubmits cannot
   * interleave with stop(); results that arrive after stop are dropped. A failure is resubmitted
   * while retryCount is below 5, giving at most six attempts; after the sixth failure the segment
   * is skipped, though its sidecar line remains.
   */
  private void onTsDownloadResult(TsDownloadTask task, boolean success, long downloadedBytes) {
    synchronized (this) {
      if (!isRunning()) {
        return;
      }
      if (success) {
        if (downloadedBytes > 0) {
          addProgressBytes(downloadedBytes);
          progressInfo.setProgress(0, UrlFileUtils.formatFileSize(getDownloadedBytes()));
          publishProgress();
        }
      } else {
        if (task.getRetryCount() < 5) {
          task.incrementRetryCount();
          executor.submit(task);
          Log.d(TAG, "\u76f4\u64ad\u4e0b\u8f7dts\u5931\u8d25\uff0c\u8fdb\u5165\u91cd\u8bd5\uff0c" + " \u5f53\u524d\u91cd\u8bd5\u6b21\u6570:" + task.getRetryCount() + ", url=" + task.getSegment().url);
          return;
        }
        Log.d(TAG, "\u76f4\u64ad\u4e0b\u8f7dts\u5931\u8d25\uff0c\u8d85\u8fc7\u91cd\u8bd5\u6b21\u6570\uff0c\u8df3\u8fc7");
        return;
      }
    }
  }

  /**
   * The polling loop: seed the URL cache from the sidecar, then reload the playlist, queue the new
   * segments and wait, until running is cleared, the task fails or the thread is interrupted.
   */
  private void runLiveDownload(Plan plan) {
    recentUrls = new RecentUrlCache();
    // Sidecar named after the MD5 of the playlist URL; buildMergeData derives the same name to
    // read it back.
    File videoJsonFile = new File(savePath + UrlFileUtils.md5(plan.url) + ".json");
    // The cache is first raised to the line count so that no URL is evicted, then filled with
    // every URL already queued, so a restarted task skips them. Unparseable lines are skipped; an
    // unreadable file fails the task before any polling.
    if (videoJsonFile.exists()) {
      try {
        List<String> jsonLines = FileUtils.readLines(videoJsonFile, "utf-8");
        recentUrls.ensureCapacity(jsonLines.size());
        for (String jsonLine : jsonLines) {
          if (StringUtils.isEmpty(jsonLine)) {
            continue;
          }
          try {
            LiveTsInfo ts = JSON.parseObject(jsonLine, LiveTsInfo.class);
            recentUrls.add(ts.url);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } catch (IOException e) {
        fail(e);
        return;
      }
    }
    Log.d(TAG, "\u76f4\u64ad\u8bfb\u53d6\u672c\u5730video.json\u5b8c\u6210");
    // Start time of the current run of failed playlist reads; any successful read resets it to 0.
    long firstFailTime = 0;
    while (isRunning()) {
      M3U8 m3u8 = null;
      try {
        Log.d(TAG, "\u76f4\u64ad\u5f00\u59cb\u8bfb\u53d6m3u8");
        File tmpFile = new File(savePath + "tmp.m3u8");
        String filePath = HttpDownloader.downloadFile(plan.url, plan.getHeader(), tmpFile.getAbsolutePath(), null);
        String fileText = FileUtils.readFileToString(tmpFile, "utf-8");
        m3u8 = M3U8.parse(filePath, fileText);
        tmpFile.delete();
        firstFailTime = 0;
      } catch (IOException e) {
        Log.d(TAG, "\u76f4\u64ad\u8bfb\u53d6m3u8\u9519\u8bef:" + e.getMessage());
        e.printStackTrace();
        // The first failure starts the clock. Once failures have lasted longer than
        // liveTimeoutMillis and the plan has auto-end on, the live download ends; otherwise the
        // loop waits 3 s and tries again, and an interrupt during that wait leaves the loop.
        if (firstFailTime <= 0) {
          firstFailTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - firstFailTime > DownloadTasks.getFeature().getConfig().liveTimeoutMillis) {
          // A deleted task has no plan; its loop ends when the service stops it.
          Plan current = Plan.getPlan(getTaskId());
          if (current != null && current.liveAutoEnd != 0) {
            endLiveAndStop();
            break;
          }
        }
        try {
          Thread.sleep(3000);
          continue;
        } catch (InterruptedException e2) {
          break;
        }
      }
      // stop() may have run during the fetch, so this is checked before anything is queued.
      if (!isRunning()) {
        Log.d(TAG, "\u76f4\u64ad\u4e0b\u8f7d\u4efb\u52a1\u5df2\u7ed3\u675f, \u4e2d\u65ad\u4e0b\u8f7d");
        break;
      }
      double shouldWaitDuration = 0;
      try {
        if (m3u8 != null) {
          // The method is saved on the plan before it is checked, so it is recorded even when the
          // task then fails on a method other than AES-128 or without proVersion.
          if (m3u8.isEncrypted()) {
            String type = m3u8.getEncryptMethod();
            Plan.updateM3U8EncryptMethod(getTaskId(), type);
            if (!type.equals("AES-128")) {
              throw new UnsupportedOperationException("unsupport " + type + " encrypted m3u8");
            }
            if (!DownloadTasks.getFeature().getConfig().proVersion) {
              throw new UnsupportedOperationException("only pro version allow to download encrypted m3u8");
            }
          }
          // Set when at least one segment in this reload was new; it only selects the log line
          // below.
          boolean isFoundUntriggered = false;
          // First pass fetches every key and init map the playlist names before any segment that
          // needs them is queued; a failure here fails the whole task.
          for (ExtInf ts : m3u8.EXT_INF_LIST) {
            if (ts.extXKey != null) {
              // Keys are stored as MD5(URI).key and fetched only when that file is missing, so a
              // key listed again is not downloaded again.
              File keyFile = new File(savePath + UrlFileUtils.md5(ts.extXKey.URI) + ".key");
              if (!keyFile.exists()) {
                try {
                  HttpDownloader.downloadFile(ts.extXKey.URI, plan.getHeader(), keyFile.getAbsolutePath(), null);
                } catch (Exception e3) {
                  throw new IOException("download encrypt key error: " + e3.getMessage());
                }
              }
            }
            if (ts.extXMap != null) {
              try {
                File mapFile = new File(savePath + ts.extXMap.getFileName());
                // Map file names come from the playlist, so the resolved path must lie under
                // savePath.
                if (!isInsideFolder(new File(savePath).getAbsoluteFile(), mapFile)) {
                  throw new IOException("invalid ext-x-map file name: " + ts.extXMap.getFileName());
                }
                if (!mapFile.exists()) {
                  Map<String, String> headers = new HashMap<>();
                  headers.putAll(plan.getHeader());
                  // The byte range becomes an inclusive Range header: offset 100 with length 50
                  // gives bytes=100-149.
                  if (ts.extXMap.getByteRangeLength() > 0) {
                    String rangeVal = "bytes=" + ts.extXMap.getByteRangeOffset() + "-" + (ts.extXMap.getByteRangeOffset() + ts.extXMap.getByteRangeLength() - 1);
                    headers.put("Range", rangeVal);
                  }
                  HttpDownloader.downloadFile(ts.extXMap.URI, headers, mapFile.getAbsolutePath(), null);
                }
              } catch (Exception e3) {
                throw new IOException("download ext-x-map error: " + e3.getMessage());
              }
            }
          }
          // Raised to the playlist length so that every URL in the current playlist stays cached
          // until the next reload compares against it.
          recentUrls.ensureCapacity(m3u8.EXT_INF_LIST.size());
          for (ExtInf ts : m3u8.EXT_INF_LIST) {
            String url = ts.url;
            if (recentUrls.contains(url)) {
              Log.d(TAG, "\u76f4\u64ad" + url + "\u5df2\u7ecf\u4e0b\u8f7d\u8fc7");
              continue;
            }
            if (executor != null) {
              // Segment files get unique generated names rather than URL-based ones, so the
              // sidecar is the only link between a URL and its file.
              String tsFilePath = savePath + SnowflakeIdGenerator.nextIdString() + ".ts";
              TsDownloadTask task = new TsDownloadTask(this, ts, plan.getHeader(), tsFilePath);
              // stop() shuts the pool down and clears executor under this lock, so it is read again
              // here; a stopped task queues nothing more.
              synchronized (this) {
                if (executor == null) {
                  break;
                }
                executor.submit(task);
              }
              // If the sidecar write fails, the segment still downloads and is cached for this
              // run, but it is missing from the merge playlist and is queued again after a
              // restart.
              try {
                recentUrls.add(url);
                LiveTsInfo info = new LiveTsInfo();
                info.url = url;
                info.duration = ts.duration;
                info.filePath = new File(tsFilePath).getName();
                String json = JSON.toJSONString(info);
                FileUtils.writeStringToFile(videoJsonFile, json + "\n", "utf-8", true);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
            // Ends up holding the duration of the last new segment, which sets the next wait.
            shouldWaitDuration = ts.duration;
            Log.d(TAG, "\u76f4\u64ad\u4e0b\u8f7dts:" + url);
            isFoundUntriggered = true;
          }
          if (!isFoundUntriggered) {
            Log.d(TAG, "\u76f4\u64ad\u6ca1\u6709\u65b0\u7684ts\u6587\u4ef6");
          }
        } else {
          Log.d(TAG, "\u76f4\u64adm3u8\u4e3a\u7a7a");
        }
      } catch (Exception e) {
        fail(e);
        break;
      }
      // Wait before the next reload: the last new segment's duration, else 70% of the target
      // duration, else 2 s. A new 6.0 s segment gives 6000 ms; no new segment with a target
      // duration of 10 gives 7000 ms.
      try {
        double waitTime;
        if (shouldWaitDuration > 0) {
          waitTime = shouldWaitDuration * 1000;
        } else if (m3u8 != null) {
          if (m3u8.EXT_X_TARGETDURATION > 0) {
            waitTime = m3u8.EXT_X_TARGETDURATION * 700;
          } else {
            waitTime = 2000;
          }
        } else {
          waitTime = 2000;
        }
        Log.d(TAG, "\u76f4\u64ad\u7b49\u5f85" + (long) waitTime + ", duration=" + shouldWaitDuration);
        Thread.sleep((long) waitTime);
        continue;
      } catch (InterruptedException e) {
        // Marks the task as not running, so segment results that arrive later are ignored.
        running = false;
        break;
      }
    }
    Log.d(TAG, "\u76f4\u64ad\u4e0b\u8f7d\u7ed3\u675f");
  }

  private void addProgressBytes(long bytes) {
    synchronized (this) {
      downloadedBytes += bytes;
    }
  }

  /**
   * Compares canonical paths, so .. parts and symlinks are resolved first. The separator added to
   * the base stops /data/a from accepting /data/ab/x; the folder itself does not pass, since its
   * own path lacks that separator.
   */
  private static boolean isInsideFolder(File folder, File file) throws IOException {
    String base = folder.getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * Each sidecar line whose segment file exists and is non-empty becomes a playlist entry with the
   * recorded duration, in queue order; failed or never-written segments are left out. The result
   * overwrites video.m3u8 in savePath and is returned together with the plan.
   */
  public static M3U8MergeData buildMergeData(long taskId, String savePath) throws IOException {
    Plan plan = Plan.getPlan(taskId);
    M3U8MergeData mergeData = new M3U8MergeData();
    mergeData.plan = plan;
    File videoJsonFile = new File(savePath + UrlFileUtils.md5(plan.url) + ".json");
    List<ExtInf> tsList = new LinkedList<>();
    List<String> jsonLines = FileUtils.readLines(videoJsonFile, "utf-8");
    for (String jsonLine : jsonLines) {
      if (StringUtils.isEmpty(jsonLine)) {
        continue;
      }
      LiveTsInfo liveTsInfo;
      try {
        liveTsInfo = JSON.parseObject(jsonLine, LiveTsInfo.class);
      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }
      File tsFile = new File(savePath + liveTsInfo.filePath);
      if (tsFile.exists() && tsFile.isFile() && tsFile.length() > 0) {
        ExtInf ts = new ExtInf();
        ts.duration = liveTsInfo.duration;
        // The URL is the bare file name, so the playlist refers to segments beside it in savePath.
        ts.url = liveTsInfo.filePath;
        tsList.add(ts);
      }
    }
    File m3u8File = new File(savePath + "video.m3u8");
    FileHelper.deleteFileIfExists(m3u8File);
    String text = M3U8Writer.write(tsList);
    FileUtils.writeStringToFile(m3u8File, text, StandardCharsets.UTF_8);
    mergeData.m3u8File = m3u8File;
    return mergeData;
  }

  private long getDownloadedBytes() {
    synchronized (this) {
      return downloadedBytes;
    }
  }

  @Override
  public ProgressInfo getProgressInfo() {
    return progressInfo;
  }

  /**
   * Does nothing when the plan no longer exists. Otherwise, while holding the monitor, it
   * recomputes the byte total from the .ts files in savePath, marks the task running, creates the
   * pool and starts the loop thread.
   */
  @Override
  public void start() {
    synchronized (this) {
      Plan plan = Plan.getPlan(getTaskId());
      if (plan == null) {
        return;
      }
      downloadedBytes = 0;
      File[] files = new File(savePath).listFiles();
      for (File file : files) {
        if (file.getName().endsWith(".ts")) {
          addProgressBytes(file.length());
        }
      }
      running = true;
      executor = Executors.newFixedThreadPool(8);
      Log.d(TAG, "\u76f4\u64ad\u5f00\u59cb\u4e0b\u8f7d");
      new Thread(new M3u8LiveLoopRunnable(this, plan)).start();
    }
  }

  /**
   * shutdownNow interrupts running segment workers and drops queued ones. Clearing executor under
   * the monitor is what the loop's locked check depends on; a second call finds null and does
   * nothing more.
   */
  @Override
  public void stop() {
    synchronized (this) {
      running = false;
      if (executor != null) {
        executor.shutdownNow();
        executor = null;
      }
    }
  }

  /**
   * Called by the loop when playlist reads have failed past the timeout with auto-end on; it
   * starts a LiveEndRunnable thread for this task and then stops it.
   */
  public void endLiveAndStop() {
    synchronized (this) {
      new Thread(new LiveEndRunnable(this)).start();
      stop();
    }
  }
}
