/*
 * Runs DownloadService, and CastWebServerService when the app starts it, under Robolectric against
 * an HttpServer on 127.0.0.1. The server serves files from a temporary www folder, plus a sliding
 * live playlist and held-open live streams. Tasks are added through the task list's form. The
 * local await hands each started-service intent to the service controllers and advances the main
 * looper until a condition holds. Media are generated with FFmpeg and outputs checked with
 * ffprobe, and the volatile fields are shared between the server's threads and the test thread.
 */
package app.screens;

import static com.valretro.common.proxy.Screens.column;
import static com.valretro.common.proxy.Screens.deliverResult;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.open;
import static com.valretro.common.proxy.Screens.openStartedForResult;
import static com.valretro.common.proxy.Screens.pickMenuItem;
import static com.valretro.common.proxy.Screens.row;
import static com.valretro.common.proxy.Screens.tap;
import static com.valretro.common.proxy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.ralrelor.browser.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.proxy.Screens;
import com.valretro.common.util.KeyValueUtil;
import com.valretro.download.component.DownloadService;
import com.valretro.download.component.TestDocumentsProvider;
import com.valretro.download.core.DownloadTask;
import com.valretro.download.core.Plan;
import com.valretro.juicer.view.JListView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;

import app.cast.bridge.CastWebServerService;
import app.download.ui.MergeActivity;
import app.download.ui.MergeModeActivity;
import app.util.AndroidVersion;
import app.util.UrlFileUtils;
import devices.CastReceiverStub;
import download.ext.DownloadTasks;

/**
 * Casting to the stand-in receiver (found by SSDP on this machine), live recordings from a server on
 * 127.0.0.1 through the task list, the manual merge, and a page's media list probed from that server.
 */
