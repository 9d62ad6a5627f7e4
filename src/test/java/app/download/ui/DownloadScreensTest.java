package app.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelor.browser.R;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.util.KeyValueUtil;
import com.valretro.download.api.DownloadInfo;
import com.valretro.download.component.DownloadService;
import com.valretro.download.core.Plan;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.download.m3u8.M3U8;
import com.valretro.download.m3u8.M3U8ResolutionInfo;
import com.valretro.download.mpd.MPDResolutionInfo;
import com.valretro.download.mpd.Mpd;
import com.valretro.juicer.view.JListView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import download.ext.DownloadTasks;

/** The download screens, each started by its static helper from a real ProxyActivity caller. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {

    /** An empty screen that plays the calling page. */
    public static class CallerScreen extends ActivityLauncher {
    }

    /**
     * A picked save folder: answers the document queries DocumentFile makes for one writable
     * directory. (Robolectric calls the 5-argument query, which DocumentsProvider refuses, so this
     * is a plain ContentProvider.)
     */
    public static class FolderProvider extends ContentProvider {
        static final String AUTHORITY = "test.documents";
        static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "downloads");

        static Uri install() {
            Robolectric.buildContentProvider(FolderProvider.class).create(AUTHORITY);
            return TREE;
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.getDocumentId(uri));
            row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, "Downloads");
            row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.MIME_TYPE_DIR);
            row.add(DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE);
            return cursor;
        }

        @Override public String getType(Uri uri) { return DocumentsContract.Document.MIME_TYPE_DIR; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private ProxyActivity caller() {
        Intent intent = ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), CallerScreen.class);
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    }

    /** Opens the screen the caller asked for, as the system would. */
    private static ProxyActivity openStarted(ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(ProxyActivity.class, started.intent).setup().get();
    }

    /** Hands the finished screen's result back to the caller. */
    private static void deliver(ProxyActivity caller, ShadowActivity.IntentForResult started, ProxyActivity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void tapRow(JListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void hlsPickerReturnsChosenStreamAudioAndSubtitles() throws Exception {
        M3U8 master = M3U8.parse("http://h/show/master.m3u8", "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"lo\",NAME=\"Low\",URI=\"a/lo.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"hi\",NAME=\"English\",LANGUAGE=\"en\",URI=\"a/en.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"hi\",NAME=\"French\",LANGUAGE=\"fr\",URI=\"a/fr.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Deutsch\",LANGUAGE=\"de\",URI=\"s/de.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Espanol\",LANGUAGE=\"es\",URI=\"s/es.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"lo\"\nv360.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,CODECS=\"avc1.4d401f\",RESOLUTION=1280x720,AUDIO=\"hi\",SUBTITLES=\"subs\"\n"
                + "v720.m3u8\n");
        ProxyActivity caller = caller();
        AtomicReference<M3U8ResolutionInfo> result = new AtomicReference<>();
        ResolutionSelectActivity.startForResult(caller, master, result::set);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ProxyActivity screen = openStarted(started);

        JListView videos = screen.findViewById(R.id.video_list);
        JListView audios = screen.findViewById(R.id.audio_list);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals(1, audios.getAdapter().getCount()); // the first stream's group
        tapRow(videos, 1);
        assertEquals(2, audios.getAdapter().getCount()); // rebuilt for the 720p stream's group
        assertEquals("found 2 subtitles", ((TextView) screen.findViewById(R.id.subtitle_summary_text)).getText().toString());
        tapRow(audios, 1);

        screen.findViewById(R.id.subtitle_button).performClick(); // android:onClick="selectSubtitle"
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog.findViewById(R.id.list), 1);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Select 1 Subtitles", ((TextView) screen.findViewById(R.id.subtitle_button)).getText().toString());

        screen.findViewById(R.id.ok).performClick(); // android:onClick="ok"
        deliver(caller, started, screen);
        M3U8ResolutionInfo info = result.get();
        assertNotNull(info);
        assertEquals("http://h/show/v720.m3u8", info.videoUrl);
        assertEquals(2500000, info.videoBANDWIDTH);
        assertEquals("avc1.4d401f", info.videoCODECS);
        assertEquals("http://h/show/a/fr.m3u8", info.audio.URI);
        assertEquals(1, info.subtitleList.size());
        assertEquals("es", info.subtitleList.get(0).LANGUAGE);
    }

    @Test
    public void dashPickerReturnsChosenRepresentations() throws Exception {
        Mpd mpd = Mpd.parse("http://h/m/manifest.mpd", "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                + " mediaPresentationDuration=\"PT8S\"><Period>"
                + "<AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">"
                + "<SegmentTemplate timescale=\"1\" duration=\"4\" startNumber=\"1\""
                + " initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/$Number$.m4s\"/>"
                + "<Representation id=\"v360\" bandwidth=\"800000\" width=\"640\" height=\"360\"/>"
                + "<Representation id=\"v720\" bandwidth=\"3000000\" width=\"1280\" height=\"720\"/>"
                + "</AdaptationSet>"
                + "<AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\">"
                + "<SegmentTemplate timescale=\"1\" duration=\"4\" startNumber=\"1\""
                + " initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/$Number$.m4s\"/>"
                + "<Representation id=\"a64\" bandwidth=\"64000\"/>"
                + "<Representation id=\"a128\" bandwidth=\"128000\"/>"
                + "</AdaptationSet></Period></MPD>");
        ProxyActivity caller = caller();
        AtomicReference<MPDResolutionInfo> result = new AtomicReference<>();
        MpdResolutionActivity.pickResolution(caller, mpd, result::set);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ProxyActivity screen = openStarted(started);

        JListView videos = screen.findViewById(R.id.video_list);
        JListView audios = screen.findViewById(R.id.audio_list);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals(2, audios.getAdapter().getCount());
        // rows list the representations in the parsed order; tap the second of each
        String video = videos.getAdapter().getItem(1).data.getString("id");
        String audio = audios.getAdapter().getItem(1).data.getString("id");
        tapRow(videos, 1);
        tapRow(audios, 1);

        screen.findViewById(R.id.ok).performClick();
        deliver(caller, started, screen);
        MPDResolutionInfo info = result.get();
        assertNotNull(info);
        assertEquals(video, info.videoRepresentationId);
        assertEquals(audio, info.audioRepresentationId);
        assertTrue(mpd.getRepresentation(video, "video") != null && mpd.getRepresentation(audio, "audio") != null);
    }

    @Test
    public void taskFormRefusesYoutubeAddsSchemeAndStartsTheTask() {
        Uri folder = FolderProvider.install();
        ProxyActivity caller = caller();
        AtomicReference<Long> taskId = new AtomicReference<>();
        // as the task list's "add task" does: a blank form, then the returned entry is added
        DownloadTasks.startDownloadWithOptions(caller, new DownloadInfo(null, ""), false, true,
                info -> taskId.set(DownloadTasks.addDownloadTask(caller, info)));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ProxyActivity screen = openStarted(started);

        // no save folder yet: the location row (android:onClick="selectLocation") opens the tree picker
        TextView location = screen.findViewById(R.id.location_text);
        assertEquals("", location.getText().toString());
        ((View) location.getParent()).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals("Downloads", location.getText().toString());
        assertEquals(folder.toString(), KeyValueUtil.getString("DownloadLocation", null));

        EditText url = screen.findViewById(R.id.url_input);
        EditText name = screen.findViewById(R.id.file_name_input);
        url.setText("https://www.youtube.com/watch?v=abc");
        name.setText("clip.mp4");
        screen.findViewById(R.id.ok).performClick();
        assertEquals("unable to download youtube due to policy issues", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());

        url.setText("127.0.0.1:8/files/report.pdf");
        name.setText("report.pdf");
        ((EditText) screen.findViewById(R.id.headers_input)).setText("Referer: http://127.0.0.1:8/");
        screen.findViewById(R.id.ok).performClick();
        deliver(caller, started, screen);

        assertTrue(taskId.get() > 0);
        Plan plan = Plan.getPlan(taskId.get());
        assertEquals("http://127.0.0.1:8/files/report.pdf", plan.url);
        assertEquals("report.pdf", plan.fileName);
        assertEquals(Plan.Type_Common, plan.type);
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(folder, "downloads").toString(), plan.locationUri);
        assertTrue(plan.headers.contains("\"Referer\":\"http://127.0.0.1:8/\""));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("Start", service.getStringExtra("action"));
        assertEquals((long) taskId.get(), service.getLongExtra("taskId", 0));
    }
}
