/*
 * Downloads an HLS playlist's segments in parallel, then joins the local playlists for merging.
 * start() hands the plan to a new thread, and prepareDownload builds one SegmentTask per segment
 * across the video, audio and subtitle playlists, then submits the ones not yet on disk to a fixed
 * pool. A low-priority monitor samples the byte total every 1.5 s to publish progress. Each
 * SegmentTask reports back through onSegmentDone; once the finished count reaches totalCount,
 * checkCompletion starts the merge thread, which writes local playlists with createMergeData, and
 * stops the pool. Shared state is guarded by this object's monitor, and a null executor marks a
 * stopped task.
 */
package com.valretro.download.core;

import android.util.Log;

import com.valretro.download.component.DownloadService;
import com.valretro.download.m3u8.ExtInf;
import com.valretro.download.m3u8.ExtXMedia;
import com.valretro.download.m3u8.M3U8;
import com.valretro.download.m3u8.M3U8MergeData;
import com.valretro.download.m3u8.M3U8ResolutionInfo;

import download.ext.DownloadTasks;
import app.util.FileHelper;
import app.util.HttpDownloader;
import app.util.UriUtils;
import app.util.UrlFileUtils;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public final class M3U8DownloadTask extends DownloadTask {
	private static final String TAG = "M3U8DownloadTask";
	/**
	 * Holds only finished segments, whether already on disk or just downloaded; its size against
	 * totalCount decides completion and progress.
	 */
	private Vector<SegmentTask> tasks = new Vector<>();
	private ProgressInfo progressInfo = new ProgressInfo();
	/**
	 * Segment count over all tracks, set by prepareDownload before any segment is submitted.
	 */
	private volatile int totalCount = 0;
	/**
	 * Running byte total reported by every segment download since start; the monitor turns its
	 * growth into a speed.
	 */
	private long downloadedBytes = 0;
	private volatile boolean downloading = false;
	/**
	 * Null whenever the task is not running. onSegmentDone, checkCompletion and prepareDownload
	 * test it under the lock to tell a stopped task.
	 */
	private ExecutorService executor;
	
	public M3U8DownloadTask(DownloadService context, long taskId) {
		super(context, taskId);
	}
	
	@Override
	public void start()
	{
		synchronized (this)
		{
			Plan plan = Plan.getPlan(getTaskId());
			if (plan != null)
			{
				// Counters are reset under the lock so a restart counts from zero. Segments
				// finished earlier are found again from their files on disk.
				totalCount = 0;
				downloadedBytes = 0;
				tasks.clear();
				new Thread(new M3u8DownloadRunnable(this, plan)).start();
			}
		}
	}

	/**
	 * 生成合并文件
	 */
	public static M3U8MergeData createMergeData(long taskId, String savePath) throws IOException
	{
		// Reads only the playlist JSON that parseSegments cached under savePath, so it relies on
		// the download step having run for this plan.
		Plan plan = Plan.getPlan(taskId);
		M3U8ResolutionInfo info = plan.getExtralM3U8ResolutionInfo();
		M3U8MergeData mmd = new M3U8MergeData();
		mmd.plan = plan;

		//先处理视频
		M3U8 rootM3U8 = loadM3U8(savePath, plan.url);
		// A master playlist only lists variants, so the chosen video variant's playlist is loaded;
		// a media playlist is used as it is.
		M3U8 videoModel = rootM3U8.isMaster() ? loadM3U8(savePath, info.videoUrl) : rootM3U8;
		File videoM3u8File = new File(savePath + "video.m3u8");
		videoModel.toLocalM3U8File(videoM3u8File, savePath);
		
		//如果没有音频或字幕就可以直接返回了
		boolean hasAudio = info != null && info.audio != null;
		boolean hasSubtitle = info != null && !info.subtitleList.isEmpty();
		// With video alone, video.m3u8 is handed to the merge directly and no stream.m3u8 is
		// written.
		if (!hasAudio && !hasSubtitle) {
			mmd.m3u8File = videoM3u8File;
			return mmd;
		}
		//处理音频
		File audioM3u8File = new File(savePath + "audio.m3u8");
		if (hasAudio)
		{
			M3U8 audioModel = loadM3U8(savePath, info.audio.URI);
			audioModel.toLocalM3U8File(audioM3u8File, savePath);
		}
		
		//处理字幕
		List<File> subtitleFileList = new LinkedList<>();
		for (ExtXMedia media : info.subtitleList)
		{
			// The tag is the first three characters of NAME, else LANGUAGE, else the short NAME, in
			// lower case. For example, NAME "English" gives "eng.m3u8".
			String tag = StringUtils.isNotEmpty(media.NAME) && media.NAME.length() >= 3 ? media.NAME.substring(0, 3) : StringUtils.defaultIfEmpty(media.LANGUAGE, StringUtils.defaultString(media.NAME));
			tag = tag.toLowerCase();
			File subtitleM3u8File = fileInDir(savePath, tag + ".m3u8");
			// A name an earlier track took, as by "English" and "English SDH", gets the track's
			// number, "eng2.m3u8", so no track overwrites another.
			if (subtitleFileList.contains(subtitleM3u8File)) {
				subtitleM3u8File = fileInDir(savePath, tag + (info.subtitleList.indexOf(media) + 1) + ".m3u8");
			}
			M3U8 subtitleModel = loadM3U8(savePath, media.URI);
			subtitleModel.toLocalM3U8File(subtitleM3u8File, savePath);

			if (subtitleM3u8File.exists()) {
				subtitleFileList.add(subtitleM3u8File);
			}
		}
	
		// stream.m3u8 is a small master playlist that ties video.m3u8 to audio.m3u8 as the
		// rendition group "AudioGroup". Subtitles are not linked in it and travel in
		// subtitleFileList instead.
		File streamM3u8File = new File(savePath + "stream.m3u8");
		FileHelper.deleteFileIfExists(streamM3u8File);
		StringBuilder content = new StringBuilder();
		content.append("#EXTM3U");
		content.append("\n#EXT-X-VERSION:5");
		content.append("\n#EXT-X-STREAM-INF:CODECS=\"" + info.videoCODECS + "\",BANDWIDTH=" + info.videoBANDWIDTH);
		if (audioM3u8File.exists())
		{
			content.append(",AUDIO=\"AudioGroup\"");
		}
		content.append("\n" + videoM3u8File.getName());
		if (audioM3u8File.exists())
		{
			content.append("\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"AudioGroup\",NAME=\"Audio\",URI=\"" + audioM3u8File.getName() + "\"");
		}
		FileUtils.writeStringToFile(streamM3u8File, content.toString(), StandardCharsets.UTF_8);
		Log.d(TAG, "生成stream.m3u8: " + content.toString());

		Log.d(TAG, "下载完成开始合并");
		mmd.m3u8File = streamM3u8File;
		mmd.subtitleFileList = subtitleFileList;
		return mmd;
	}
	
	private long getDownloadedBytes() {
		//获取downloadedBytes有同步问题, 所以要添加同步
		synchronized (this) {
			return downloadedBytes;
		}
	}
	
	private int getTotalCount() {
		synchronized (this) {
			return totalCount;
		}
	}
	
	private void setTotalCount(int value) {
		synchronized (this) {
			totalCount = value;
		}
	}

	/**
	 * Pool threads call this at the same time; the += read-modify-write would lose updates without
	 * the lock.
	 */
	private void addDownloadedBytes(long bytes) {
		synchronized (this) {
			downloadedBytes += bytes;
		}
	}
	
	/**
	 * A successful segment counts toward completion. A failed one is resubmitted while the
	 * executor is running, up to 6 attempts in all; then the task fails with the segment's last
	 * error. After stop() it is dropped.
	 */
	private void onSegmentDone(SegmentTask task, boolean succ) {
		synchronized (this) {
			if (succ) {
				// Added inside the lock, so checkCompletion sees the new size.
				tasks.add(task);
				checkCompletion();
			} else {
				//出错要重新加入队列再次尝试下载
				if (executor != null) {
					// attempts is raised at the start of every run, so the sixth failure is the
					// one that ends the task.
					if (task.attempts < 6) {
						executor.submit(task);
					} else {
						fail(task.error);
					}
				}
			}
		}
	}
	
	private void checkCompletion() {
		synchronized (this) {
			//所有分片都已完成: 开线程合并并停止下载
			// stop() clears executor, so the merge starts once, from whichever of the last segment
			// and prepareDownload gets here first, and never after the task was stopped.
			if (executor != null && tasks.size() >= getTotalCount()) {
				new Thread(new M3u8MergeRunnable(this)).start();
				// Runs in the same lock as the check, so executor is null before any other thread
				// can re-enter. shutdownNow interrupts the segments still in the pool.
				this.stop();
			}
		}
	}
	
	@Override
	public void stop() {
		synchronized (this) {
			downloading = false;
			if (executor != null)
			{
				// Segments that fail after this find executor null in onSegmentDone and are
				// dropped.
				executor.shutdownNow();
				executor = null;
			}
		}
	}

	private void prepareDownload(Plan plan)
	{
		try {
			List<SegmentTask> segList = new LinkedList<>();
			M3U8ResolutionInfo info = plan.getExtralM3U8ResolutionInfo();
			M3U8 m3u8 = loadM3U8(savePath, plan.url);
			if (m3u8 != null && m3u8.isMaster()) { // null: nothing cached yet (a picked content:// playlist)
				// Segments come from the selected variant (info.videoUrl), not from the index
				// playlist.
				segList.addAll(parseSegments(info.videoUrl, plan.getHeader()));
			} else {
				segList.addAll(parseSegments(plan.url, plan.getHeader()));
			}
			// Audio and subtitle segments join the same list, so totalCount and completion cover
			// all tracks.
			if (info != null) {
				if (info.audio != null){
					segList.addAll(parseSegments(info.audio.URI, plan.getHeader()));
				}
				for (ExtXMedia ex : info.subtitleList)
				{
					segList.addAll(parseSegments(ex.URI, plan.getHeader()));
				}
			}

			// Set before the first submission, so a segment that finishes fast never compares
			// against an old count.
			setTotalCount(segList.size());

			/*下面的代码执行下载任务*/
			executor = Executors.newFixedThreadPool(DownloadTasks.getFeature().getConfig().threadCount);

			for (SegmentTask task : segList)
			{
				File localFile = new File(SegmentTask.getLocalPath(task));
				if (localFile.exists())
				{
					/*先检测分片文件是否已经下载好了, 如果已经存在则不需要再重新下载*/
					tasks.add(task);
					Log.d(TAG, "下载任务已完成:" + SegmentTask.getSegment(task).url);
					continue;
				}
				synchronized (this) {
					// stop() clears executor: a task stopped here ends as stopped, not failed.
					if (executor == null) {
						return;
					}
					executor.submit(task);
				}
				Log.d(TAG, "提交下载任务:"+SegmentTask.getSegment(task).url);
			}
			// Set only after the loop, so the monitor starts once every segment has been
			// submitted.
			downloading = true;

			Thread thread = new Thread(new M3u8MonitorRunnable(this));
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			
			Log.d(TAG, "监控下载开始");
			// Covers the case where every segment was already on disk, or all finished during
			// submission; no later callback would start the merge otherwise.
			checkCompletion();
		} catch (Exception e) {
			// Any error in parsing, in a key or init download, or in submission fails the whole
			// task.
			fail(e);
			return;
		}
	}

	private void mergeSegments()
	{
		try
		{
			M3U8MergeData mmd = createMergeData(getTaskId(), savePath);
			Log.d(TAG, "下载完成开始合并");
			mergeM3u8(mmd);
		}	catch (Exception e) {
			fail(e);
			return;
		}
	}

	private void monitorProgress()
	{
		// Shadows the field and holds the previous sample. Zero means no baseline yet, so sampling
		// continues until some bytes have arrived.
		long downloadedBytes = 0;
		long existingDownloadedBytes = 0;
		while (downloading)
		{
			try
			{
				Thread.sleep(1500);
			}
			catch (InterruptedException e)
			{
				Log.d(TAG, "监控下载被中断");
				downloading = false;
				break;
			}
			//第一次只记录基准值
			if (downloadedBytes == 0)
			{
				downloadedBytes = getDownloadedBytes();
				continue;
			}
			existingDownloadedBytes = downloadedBytes;
			downloadedBytes = getDownloadedBytes();
			// Bytes gained over one 1.5 s interval, passed as the speed. For example, samples of
			// 3,000,000 and then 4,500,000 give 1,500,000.
			long diffBytes = downloadedBytes - existingDownloadedBytes;
			//如果本次只下速度大于0的话就更新下载界面
			if (diffBytes > 0) {
				int total = getTotalCount();
				int finished = tasks.size();
				// Integer percent of finished segments: 37 of 120 gives 3700 / 120 = 30.
				int scale = finished * 100 / total;
				progressInfo.setProgress(scale, finished + " / "+ total);
				progressInfo.setSpeed(diffBytes);
				publishProgress();
			}
		}
		Log.d(TAG, "监控下载停止");
	}

	//-----------------------------------------
	static class SegmentTask implements Runnable {
		private M3U8DownloadTask owner;

		private ExtInf segment;
		private Map<String, String> headers;
		private String localPath;
		/**
		 * Counted by run and read by onSegmentDone to cap retries.
		 */
		int attempts = 0;
		/**
		 * The last failure, passed to fail once retries run out.
		 */
		Exception error;
		public SegmentTask(M3U8DownloadTask owner, ExtInf segment, Map<String, String> headers, String localPath) {
			this.owner = owner;
			this.segment = segment;
			this.headers = headers;
			this.localPath = localPath;
		}
		
		/**
		 * Adds a byte count to the owner's running total.
		 */
		public static void reportBytes(SegmentTask task, Long bytes)
		{
			task.addBytes(bytes);
		}

		static ExtInf getSegment(SegmentTask task) {
			return task.segment;
		}

		static String getLocalPath(SegmentTask task) {
			return task.localPath;
		}
		
		private void addBytes(Long bytes) {
			addBytesTo(owner, bytes);
		}
		
		@Override
		public void run() {
			// Raised before the download, so an attempt that throws still counts.
			attempts++;
			// The download goes to a "_downloading" file and only the rename to localPath marks
			// the segment done; prepareDownload checks that path on restart. Any partial file left
			// from before is removed first.
			File dstFile = new File(localPath + "_downloading");
			FileHelper.deleteFileIfExists(dstFile);
			try
			{
				// Byte-range segments already carry their Range header in headers.
				HttpDownloader.downloadFile(segment.url, headers, dstFile.getAbsolutePath(), new LongConsumerAdapter(this));

				if (segment.extXMap != null) {
					//如果存在ext-x-map, 则需要先把下载好的mapFile与ts文件合并
					File mapFile = new File(dstFile.getParent() + "/" + segment.extXMap.getFileName());
					if (mapFile.exists()) {
						File tmpFile = new File(localPath + "_map_merge");
						FileHelper.deleteFileIfExists(tmpFile);
						// The init bytes are written first and the segment bytes are appended, so
						// the segment file begins with its init section.
						FileUtils.writeByteArrayToFile(tmpFile, FileUtils.readFileToByteArray(mapFile), false);
						FileUtils.writeByteArrayToFile(tmpFile, FileUtils.readFileToByteArray(dstFile), true);
						dstFile.delete();
						tmpFile.renameTo(dstFile);
					}
				}

				if (segment.extXKey != null) {
					//文件已正确下载好了, 开始解密
					DownloadTasks.getFeature().decrypt(dstFile, new File(localPath), segment.extXKey);
					//删除临时文件
					dstFile.delete();
				} else {
					dstFile.renameTo(new File(localPath));
				}
				//通知当前任务完成
				M3U8DownloadTask.notifySegmentDone(owner, this, true);
				return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				//协议错误不再重试, 按完成处理
				if (e instanceof ProtocolException)
				{
					M3U8DownloadTask.notifySegmentDone(owner, this, true);
				} else
				{
					// Kept for fail() in case the retries run out.
					error = e;
					M3U8DownloadTask.notifySegmentDone(owner, this, false);
				}
				return;
			}
		}
	}
	
	//------------------------------------------------------------------------------
	public static void startDownloadTask(M3U8DownloadTask task, Plan plan)
	{
		task.prepareDownload(plan);
	}

	public static void runMonitor(M3U8DownloadTask task)
	{
		task.monitorProgress();
	}

	public static void runMergeTask(M3U8DownloadTask task)
	{
		task.mergeSegments();
	}

	static void addBytesTo(M3U8DownloadTask task, long bytes)
	{
		task.addDownloadedBytes(bytes);
	}

	static void notifySegmentDone(M3U8DownloadTask task, SegmentTask sgTask, boolean succ)
	{task.onSegmentDone(sgTask, succ);}

	@Override
	public ProgressInfo getProgressInfo() {
		return progressInfo;
	}
	
	private synchronized List<SegmentTask> parseSegments(String url, Map<String, String> headers) throws IOException
	{
		// A track with no URI yields no segments.
		if (StringUtils.isEmpty(url) )
		{
			return new LinkedList<>();
		}
		/*先检测本地的m3u8文件是否存在, 因为可能是第二次进行下载*/
		M3U8 model = loadM3U8(savePath, url);
		if (model == null) {
			Log.d(TAG, "本地m3u8.json不存在，开始下载");
			// An http URL is fetched to tmp.m3u8, and the string downloadFile returns is passed to
			// M3U8.parse as the playlist URL. Any other URL is read through the context with an
			// empty base.
			if (url.startsWith("http")) {
				File tmpFile = new File(savePath + "tmp.m3u8");
				String urlM3u8 = HttpDownloader.downloadFile(url, headers, tmpFile.getAbsolutePath(), null);
				String m3u8Text = FileUtils.readFileToString(tmpFile, "utf-8");
				model = M3U8.parse(urlM3u8, m3u8Text);
				tmpFile.delete();
			} else {
				String m3u8Text = FileHelper.readText(getContext(), UriUtils.parseUri(url));
				model = M3U8.parse("", m3u8Text);
			}

			// Cached as JSON keyed by the md5 of url, so restarts and createMergeData reuse it
			// without fetching.
			saveM3U8(savePath, url, model);
		}
		Log.d(TAG, "m3u8加载完成");
		boolean encrypted = model.isEncrypted();
		if (encrypted) {
			String method = model.getEncryptMethod();
			//保存加密方式到plan中
			Plan.updateM3U8EncryptMethod(this.getTaskId(), method);
			// Only AES-128 is accepted; any other method throws.
			if (!method.equals("AES-128")) {
				throw new UnsupportedOperationException("unsupport " + method + " encrypted m3u8");
			} else {
				//安全检测, 必须是pro版本才能下载加密内容
				if (!DownloadTasks.getFeature().getConfig().proVersion) {
					throw new UnsupportedOperationException("only pro version allow to download encrypted m3u8");
				}
			}
		}
		for (ExtInf extInf : model.EXT_INF_LIST) {
			if (extInf.extXKey != null) {
				// The key file is named by the md5 of the key URI, so segments sharing a key fetch
				// it once.
				File keyFile = new File(savePath + UrlFileUtils.md5(extInf.extXKey.URI) + ".key");
				if (!keyFile.exists()) {
					//友好的异常提示
					try {
						HttpDownloader.downloadFile(extInf.extXKey.URI, headers, keyFile.getAbsolutePath(), null);
					} catch (Exception e) {
						throw new IOException("download encrypt key error: " + e.getMessage());
					}
				}
			}
			//下载ts中携带的init文件
			if (extInf.extXMap != null) {
				try {
					File initMapFile = fileInDir(savePath, extInf.extXMap.getFileName());
					if (!initMapFile.exists()) {
						Map<String, String> tmpHeaders = new HashMap<>();
						tmpHeaders.putAll(headers);
						if (extInf.extXMap.getByteRangeLength() > 0) {
							// HTTP byte ranges are inclusive: offset 1000 with length 500 gives
							// "bytes=1000-1499".
							String rangeHeader = "bytes=" + extInf.extXMap.getByteRangeOffset() + "-" + (extInf.extXMap.getByteRangeOffset() + extInf.extXMap.getByteRangeLength() - 1);
							tmpHeaders.put("Range", rangeHeader);
						}
						HttpDownloader.downloadFile(extInf.extXMap.URI, tmpHeaders, initMapFile.getAbsolutePath(), null);
					}
				} catch (Exception e) {
					throw new IOException("download ext-x-map error: " + e.getMessage());
				}
			}
		}
		// This local list shadows the field and holds every segment, finished or not.
		List<SegmentTask> tasks = new LinkedList<>();
		for (ExtInf seg : model.EXT_INF_LIST) {
			Map<String, String> tmpHeaders = new HashMap<>();
			tmpHeaders.putAll(headers);
			if (seg.getByteRangeLength() > 0) {
				String rangeHeader = "bytes=" + seg.getByteRangeOffset() + "-" + (seg.getByteRangeOffset() + seg.getByteRangeLength() - 1);
				tmpHeaders.put("Range", rangeHeader);
			}

			// fileInDir throws for a segment name that resolves outside savePath.
			String dstFile = fileInDir(savePath, seg.getFileName()).getPath();
			Log.d(TAG, "目标文件:" + dstFile);
			SegmentTask task = new SegmentTask(this, seg, tmpHeaders, dstFile);
			tasks.add(task);
		}
		return tasks;
	}

	private static File fileInDir(String saveDir, String name) throws IOException
	{
		File file = new File(saveDir + name);
		// savePath is used as a prefix ending in a separator, so its child "x" resolves inside it
		// and the parent is that directory in canonical form.
		File baseDir = new File(saveDir + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
		String filePath = file.getCanonicalPath();
		// The canonical path resolves "..", so a name of "../a.ts" lands above baseDir and throws,
		// while "seg1.ts" passes.
		if (!filePath.startsWith(baseDir.getPath() + File.separator)) {
			throw new IOException("invalid file name: " + name);
		}
		return file;
	}

	//------------------------------------------------------------------------------
	public static M3U8 loadM3U8(String saveDir, String url) throws IOException
	{
		// The cache key is the md5 of url. null means the playlist has not been cached yet.
		File localFile = new File(saveDir + UrlFileUtils.md5(url) + ".json");
		if (!localFile.exists()) return null;
		String m3u8Json = FileUtils.readFileToString(localFile, "utf-8");
		M3U8 m3U8 = com.alibaba.fastjson2.JSON.parseObject(m3u8Json, M3U8.class);
		return m3U8;
	}

	public static void saveM3U8(String saveDir, String url, M3U8 model) throws IOException
	{
		// An empty url falls back to the model's own m3u8Url for the key, while loadM3U8 always
		// keys by the url it is given.
		File localFile = new File(saveDir + UrlFileUtils.md5(StringUtils.isEmpty(url)? model.m3u8Url: url)+".json");

		String m3u8Json = com.alibaba.fastjson2.JSON.toJSONString(model);
		FileUtils.writeStringToFile(localFile, m3u8Json, "utf-8");
	}
}