@RunWith(RobolectricTestRunner.class)
public class CastAndLiveTest {
    /**
     * Number of generated segments; it also caps the live window, whose first index never exceeds
     * SEGMENTS - 2.
     */
    private static final int SEGMENTS = 5;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private HttpServer server;
    private File www;
    private File saveDir;
    private ServiceController<DownloadService> downloads;
    private ServiceController<CastWebServerService> castServer;
    private CastReceiverStub receiver;
    private int startId;
    /**
     * Counts /live.m3u8 requests; each request moves the live window on by one.
     */
    private volatile int playlistRequests;
    /**
     * Set false by the test to end the live broadcast; server threads read it in their send loops.
     */
    private volatile boolean flvLive = true;
    /**
     * Set once a live response has written all its bytes.
     */
    private volatile boolean flvSent;
    /**
     * Counts /window.m3u8 requests, which the fixed-window test waits on.
     */
    private volatile int windowRequests;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        www = tmp.newFolder("www");
        saveDir = tmp.newFolder("save");
        // The save location must be stored before any task is added. The download service is
        // created here but gets its commands only from await.
        KeyValueUtil.put("DownloadLocation", TestDocumentsProvider.install(saveDir).toString());
        downloads = Robolectric.buildService(DownloadService.class).create();
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so a live response held open does not
        // block other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (receiver != null) {
            receiver.stop();
        }
        if (castServer != null) {
            castServer.destroy();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * /live.m3u8: a window of two segments that moves on with each request, never ended;
     * /live.flv, /live.ts: the recording's bytes, then an open connection until the broadcast ends (then 404);
     * anything else: the file under www (requests for /window.m3u8 are counted).
     */
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/window.m3u8")) {
            windowRequests++;
        }
        try (OutputStream out = ex.getResponseBody()) {
            if (path.equals("/live.m3u8")) {
                // For the n-th request first = min(n, 3): request 0 lists s_0 and s_1, request 1
                // lists s_1 and s_2, and from request 3 on the list stays at s_3 and s_4. The list
                // has no ENDLIST tag, so it stays live.
                int first = Math.min(playlistRequests++, SEGMENTS - 2);
                String list = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n"
                        + "#EXTINF:1.0,\ns_" + first + ".ts\n#EXTINF:1.0,\ns_" + (first + 1) + ".ts\n";
                byte[] body = list.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                out.write(body);
                return;
            }
            File file = new File(www, path);
            // && binds tighter than ||, so the answer is 404 when there is no such file, or for a
            // live path once the broadcast has ended.
            if (!file.isFile() || path.startsWith("/live.") && !flvLive) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (path.startsWith("/live.")) {
                // A length of 0 means chunked encoding with no content length, so the client reads
                // until close. The bytes go out in 4096-byte chunks every 50 ms and stop early if
                // the broadcast ends.
                ex.sendResponseHeaders(200, 0);
                for (int i = 0; i < body.length && flvLive; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    out.flush();
                    Thread.sleep(50);
                }
                flvSent = true;
                // After the last byte the connection stays open until flvLive turns false, as it
                // would for a live broadcast.
                while (flvLive) {
                    Thread.sleep(50);
                }
                return;
            }
            // Plain files get a content type from their extension and an exact length.
            ex.getResponseHeaders().add("Content-Type", path.endsWith(".m3u8") ? "application/x-mpegurl" : "video/mp4");
            ex.sendResponseHeaders(200, body.length);
            out.write(body);
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static void ffmpeg(String command) {
        // -y overwrites outputs, and a nonzero exit fails the assert with the command as its
        // message.
        assertEquals(command, 0, FFmpeg.execute("-y -loglevel error " + command));
    }

    /** Five one-second segments s_0.ts .. s_4.ts. */
    private void makeSegments() {
        // testsrc at 10 fps with a keyframe every 10 frames gives one-second cuts, so hls_time 1
        // yields s_0.ts to s_4.ts; hls_list_size 0 keeps every segment in vod.m3u8.
        ffmpeg("-f lavfi -i testsrc=duration=" + SEGMENTS + ":size=64x48:rate=10 -c:v libx264 -g 10 -f hls -hls_time 1"
                + " -hls_list_size 0 -hls_segment_filename " + www + "/s_%d.ts " + www + "/vod.m3u8");
    }

    private static String streams(File media) throws Exception {
        // Needs ffprobe on the PATH. It prints one codec type per stream, and joining the lines
        // with commas gives "video" for a file with one video stream.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                media.getAbsolutePath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out.replace("\n", ",");
    }

    /**
     * Hands the services the app started to them (the system's part), lets a second pass on the main
     * looper (the task list refreshes every second) and waits until done holds.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Fails after 60 seconds. Each pass drains the intents started by the app:
        // CastWebServerService's go to a controller created on its first intent, all others to the
        // download service, each with a new startId. idleFor then moves the main looper's clock on
        // by one second, so the list's once-a-second refresh runs.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (CastWebServerService.class.getName().equals(next.getComponent().getClassName())) {
                    if (castServer == null) {
                        castServer = Robolectric.buildService(CastWebServerService.class).create();
                    }
                    castServer.withIntent(next).startCommand(0, ++startId);
                } else {
                    downloads.withIntent(next).startCommand(0, ++startId);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            Thread.sleep(50);
        }
    }

    private Plan awaitEnd(long id) throws InterruptedException {
        // Finish and Failed are the two end states; the plan is read again afterwards so its
        // latest fields are returned.
        await(() -> Arrays.asList(Plan.Status_Finish, Plan.Status_Failed).contains(Plan.getPlan(id).status));
        return Plan.getPlan(id);
    }

    /** The task list's "+": the url on the clipboard goes into the new-task form, named, confirmed. */
    private long addFromTaskList(ProxyActivity list, String url, String fileName) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url", url));
        ((DownloadTaskActivity) list.getTarget()).addTask(null);
        // addTask(null) opens the form for result with the clipboard URL, and deliverResult adds
        // the task; the new task is expected first in the plan list.
        ProxyActivity form = openStartedForResult(list);
        ((EditText) form.findViewById(R.id.file_name_input)).setText(fileName);
        form.findViewById(R.id.ok).performClick();
        deliverResult(list, form);
        return Plan.getPlanList().get(0).getId();
    }

    private int recordedSegments(long id) {
        // Each recorded live segment is a .ts file in the task directory.
        return new File(DownloadTask.getTaskDir(app, id)).list((dir, name) -> name.endsWith(".ts")).length;
    }

    /** Picks the stand-in receiver in the chooser the cast action opened and waits until it fetched the file. */
    private void castToTheReceiver(File expected) throws Exception {
        // The chooser must list exactly the one receiver. Tapping it makes the receiver fetch from
        // the app's cast server at the device IP on port 58080, and the wait ends when the fetched
        // byte count equals the file's length.
        JListView devices = latestDialog().findViewById(R.id.cast_devices);
        await(() -> devices.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Living room TV"), column(devices, "text"));
        tap(devices, 0);
        await(() -> receiver.bytesFetched == expected.length());
        assertEquals("http://" + AndroidVersion.getIpAddress(app) + ":58080/" + expected.getName(), receiver.uri);
    }

    @Test
    public void castingAFinishedTaskServesItsFileToTheReceiver() throws Exception {
        receiver = CastReceiverStub.start("Living room TV");
        // 300,000 bytes from a fixed seed; the finished file in saveDir is what the receiver must
        // fetch in full.
        byte[] movie = new byte[300_000];
        new Random(3).nextBytes(movie);
        Files.write(new File(www, "movie.mp4").toPath(), movie);
        ProxyActivity screen = Screens.start(DownloadTaskActivity.class);
        long id = addFromTaskList(screen, url("/movie.mp4"), "movie.mp4");
        assertEquals(Plan.Status_Finish, awaitEnd(id).status);

        JListView list = screen.findViewById(R.id.res_s0);
        row(list, 0).findViewById(R.id.cast).performClick();
        castToTheReceiver(new File(saveDir, "movie.mp4"));
    }

    @Test
    public void castingALocalMediaRowServesTheFileToTheReceiver() throws Exception {
        receiver = CastReceiverStub.start("Living room TV");
        File clip = tmp.newFile("clip.mp4");
        Files.write(clip.toPath(), new byte[123_456]);
        JSONObject data = new JSONObject();
        data.put("video", JSONArray.of(JSONObject.of("url", "file://" + clip.getAbsolutePath())));
        data.put("fuzzyVideo", new JSONArray());
        data.put("audio", new JSONArray());
        data.put("img", new JSONArray());
        ProxyActivity caller = Screens.caller();
        ExtractActivity.openExtractPage(caller, "Saved page", "file:///sdcard/page.html", data);
        ProxyActivity screen = open(shadowOf(caller).getNextStartedActivity());
        Screens.settle();

        // The ViewPager's first page holds the video list.
        JListView videos = ((ViewGroup) ((ViewPager) screen.findViewById(R.id.view_pager)).getChildAt(0)).findViewById(R.id.media_list);
        row(videos, 0).findViewById(R.id.cast).performClick();
        castToTheReceiver(clip);
    }

    @Test
    public void hlsLiveIsRecordedUntilFinishedThenMerged() throws Exception {
        makeSegments();
        ProxyActivity screen = Screens.start(DownloadTaskActivity.class);
        long id = addFromTaskList(screen, url("/live.m3u8"), "live.mp4");
        // Waiting for three segments shows that recording goes on past the first window of two.
        await(() -> recordedSegments(id) >= 3);
        assertEquals(Plan.Type_M3U8_Live, Plan.getPlan(id).type);
        JListView list = screen.findViewById(R.id.res_s0);
        assertEquals("Downloading", text(row(list, 0), R.id.status));
        assertTrue(text(row(list, 0), R.id.progressText).endsWith("KB"));

        // Finish live ends recording and merges the segments; the output must hold only a video
        // stream and the row must show Finish.
        row(list, 0).findViewById(R.id.more).performClick();
        pickMenuItem("Finish live");
        Plan plan = awaitEnd(id);
        assertEquals(plan.remark, Plan.Status_Finish, plan.status);
        assertEquals("video", streams(new File(saveDir, "live.mp4")));
        await(() -> "Finish".equals(text(row(list, 0), R.id.status)));
    }

    @Test
    public void flvLiveIsRecordedAndConvertedWhenTheBroadcastEnds() throws Exception {
        recordLiveUntilTheBroadcastEnds("flv", "/live.flv", Plan.Type_Flv_Live);
    }

    @Test
    public void tsLiveIsRecordedAndConvertedWhenTheBroadcastEnds() throws Exception {
        recordLiveUntilTheBroadcastEnds("mpegts", "/live.ts", Plan.Type_Ts_Live);
    }

    /** Records the endless stream at path, in format, until it stops, then expects it converted. */
    private void recordLiveUntilTheBroadcastEnds(String format, String path, int type) throws Exception {
        // A 3-second stream in the given container is written where the server serves it; its
        // length tells the test when the whole broadcast has been recorded.
        ffmpeg("-f lavfi -i testsrc=duration=3:size=64x48:rate=10 -c:v libx264 -g 10 -f " + format + " " + www + path);
        long streamLength = new File(www, path).length();
        // The live timeout is set to one second before the task is added.
        DownloadTasks.setLiveTimeoutMillis(1000);
        ProxyActivity screen = Screens.start(DownloadTaskActivity.class);
        long id = addFromTaskList(screen, url(path), "show.mp4");
        assertEquals(type, Plan.getPlan(id).type);
        // The recording's path is the task directory string with "file" appended.
        File recording = new File(DownloadTask.getTaskDir(app, id) + "file");
        // Waits until the server has sent every byte and the recording has the same length.
        await(() -> flvSent && recording.length() == streamLength);

        // Ending the broadcast closes the held connection and makes later requests 404; the task
        // must then finish and convert the recording to show.mp4.
        flvLive = false;
        Plan plan = awaitEnd(id);
        assertEquals(plan.remark, Plan.Status_Finish, plan.status);
        assertEquals("video", streams(new File(saveDir, "show.mp4")));
    }

    @Test
    public void aLiveWindowOfFortySegmentsIsQueuedOnce() throws Exception {
        // Forty segments of 188 bytes in a list with no ENDLIST and no media sequence; the file
        // never changes, so each poll sees the same window.
        StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n");
        for (int i = 0; i < 40; i++) {
            Files.write(new File(www, "w_" + i + ".ts").toPath(), new byte[188]);
            list.append("#EXTINF:1.0,\nw_").append(i).append(".ts\n");
        }
        Files.write(new File(www, "window.m3u8").toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
        ProxyActivity screen = Screens.start(DownloadTaskActivity.class);
        long id = addFromTaskList(screen, url("/window.m3u8"), "window.mp4");
        // the form's and the first download's requests, then at least three polls of the same window
        await(() -> windowRequests >= 6);
        // The queue file is named after the md5 of the plan's URL; 40 lines after several polls
        // means each segment was queued once.
        File queued = new File(DownloadTask.getTaskDir(app, id) + UrlFileUtils.md5(Plan.getPlan(id).url) + ".json");
        int lines = Files.readAllLines(queued.toPath()).size();
        JListView rows = screen.findViewById(R.id.res_s0);
        row(rows, 0).findViewById(R.id.more).performClick();
        // Stop makes the live task end as Failed, and the await waits for that before the type and
        // line count are checked.
        pickMenuItem("Stop");
        await(() -> "Failed".equals(text(row(rows, 0), R.id.status)));

        assertEquals(Plan.Type_M3U8_Live, Plan.getPlan(id).type);
        assertEquals(40, lines);
    }

    @Test
    public void aStoppedHlsLiveTaskIsMergedByHand() throws Exception {
        makeSegments();
        ProxyActivity screen = Screens.start(DownloadTaskActivity.class);
        long id = addFromTaskList(screen, url("/live.m3u8"), "by-hand.mp4");
        await(() -> recordedSegments(id) >= 3);
        JListView list = screen.findViewById(R.id.res_s0);
        row(list, 0).findViewById(R.id.more).performClick();
        pickMenuItem("Stop");
        await(() -> "Failed".equals(text(row(list, 0), R.id.status)));

        // A stopped live task is merged by hand: the more menu opens the mode screen, hardware
        // leads to MergeActivity, and forceMerge starts the merge. The handlers are called
        // directly with a null view.
        row(list, 0).findViewById(R.id.more).performClick();
        pickMenuItem("Merge manually");
        ProxyActivity mode = open(shadowOf(screen).getNextStartedActivity());
        ((MergeModeActivity) mode.getTarget()).hardware(null);
        ProxyActivity merge = open(shadowOf(mode).getNextStartedActivity());
        ((MergeActivity) merge.getTarget()).forceMerge(null);
        // The instanceof test comes first, so text is read only once the latest dialog has a
        // message view; the merge is done when that message begins "Merge finish".
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) instanceof TextView
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message).startsWith("Merge finish"));
        assertEquals("video", streams(new File(saveDir, "by-hand.mp4")));
    }

    @Test
    public void theMediaListShowsSizesProbedFromTheServer() throws Exception {
        makeSegments();
        byte[] movie = new byte[300_000];
        Files.write(new File(www, "movie.mp4").toPath(), movie);
        // The master playlist has one variant, which points at vod.m3u8.
        Files.write(new File(www, "master.m3u8").toPath(), "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=90000\nvod.m3u8\n"
                .getBytes(StandardCharsets.UTF_8));
        JSONArray video = new JSONArray();
        // Four rows in order: a plain file, a finished playlist, the live playlist and a master
        // playlist, each expecting a different probe result.
        for (String path : new String[]{"/movie.mp4", "/vod.m3u8", "/live.m3u8", "/master.m3u8"}) {
            video.add(JSONObject.of("url", url(path)));
        }
        JSONObject data = new JSONObject();
        data.put("video", video);
        data.put("fuzzyVideo", new JSONArray());
        data.put("audio", new JSONArray());
        data.put("img", new JSONArray());
        ProxyActivity caller = Screens.caller();
        ExtractActivity.openExtractPage(caller, "Page", url("/page.html"), data);
        ProxyActivity screen = open(shadowOf(caller).getNextStartedActivity());
        Screens.settle();

        JListView videos = ((ViewGroup) ((ViewPager) screen.findViewById(R.id.view_pager)).getChildAt(0)).findViewById(R.id.media_list);
        // Probing runs off the main thread, so the await waits for the last field each row gets.
        await(() -> column(videos, "size").get(1) != null && column(videos, "isLive").get(2) != null
                && column(videos, "isPlayList").get(3) != null);
        // A finished playlist's size is estimated as the middle segment's length times SEGMENTS
        // and shown with "≈"; the live and master playlists get no size.
        String middleSegment = UrlFileUtils.formatFileSize(new File(www, "s_2.ts").length() * SEGMENTS);
        assertEquals(Arrays.asList(UrlFileUtils.formatFileSize(movie.length), "≈" + middleSegment, null, null), column(videos, "size"));
        // The tag type follows the URL's extension, so all three playlists read M3U8.
        assertEquals(Arrays.asList("MP4", "M3U8", "M3U8", "M3U8"), column(videos, "tagType"));
        assertEquals("true", column(videos, "isLive").get(2));
        assertEquals("true", column(videos, "isPlayList").get(3));
    }
}
