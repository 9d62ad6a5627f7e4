package com.valretro.download.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.ralrelor.browser.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.proxy.Screens;
import com.valretro.download.api.DownloadInfo;
import com.valretro.download.core.DownloadTask;
import com.valretro.download.core.M3U8DownloadTask;
import com.valretro.download.core.Plan;
import com.valretro.download.m3u8.ExtInf;
import com.valretro.download.m3u8.ExtXMedia;
import com.valretro.download.m3u8.M3U8;
import com.valretro.download.m3u8.M3U8MergeData;
import com.valretro.download.m3u8.M3U8ResolutionInfo;
import com.valretro.download.mpd.Mpd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.auth.GoogleSignInHelper;
import app.util.HttpDownloader;
import app.download.ui.MpdResolutionActivity;
import app.download.ui.ResolutionSelectActivity;
import download.ext.DownloadTasks;

/**
 * The download jobs as the form and the browser start them (DownloadTasks.addDownloadTask), run by
 * DownloadService against an HTTP server on 127.0.0.1, ending in the picked save folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    /**
     * Holds the www and save folders; JUnit deletes them after each test, so no task output
     * carries over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Server handler threads append while the test thread reads and streams the list, hence a
     * copy-on-write list. Each entry is "path[ range][ Cookie value]", for example "/file.bin
     * bytes=1000-".
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A fixed seed gives the same random file contents on every run.
     */
    private final Random random = new Random(7);
    private Application app;
    /** The page the form and the browser start downloads from. */
    private ProxyActivity page;
    private HttpServer server;
    private File www;
    private File saveDir;
    private String location;
    /**
     * Started commands go through this controller by hand, because Robolectric does not deliver
     * startService intents on its own.
     */
    private ServiceController<DownloadService> service;
    /**
     * Raised once per delivered intent, so each startCommand gets a new start id.
     */
    private int startId;
    /** When set, a plain GET of /file.bin sends 1 MiB and waits for it. */
    private volatile CountDownLatch gate;
    /** When set, the server answers every request with the whole file, as servers without Range support do. */
    private volatile boolean ignoreRange;

    /**
     * The provider is installed first so that location, the tree URI string, exists before any
     * task names it as its target.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        www = tmp.newFolder("www");
        saveDir = tmp.newFolder("save");
        location = TestDocumentsProvider.install(saveDir).toString();
        service = Robolectric.buildService(DownloadService.class).create();
        page = Screens.caller();
        // Port 0 lets the system pick a free port, which add and the tests read back with
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets parallel range requests run side by side, and keeps a gated handler
        // that blocks for up to 20 s from holding up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        // Zero delay closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Files under www; honours "Range: bytes=a-[b]" with 206; /hop redirects to /file.bin on "localhost". */
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        // The request is logged before ignoreRange drops the Range header, so the log still shows
        // what the client asked for.
        requests.add(path + (range != null ? " " + range : "") + (cookie != null ? " Cookie " + cookie : ""));
        range = ignoreRange ? null : range;
        File file = new File(www, path);
        try (OutputStream out = ex.getResponseBody()) {
            if (path.equals("/hop")) {
                ex.getResponseHeaders().add("Location", "http://localhost:" + server.getAddress().getPort() + "/file.bin");
                ex.sendResponseHeaders(302, -1);
                return;
            }
            if (!file.isFile()) {
                // with a page, as servers send
                ex.sendResponseHeaders(404, 9);
                out.write("not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            int from = 0;
            int to = body.length - 1;
            if (range != null) {
                // The -1 limit keeps the trailing empty piece, so "bytes=1000-" splits into
                // ["1000", ""] and an open-ended range runs to the last byte.
                String[] r = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(r[0]);
                // For a 6292456-byte file, "bytes=5242881-" gives from 5242881 and to 6292455, so
                // the header reads "bytes 5242881-6292455/6292456" and the body is 1049575 bytes.
                to = r[1].isEmpty() ? to : Math.min(to, Integer.parseInt(r[1]));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            // The declared length covers the whole range, so a gated response promises every byte
            // even while it is held back.
            ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            // gate is read once so the whole exchange sees one value, even if a test changes the
            // field partway through.
            CountDownLatch wait = gate;
            // Only a plain GET is gated. The ranged request after a resume passes straight
            // through. The first 1 MiB is flushed so the client can write it to disk; the rest
            // follows when the latch opens or after 20 s.
            if (range == null && wait != null && path.equals("/file.bin")) {
                out.write(body, 0, 1 << 20);
                out.flush();
                wait.await(20, TimeUnit.SECONDS);
                from = 1 << 20;
            }
            out.write(body, from, to - from + 1);
        } catch (IOException | InterruptedException e) {
            // the client went away (a stopped task)
        }
    }

    /**
     * Returns the bytes written so a test can compare them with the saved file.
     */
    private byte[] randomFile(String name, int size) throws IOException {
        byte[] data = new byte[size];
        random.nextBytes(data);
        Files.write(new File(www, name).toPath(), data);
        return data;
    }

    /**
     * Returns the new task id. The file name is the last path segment, so "/big.bin" becomes
     * "big.bin", while playlists and manifests become "video.mp4".
     */
    private long add(String path, boolean parallel) {
        DownloadInfo info = new DownloadInfo("http://127.0.0.1/page.html", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        info.fileName = name.endsWith(".m3u8") || name.endsWith(".mpd") ? "video.mp4" : name; // as the form names them
        info.parallel = parallel;
        info.location = location;
        return DownloadTasks.addDownloadTask(page, info);
    }

    /**
     * Hands the intents the app started to the service (the system's part), runs the main looper
     * and waits until the plan satisfies done.
     */
    private Plan await(long taskId, Predicate<Plan> done) throws InterruptedException {
        // A 60 s limit; on timeout the failure message shows the plan's status, remark and the
        // request log.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            Intent next;
            // Every pending intent is drained on each pass, because a stop or a restart from the
            // test starts a new command.
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                service.withIntent(next).startCommand(0, ++startId);
            }
            // Work the app queued on the main looper runs now, before the plan is read.
            shadowOf(Looper.getMainLooper()).idle();
            Plan plan = Plan.getPlan(taskId);
            if (done.test(plan)) {
                return plan;
            }
            if (System.currentTimeMillis() > end) {
                fail("task " + taskId + " stuck: " + plan.status + " " + plan.remark + " " + requests);
            }
            // Polls every 30 ms.
            Thread.sleep(30);
        }
    }

    /**
     * Resolution counts as an end because the task stops there and waits for the picker's choice.
     */
    private Plan awaitEnd(long taskId) throws InterruptedException {
        return await(taskId, p -> Plan.Status_Finish.equals(p.status) || Plan.Status_Failed.equals(p.status)
                || Plan.Status_Resolution.equals(p.status));
    }

    /**
     * Checks that the plan finished with a document under the picked tree, then returns the
     * matching file in saveDir.
     */
    private File saved(Plan plan) throws InterruptedException {
        assertEquals(plan.remark, Plan.Status_Finish, plan.status);
        assertTrue(plan.targetUri, plan.targetUri.startsWith(location + "/document/"));
        // finish() marks the plan Finish first and deletes the task folder right after, on the task's thread;
        // getTaskDir makes it again, empty, if that already happened
        File taskDir = new File(DownloadTask.getTaskDir(app, plan.getId()));
        // list() returns null for a missing folder and an empty array for an emptied one, and
        // either means the task has cleaned up.
        await(plan.getId(), p -> {
            String[] left = taskDir.list();
            return left == null || left.length == 0;
        });
        return new File(saveDir, plan.fileName);
    }

    /**
     * Needs the ffprobe binary on the PATH. It prints one codec type per stream, so a file with
     * video and audio yields "video,audio". Errors are merged into the output so they show in a
     * failed assertion.
     */
    private static String streams(File media) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                media.getAbsolutePath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out.replace("\n", ",");
    }

    private void ffmpeg(String command) {
        // "DIR" in a command stands for www's absolute path. The return code must be 0, and the
        // command is used as the assertion message.
        assertEquals(command, 0, FFmpeg.execute("-y -loglevel error " + command.replace("DIR", www.getAbsolutePath())));
    }

    /** Runs a picker screen from the page, picks rows and returns its result to the page. */
    private void pick(Consumer<ProxyActivity> open, int... rows) {
        // open launches the picker from the page. The nth row index is tapped in the nth list
        // (video, then audio), so pick(open, 1) taps row 1 of the video list, and no rows just
        // confirms the defaults.
        open.accept(page);
        ProxyActivity screen = Screens.openStartedForResult(page);
        int[] lists = {R.id.video_list, R.id.audio_list};
        for (int i = 0; i < rows.length; i++) {
            Screens.tap(screen.findViewById(lists[i]), rows[i]);
        }
        screen.findViewById(R.id.ok).performClick();
        Screens.deliverResult(page, screen);
    }

    @Test
    public void plainFileResumesAfterStopAndMissingFileFails() throws Exception {
        // 3 MiB so the gated first response stops after 1 MiB, well before the end.
        byte[] data = randomFile("file.bin", 3 << 20);
        gate = new CountDownLatch(1);
        long id = add("/file.bin", false);
        File part = new File(DownloadTask.getTaskDir(app, id) + "file");
        // The task is stopped only once at least 512 KiB is on disk, so the resume has a real
        // offset to send.
        await(id, p -> part.length() >= 512 << 10);
        DownloadTasks.stopTask(app, id);
        // One pass delivers the stop intent to the service.
        await(id, p -> true);
        // The held handler is released so the stopped connection ends and the task can record its
        // pause.
        gate.countDown();
        Plan stopped = await(id, p -> "download pause".equals(p.remark));
        assertEquals(Plan.Status_Failed, stopped.status);
        long have = part.length();
        assertTrue(have > 0 && have < data.length);

        DownloadTasks.startTask(app, id);
        File file = saved(awaitEnd(id));
        // The resumed request must start exactly at the length already on disk.
        assertTrue(requests.toString(), requests.contains("/file.bin bytes=" + have + "-"));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        Plan missing = awaitEnd(add("/missing.bin", false));
        assertEquals(Plan.Status_Failed, missing.status);
        assertEquals("file not found 404", missing.remark);
    }

    @Test
    public void parallelDownloadOfSixMiB() throws Exception {
        // 6 MiB + 1000 bytes is enough for two parts, split after byte 5242880 (5 MiB).
        byte[] data = randomFile("big.bin", (6 << 20) + 1000);
        Plan plan = awaitEnd(add("/big.bin", true));
        assertEquals(Plan.Type_Parallel, plan.type);
        assertArrayEquals(data, Files.readAllBytes(saved(plan).toPath()));
        // The first part is 5242881 bytes, 0 to 5242880 inclusive, and the last part is
        // open-ended.
        assertTrue(requests.toString(), requests.contains("/big.bin bytes=0-5242880"));
        assertTrue(requests.toString(), requests.contains("/big.bin bytes=5242881-"));
    }

    @Test
    public void hlsMasterThroughPickerAndEncryptedOnlyWhenPaid() throws Exception {
        ffmpeg("-f lavfi -i testsrc=duration=2:size=64x48:rate=10 -c:v libx264 -g 10 -f hls -hls_time 1"
                + " -hls_playlist_type vod -hls_segment_filename DIR/v_%d.ts DIR/video.m3u8");
        ffmpeg("-f lavfi -i sine=duration=2 -c:a aac -f hls -hls_time 1 -hls_playlist_type vod"
                + " -hls_segment_filename DIR/a_%d.ts DIR/audio.m3u8");
        // low.m3u8 is not in www, so fetching it would 404; the picker must choose the second
        // variant, which shares the audio group with the first.
        Files.write(new File(www, "master.m3u8").toPath(), ("#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",URI=\"audio.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=40000,AUDIO=\"aud\"\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=90000,CODECS=\"avc1.64000a,mp4a.40.2\",AUDIO=\"aud\"\nvideo.m3u8\n")
                .getBytes(StandardCharsets.UTF_8));

        long id = add("/master.m3u8", false);
        Plan plan = awaitEnd(id);
        assertEquals(Plan.Status_Resolution, plan.status);
        // Reads the master playlist the task cached in its folder before it stopped at Resolution.
        M3U8 master = M3U8DownloadTask.loadM3U8(DownloadTask.getTaskDir(app, id), plan.url);
        // the task list's part: the picker's choice goes into the plan, then the task starts again
        pick(caller -> ResolutionSelectActivity.startForResult(caller, master, info -> {
            plan.setExtralM3U8ResolutionInfo(info);
            Plan.updateExtral(id, plan.extral);
            DownloadTasks.startTask(app, id);
        }), 1);
        File video = saved(awaitEnd(id));
        assertEquals("video,audio", streams(video));
        // Only the chosen variant's playlist may be fetched.
        assertFalse(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/low.m3u8")));

        // AES-128: refused while unpaid (no key request), downloaded and decrypted once paid
        File key = new File(www, "key.bin");
        Files.write(key.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
        // In ffmpeg's key info format, the first line is the key URI written into the playlist and
        // the second is the local key file used to encrypt.
        Files.write(new File(www, "keyinfo").toPath(), ("key.bin\n" + key.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        ffmpeg("-f lavfi -i testsrc=duration=2:size=64x48:rate=10 -c:v libx264 -g 10 -f hls -hls_time 1"
                + " -hls_playlist_type vod -hls_key_info_file DIR/keyinfo -hls_segment_filename DIR/e_%d.ts DIR/enc.m3u8");
        long encId = add("/enc.m3u8", false);
        Plan refused = awaitEnd(encId);
        assertEquals(Plan.Status_Failed, refused.status);
        assertEquals("only pro version allow to download encrypted m3u8", refused.remark);
        assertFalse(requests.contains("/key.bin"));
        // The static purchase field is set by reflection to act as a paid state, and is reset to
        // null in the finally block so later tests run unpaid.
        Field purchase = GoogleSignInHelper.class.getDeclaredField("purchase");
        purchase.setAccessible(true);
        purchase.set(null, new String[]{"signature", "signed-data"});
        try {
            DownloadTasks.startTask(app, encId);
            // The encrypted stream is video only, so ffprobe reports one stream.
            assertEquals("video", streams(saved(awaitEnd(encId))));
            assertTrue(requests.contains("/key.bin"));
        } finally {
            purchase.set(null, null);
        }
    }

    /** A two-second DASH stream, video and audio in one-second chunks, under www/dash/. */
    private void makeDash() throws Exception {
        // With -map 0:v -map 1:a the representations are 0 (video) and 1 (audio), so chunk-1-2.m4s
        // is the audio's second chunk.
        new File(www, "dash").mkdirs();
        ffmpeg("-f lavfi -i testsrc=duration=2:size=64x48:rate=10 -f lavfi -i sine=duration=2 -map 0:v -map 1:a"
                + " -c:v libx264 -g 10 -c:a aac -f dash -seg_duration 1 -use_timeline 0 -use_template 1"
                + " -init_seg_name init-$RepresentationID$.m4s -media_seg_name chunk-$RepresentationID$-$Number$.m4s"
                + " DIR/dash/manifest.mpd");
    }

    @Test
    public void dashThroughPicker() throws Exception {
        makeDash();
        long id = add("/dash/manifest.mpd", false);
        Plan plan = awaitEnd(id);
        assertEquals(Plan.Status_Resolution, plan.status);
        assertEquals(Plan.Type_Mpd, plan.type);
        Mpd mpd = Mpd.readMpdFromFile(DownloadTask.getTaskDir(app, id), plan.url);
        // No rows are tapped, so the picker's preselected choice is accepted.
        pick(caller -> MpdResolutionActivity.pickResolution(caller, mpd, info -> {
            plan.setExtralMPDResolutionInfo(info);
            Plan.updateExtral(id, plan.extral);
            DownloadTasks.startTask(app, id);
        }));
        assertEquals("video,audio", streams(saved(awaitEnd(id))));
        assertTrue(requests.toString(), requests.contains("/dash/chunk-1-2.m4s"));
    }

    @Test
    public void dashSegmentThatKeepsFailingFailsTheTaskAfterSixAttempts() throws Exception {
        makeDash();
        // One audio chunk is removed so every request for it gets a 404.
        assertTrue(new File(www, "dash/chunk-1-2.m4s").delete());
        long id = add("/dash/manifest.mpd", false);
        Plan plan = awaitEnd(id);
        Mpd mpd = Mpd.readMpdFromFile(DownloadTask.getTaskDir(app, id), plan.url);
        pick(caller -> MpdResolutionActivity.pickResolution(caller, mpd, info -> {
            plan.setExtralMPDResolutionInfo(info);
            Plan.updateExtral(id, plan.extral);
            DownloadTasks.startTask(app, id);
        }));
        Plan failed = awaitEnd(id);
        assertEquals(Plan.Status_Failed, failed.status);
        assertEquals("file not found 404", failed.remark);
        // Six requests for the chunk, each failing, before the task gives up.
        assertEquals(6, requests.stream().filter("/dash/chunk-1-2.m4s"::equals).count());
    }

    @Test
    public void plainFileResumeFromServerWithoutRangeStartsOver() throws Exception {
        byte[] data = randomFile("file.bin", 3 << 20);
        ignoreRange = true;
        long id = add("/file.bin", false);
        // left by an earlier run of the task
        Files.write(new File(DownloadTask.getTaskDir(app, id) + "file").toPath(), Arrays.copyOf(data, 1000));
        File file = saved(awaitEnd(id));
        // The client still asks to resume from the 1000 bytes on disk.
        assertTrue(requests.toString(), requests.contains("/file.bin bytes=1000-"));
        // The saved file matches only if the task dropped its 1000-byte prefix when the answer was
        // a full 200, rather than appending to it.
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void parallelRestartWithAllPartsOnDiskMerges() throws Exception {
        byte[] data = randomFile("big.bin", (6 << 20) + 1000);
        long id = add("/big.bin", true);
        // an earlier run downloaded both parts and stopped before the merge
        String dir = DownloadTask.getTaskDir(app, id);
        // Part files are named "from_to", and the open-ended last part "from_", holding bytes 0 to
        // 5242880 and 5242881 to the end.
        Files.write(new File(dir + "0_5242880").toPath(), Arrays.copyOfRange(data, 0, 5242881));
        Files.write(new File(dir + "5242881_").toPath(), Arrays.copyOfRange(data, 5242881, data.length));
        assertArrayEquals(data, Files.readAllBytes(saved(awaitEnd(id)).toPath()));
        // No ranged request may be made, so the result must come from merging the parts already on
        // disk.
        assertFalse(requests.toString(), requests.stream().anyMatch(r -> r.contains("bytes=")));
    }

    @Test
    public void missingPartsOrSegmentsFailTheTask() throws Exception {
        // A parallel task for a missing file fails with the same remark as a plain one.
        Plan parallel = awaitEnd(add("/gone.bin", true));
        assertEquals(Plan.Status_Failed, parallel.status);
        assertEquals("file not found 404", parallel.remark);

        Files.write(new File(www, "gap.m3u8").toPath(), "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1,\ngone.ts\n#EXT-X-ENDLIST\n"
                .getBytes(StandardCharsets.UTF_8));
        Plan hls = awaitEnd(add("/gap.m3u8", false));
        assertEquals(Plan.Type_M3U8, hls.type);
        assertEquals(Plan.Status_Failed, hls.status);
        assertEquals("file not found 404", hls.remark);
    }

    /** A one-segment playlist for url, cached as the task caches it, with its segment on disk. */
    private static M3U8 cached(String dir, String url) throws IOException {
        // The segment name comes from the URL's hash code, so each playlist has its own segment,
        // whose name may start with a minus sign.
        M3U8 m3u8 = M3U8.parse(url, "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1,\n" + url.hashCode() + ".ts\n#EXT-X-ENDLIST\n");
        M3U8DownloadTask.saveM3U8(dir, url, m3u8);
        for (ExtInf segment : m3u8.EXT_INF_LIST) {
            // A one-byte file stands for each segment being on disk.
            Files.write(new File(dir + segment.getFileName()).toPath(), new byte[1]);
        }
        return m3u8;
    }

    @Test
    public void everySubtitleTrackKeepsItsOwnPlaylist() throws Exception {
        long id = add("/show.m3u8", false); // the service is never handed its start: the plan and its folder only
        String dir = DownloadTask.getTaskDir(app, id);
        Plan plan = Plan.getPlan(id);
        cached(dir, plan.url);
        M3U8ResolutionInfo info = new M3U8ResolutionInfo();
        List<String> segments = new ArrayList<>();
        for (String name : new String[]{"English", "English SDH", "CC"}) { // "CC": short, with no LANGUAGE
            ExtXMedia media = new ExtXMedia();
            media.TYPE = "SUBTITLES";
            media.NAME = name;
            // For example, ".../show.m3u8" becomes ".../EnglishSDH.m3u8" for "English SDH".
            media.URI = plan.url.replace("show", name.replace(" ", ""));
            segments.add(cached(dir, media.URI).EXT_INF_LIST.get(0).getFileName());
            info.subtitleList.add(media);
        }
        plan.setExtralM3U8ResolutionInfo(info);
        Plan.updateExtral(id, plan.extral);

        M3U8MergeData data = M3U8DownloadTask.createMergeData(id, dir);
        assertEquals(3, data.subtitleFileList.size());
        for (int i = 0; i < 3; i++) {
            String playlist = new String(Files.readAllBytes(data.subtitleFileList.get(i).toPath()), StandardCharsets.UTF_8);
            // Each subtitle playlist, in track order, must list the segment of its own track and
            // not another track's.
            assertTrue(playlist, playlist.contains(segments.get(i)));
        }
    }

    @Test
    public void redirectToAnotherHostLeavesTheCookieBehind() throws Exception {
        byte[] data = randomFile("file.bin", 1000);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        CookieManager.getInstance().setCookie(base + "/", "sid=1");
        File out = tmp.newFile();
        // HttpURLConnection follows no redirect itself, as on Android between http and https
        HttpURLConnection.setFollowRedirects(false);
        try {
            // The cookie must be sent to /hop and left off /file.bin, and the body must arrive in
            // full.
            HttpDownloader.downloadFile(base + "/hop", new HashMap<>(), out.getPath(), null);
        } finally {
            HttpURLConnection.setFollowRedirects(true);
        }
        assertEquals(Arrays.asList("/hop Cookie sid=1", "/file.bin"), requests);
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    /**
     * Accepts one connection on raw, answers it with status and a 10-byte body, and tells whether the
     * client then closed the socket.
     */
    private static boolean closedByClient(ServerSocket raw, String status) throws IOException {
        // Reads the request head up to the empty line, answers with a 10-byte body, and then waits
        // up to 10 s. read returns -1 only if the client closed its end; a timeout means it kept
        // the connection open.
        try (Socket socket = raw.accept()) {
            socket.setSoTimeout(10_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            while (!in.readLine().isEmpty()) {
                // the request's head
            }
            socket.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: 10\r\n\r\n0123456789")
                    .getBytes(StandardCharsets.ISO_8859_1));
            try {
                return in.read() == -1;
            } catch (SocketTimeoutException e) {
                return false;
            }
        }
    }

    @Test
    public void headerReadsAndFailedDownloadsCloseTheirConnection() throws Exception {
        // A loopback-only socket with a backlog of 1, served by hand one connection at a time.
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + raw.getLocalPort() + "/f.bin";
            CompletableFuture<Map<String, String>> headers = new CompletableFuture<>();
            // The callback completes the future with the response headers.
            HttpDownloader.fetchHeaders(url, null, headers::complete);
            assertTrue(closedByClient(raw, "200 OK"));
            assertEquals("10", headers.get(10, TimeUnit.SECONDS).get("Content-Length"));

            // downloadFile blocks until the test thread serves the socket, so it runs on another
            // thread.
            CompletableFuture<Throwable> failure = CompletableFuture.supplyAsync(() -> {
                try {
                    HttpDownloader.downloadFile(url, null, new File(www, "f.bin").getPath(), null);
                    return null;
                } catch (IOException e) {
                    return e;
                }
            });
            assertTrue(closedByClient(raw, "404 Not Found"));
            // HttpURLConnection raises FileNotFoundException when reading the body of a 404
            // response.
            assertTrue(failure.get(10, TimeUnit.SECONDS) instanceof FileNotFoundException);
        }
    }
}
