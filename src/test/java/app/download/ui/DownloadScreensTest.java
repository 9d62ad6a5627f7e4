/*
 * Drives four download screens under Robolectric, each opened through its own static entry point
 * from a caller ProxyActivity made by the Screens helpers. A test starts the screen, taps its
 * views as a user would and clicks ok. It then calls deliverResult, so the caller hands the
 * finished screen's result to the callback given at start, which stores it in an AtomicReference
 * that the asserts read. The HLS and DASH pickers work on manifests parsed in memory. The new-task
 * form also answers a folder picker and reaches Plan and DownloadService, and the merge screen
 * works on a task added directly.
 */
package app.download.ui;

import static com.valretro.common.proxy.Screens.caller;
import static com.valretro.common.proxy.Screens.deliverResult;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.open;
import static com.valretro.common.proxy.Screens.openStartedForResult;
import static com.valretro.common.proxy.Screens.settle;
import static com.valretro.common.proxy.Screens.tap;
import static com.valretro.common.proxy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelor.browser.R;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.util.KeyValueUtil;
import com.valretro.download.api.DownloadInfo;
import com.valretro.download.component.DownloadService;
import com.valretro.download.component.TestDocumentsProvider;
import com.valretro.download.core.Plan;
import com.valretro.download.m3u8.M3U8;
import com.valretro.download.m3u8.M3U8ResolutionInfo;
import com.valretro.download.mpd.MPDResolutionInfo;
import com.valretro.download.mpd.Mpd;
import com.valretro.juicer.view.JListView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import download.ext.DownloadTasks;

