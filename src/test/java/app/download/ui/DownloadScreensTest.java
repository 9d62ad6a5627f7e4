package app.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelor.browser.R;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.util.KeyValueUtil;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.download.m3u8.M3U8;
import com.valretro.download.m3u8.M3U8ResolutionInfo;
import com.valretro.download.mpd.MPDResolutionInfo;
import com.valretro.download.mpd.Mpd;
import com.valretro.juicer.view.JListView;

import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The download screens, each started by its static helper from a real ProxyActivity caller. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {

    /** An empty screen that plays the calling page. */
    public static class CallerScreen extends ActivityLauncher {
    }

    /** A document tree with one writable folder, as a picked save location is. */
    public static class FolderProvider extends DocumentsProvider {
        static final String AUTHORITY = "test.documents";

        static Uri install() {
            ProviderInfo info = new ProviderInfo();
            info.authority = AUTHORITY;
            info.exported = true;
            info.grantUriPermissions = true;
            info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
            info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
            Robolectric.buildContentProvider(FolderProvider.class).create(info);
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "downloads");
        }

        @Override public boolean onCreate() { return true; }

        @Override public Cursor queryRoots(String[] projection) { return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID}); }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, "Downloads");
            row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.MIME_TYPE_DIR);
            row.add(DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE);
            return cursor;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            return new MatrixCursor(projection);
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
            throw new FileNotFoundException(documentId);
        }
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
}