/** The download screens, each started by its static helper from a real ProxyActivity caller. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
    /**
     * Each test gets its own empty folder, which TestDocumentsProvider.install turns into the tree
     * Uri the app saves into.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The 360p variant uses audio group "lo" with one rendition; the 720p variant uses group "hi"
     * (English, French) and subtitle group "subs" (Deutsch, Espanol). The test follows one path
     * through both lists and the subtitle dialog.
     */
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
        // The callback is only registered here and runs later, inside deliverResult, so result
        // stays null until then. openStartedForResult reads the intent the caller just started, so
        // it must follow this call.
        ResolutionSelectActivity.startForResult(caller, master, result::set);
        ProxyActivity screen = openStartedForResult(caller);

        JListView videos = screen.findViewById(R.id.video_list);
        JListView audios = screen.findViewById(R.id.audio_list);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals(1, audios.getAdapter().getCount()); // the first stream's group
        // Tapping variant row 1 (720p) swaps the audio list from group "lo" to group "hi", which
        // is why the count goes from 1 to 2.
        tap(videos, 1);
        assertEquals(2, audios.getAdapter().getCount()); // rebuilt for the 720p stream's group
        assertEquals("found 2 subtitles", text(screen, R.id.subtitle_summary_text));
        // Row 1 of the rebuilt list is French in parse order, giving the a/fr.m3u8 URI checked
        // below.
        tap(audios, 1);

        screen.findViewById(R.id.subtitle_button).performClick(); // android:onClick="selectSubtitle"
        Dialog dialog = latestDialog();
        // Row 1 of the subtitle dialog is Espanol; confirming with ok writes the count of chosen
        // subtitles into the button's label.
        tap(dialog.findViewById(R.id.list), 1);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Select 1 Subtitles", text(screen, R.id.subtitle_button));

        screen.findViewById(R.id.ok).performClick(); // android:onClick="ok"
        // Without this step the screen's result never reaches the caller and result.get() stays
        // null.
        deliverResult(caller, screen);
        M3U8ResolutionInfo info = result.get();
        assertNotNull(info);
        assertEquals("http://h/show/v720.m3u8", info.videoUrl);
        // Bandwidth and codecs come from the chosen variant's EXT-X-STREAM-INF line, not from the
        // audio rendition.
        assertEquals(2500000, info.videoBANDWIDTH);
        assertEquals("avc1.4d401f", info.videoCODECS);
        assertEquals("http://h/show/a/fr.m3u8", info.audio.URI);
        assertEquals(1, info.subtitleList.size());
        assertEquals("es", info.subtitleList.get(0).LANGUAGE);
    }

    @Test
    public void dashPickerReturnsChosenRepresentations() throws Exception {
        // Each adaptation set holds two representations, so both lists must show two rows.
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
        ProxyActivity screen = openStartedForResult(caller);

        JListView videos = screen.findViewById(R.id.video_list);
        JListView audios = screen.findViewById(R.id.audio_list);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals(2, audios.getAdapter().getCount());
        // rows list the representations in the parsed order; tap the second of each
        String video = videos.getAdapter().getItem(1).data.getString("id");
        // The ids are read from row 1 before tapping, so the asserts compare against whatever that
        // row carries rather than a fixed id.
        String audio = audios.getAdapter().getItem(1).data.getString("id");
        tap(videos, 1);
        tap(audios, 1);

        screen.findViewById(R.id.ok).performClick();
        deliverResult(caller, screen);
        MPDResolutionInfo info = result.get();
        assertNotNull(info);
        assertEquals(video, info.videoRepresentationId);
        assertEquals(audio, info.audioRepresentationId);
        // Looking each id up under its own type shows that the returned ids name a video and an
        // audio representation of this manifest, not just matching strings.
        assertTrue(mpd.getRepresentation(video, "video") != null && mpd.getRepresentation(audio, "audio") != null);
    }

    @Test
    public void taskFormRefusesYoutubeAddsSchemeAndStartsTheTask() throws Exception {
        // install returns a tree Uri for the folder; the form later shows its display name,
        // "Downloads".
        Uri folder = TestDocumentsProvider.install(tmp.newFolder("Downloads"));
        ProxyActivity caller = caller();
        // The form is opened blank (null and an empty URL in DownloadInfo); its callback turns the
        // returned DownloadInfo into a task and keeps the new id.
        AtomicReference<Long> taskId = new AtomicReference<>();
        // as the task list's "add task" does: a blank form, then the returned entry is added
        DownloadTasks.startDownloadWithOptions(caller, new DownloadInfo(null, ""), false, true,
                info -> taskId.set(DownloadTasks.addDownloadTask(caller, info)));
        ProxyActivity screen = openStartedForResult(caller);

        // no save folder yet: the location row (android:onClick="selectLocation") opens the tree picker
        TextView location = screen.findViewById(R.id.location_text);
        assertEquals("", location.getText().toString());
        ((View) location.getParent()).performClick();
        // Robolectric records the picker launch instead of running it. receiveResult answers it
        // with the tree Uri, after which the form shows the folder name and persists the Uri under
        // "DownloadLocation".
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals("Downloads", location.getText().toString());
        assertEquals(folder.toString(), KeyValueUtil.getString("DownloadLocation", null));

        EditText url = screen.findViewById(R.id.url_input);
        EditText name = screen.findViewById(R.id.file_name_input);
        // A video-site watch URL is refused with a toast, and the screen does not finish, so the
        // same form can be corrected and sent again.
        url.setText("https://www.youtube.com/watch?v=abc");
        name.setText("clip.mp4");
        screen.findViewById(R.id.ok).performClick();
        assertEquals("unable to download youtube due to policy issues", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());

        url.setText("127.0.0.1:8/files/report.pdf");
        name.setText("report.pdf");
        ((EditText) screen.findViewById(R.id.headers_input)).setText("Referer: http://127.0.0.1:8/");
        screen.findViewById(R.id.ok).performClick();
        // deliverResult runs the callback that adds the task; until then taskId holds null.
        deliverResult(caller, screen);

        assertTrue(taskId.get() > 0);
        Plan plan = Plan.getPlan(taskId.get());
        assertEquals("http://127.0.0.1:8/files/report.pdf", plan.url);
        assertEquals("report.pdf", plan.fileName);
        assertEquals(Plan.Type_Common, plan.type);
        // The saved location is the document Uri of the tree's "root" document, not the tree Uri
        // the picker returned.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(folder, "root").toString(), plan.locationUri);
        assertTrue(plan.headers.contains("\"Referer\":\"http://127.0.0.1:8/\""));
        // Adding the task starts DownloadService; Robolectric keeps the start intent without
        // running the service, so its action and taskId extras can be read here.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("Start", service.getStringExtra("action"));
        assertEquals((long) taskId.get(), service.getLongExtra("taskId", 0));
    }

    @Test
    public void mergeOfAPlainFileTaskClosesItsProgressDialog() throws Exception {
        // A plain-file task with a save location, added directly rather than through the form.
        DownloadInfo info = new DownloadInfo(null, "http://127.0.0.1:8/files/report.pdf");
        info.fileName = "report.pdf";
        info.location = TestDocumentsProvider.install(tmp.newFolder("Downloads")).toString();
        ProxyActivity caller = caller();
        long taskId = DownloadTasks.addDownloadTask(caller, info);
        MergeActivity.start(caller, taskId, "hardware"); // as MergeModeActivity does
        // MergeActivity.start uses a plain start, not a start for result, so the screen is opened
        // from getNextStartedActivity.
        ProxyActivity screen = open(shadowOf(caller).getNextStartedActivity());

        // the Merge button (android:onClick="forceMerge") sits beside the audio codec
        ViewGroup row = (ViewGroup) screen.findViewById(R.id.audio_codec).getParent();
        // The button has no id. It is taken as the last child of the audio codec's parent, so a
        // change in that row's child order would click a different view.
        row.getChildAt(row.getChildCount() - 1).performClick();
        // settle lets the merge's posted work run before the dialog state is read; by then the
        // latest dialog must be dismissed.
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
