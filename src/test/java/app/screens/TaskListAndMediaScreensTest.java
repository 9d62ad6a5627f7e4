/*
 * Robolectric tests that drive the download screens through their views as a user would and then
 * check the stored Plan rows and the intents that were started. Most tests seed task rows straight
 * into Plan, open a screen from a started intent or Screens.start, and act on it with taps, popup
 * menu picks and button clicks. Pickers and forms started for a result are opened with
 * openStartedForResult, and their result goes back through deliverResult, so the caller's result
 * handling runs as it would on a device. settle is called between steps before views are read.
 */
package app.screens;

import static com.valretro.common.proxy.Screens.pickMenuItem;
import static com.valretro.common.proxy.Screens.column;
import static com.valretro.common.proxy.Screens.deliverResult;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.open;
import static com.valretro.common.proxy.Screens.openStartedForResult;
import static com.valretro.common.proxy.Screens.row;
import static com.valretro.common.proxy.Screens.settle;
import static com.valretro.common.proxy.Screens.tap;
import static com.valretro.common.proxy.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.ralrelor.browser.R;
import com.ralrelor.component.MainActivity;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.proxy.Screens;
import com.valretro.download.api.DownloadInfo;
import com.valretro.common.util.KeyValueUtil;
import com.valretro.download.component.DownloadService;
import com.valretro.download.component.TestDocumentsProvider;
import com.valretro.download.core.DownloadTask;
import com.valretro.download.core.M3U8DownloadTask;
import com.valretro.download.core.Plan;
import com.valretro.download.m3u8.M3U8;
import com.valretro.juicer.view.JListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.download.ui.MergeActivity;
import app.download.ui.MergeModeActivity;
import app.util.UrlFileUtils;

/** The task list, a page's media list with the image preview, and the manual merge screens. */
@RunWith(RobolectricTestRunner.class)
public class TaskListAndMediaScreensTest {
    /**
     * A fresh folder for each test, removed afterwards; only the page-download test uses it, as
     * the download location.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Adds a task row and then sets its status, returning the row id that the later Plan calls and
     * the assertions use.
     */
    private static long addPlan(String url, String fileName, String status) {
        DownloadInfo info = new DownloadInfo(null, url);
        info.fileName = fileName;
        // The id returned here is what later Plan calls and service intents refer to as taskId.
        long id = Plan.addPlan(info);
        Plan.updateStatus(id, status);
        return id;
    }

    @Test
    public void taskListShowsFiltersRetriesAndDeletesTasks() {
        long finished = addPlan("http://h/movie.mp4", "movie.mp4", Plan.Status_Finish);
        long failed = addPlan("http://h/song.mp3", "song.mp3", Plan.Status_Failed);
        // The remark is what the failed row shows below the file name.
        Plan.updateRemark(failed, "file not found 404");
        long running = addPlan("http://h/live.m3u8", "live.mp4", Plan.Status_Downloading);
        // The assertions read 2048 back as the speed (formatted size plus /s) and 1.5MB as the
        // progress text.
        Plan.updateProgress(running, 2048, 0, "1.5MB");

        // the home page's downloads tile opens the task list
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The downloads tile on the current tab's home page has id res_scanner; its click starts
        // the task list, which open then builds.
        main.getBrowser().getCurrTab().findViewById(R.id.res_scanner).performClick();
        ProxyActivity screen = open(shadowOf(main).getNextStartedActivity());
        settle();
        JListView list = screen.findViewById(R.id.res_s0);
        // Rows come in the reverse of insertion order, newest first: live, song, movie.
        assertEquals(Arrays.asList("live.mp4", "song.mp3", "movie.mp4"), column(list, "fileName"));
        assertEquals("Downloading", text(row(list, 0), R.id.status));
        assertEquals("1.5MB", text(row(list, 0), R.id.progressText));
        assertEquals(UrlFileUtils.formatFileSize(2048) + "/s", text(row(list, 0), R.id.speed));
        // The failed marker shows only on the failed row; the finished movie in row 2 has it gone.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.failed).getVisibility());
        assertEquals("file not found 404", text(row(list, 1), R.id.remark));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.failed).getVisibility());
        assertTrue(text(screen, R.id.res_a1).startsWith("Internal storage remain "));

        EditText search = screen.findViewById(R.id.res_n1);
        // Spaces around the query and upper case still match movie.mp4, so the filter trims and
        // ignores case.
        search.setText(" MOVIE ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("movie.mp4"), column(list, "fileName"));
        // Clearing the query and searching again brings all three rows back, so row indexes 1 and
        // 2 below still mean song and movie.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Row 1 is the failed song; Retry sets it back to Downloading and starts DownloadService
        // with action Start and its taskId.
        row(list, 1).findViewById(R.id.more).performClick();
        pickMenuItem("Retry");
        assertEquals(Plan.Status_Downloading, Plan.getPlan(failed).status);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals("Start", started.getStringExtra("action"));
        assertEquals(failed, started.getLongExtra("taskId", 0));

        // Row 2 is the finished movie; Delete asks first, and only the dialog's ok removes both
        // the Plan row and the list row.
        row(list, 2).findViewById(R.id.more).performClick();
        pickMenuItem("Delete");
        latestDialog().findViewById(R.id.ok).performClick();
        assertNull(Plan.getPlan(finished));
        assertEquals(Arrays.asList("live.mp4", "song.mp3"), column(list, "fileName"));
    }

    @Test
    public void tappingATaskThatWaitsForAResolutionPicksItAndStartsTheTask() throws Exception {
        String url = "http://h/show/master.m3u8";
        // Resolution status with the M3U8 type marks a master playlist that waits for the user to
        // pick a variant.
        long id = addPlan(url, "show.mp4", Plan.Status_Resolution);
        Plan.changeType(id, url, Plan.Type_M3U8);
        // The parsed master saved in the task directory is what the picker lists: index 0 is the
        // 800000 variant, index 1 the 2500000 one.
        M3U8DownloadTask.saveM3U8(DownloadTask.getTaskDir(RuntimeEnvironment.getApplication(), id), null,
                M3U8.parse(url, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nv360.m3u8\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=2500000\nv720.m3u8\n"));

        ProxyActivity screen = Screens.start(DownloadTaskActivity.class);
        // Tapping a waiting task starts the resolution picker for a result instead of starting the
        // download.
        tap((JListView) screen.findViewById(R.id.res_s0), 0);
        ProxyActivity picker = openStartedForResult(screen);
        tap((JListView) picker.findViewById(R.id.video_list), 1);
        picker.findViewById(R.id.ok).performClick();
        // Handing the picker's result back is what stores the choice, sets Downloading and starts
        // the service.
        deliverResult(screen, picker);

        Plan plan = Plan.getPlan(id);
        assertEquals(Plan.Status_Downloading, plan.status);
        assertEquals("http://h/show/v720.m3u8", plan.getExtralM3U8ResolutionInfo().videoUrl);
        assertEquals(id, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getLongExtra("taskId", 0));
    }

    @Test
    public void aDownloadFromAPageGoesThroughTheFormIntoTheTaskList() throws Exception {
        // The temporary folder is made into a document tree Uri and stored under the
        // DownloadLocation key, so the form has a place to save into.
        Uri folder = TestDocumentsProvider.install(tmp.newFolder("Downloads"));
        KeyValueUtil.put("DownloadLocation", folder.toString());
        ProxyActivity caller = Screens.caller();
        DownloadInfo info = new DownloadInfo("http://p/", "http://127.0.0.1:9/a.mp4");
        info.fileName = "a.mp4";
        // The download form is started for a result from caller; its ok and the delivered result
        // make caller add the task, show the toast and open the task list.
        DownloadTaskActivity.startDownloadWithCheck(caller, info);
        settle();
        ProxyActivity form = openStartedForResult(caller);
        form.findViewById(R.id.ok).performClick();
        deliverResult(caller, form);
        settle();

        assertEquals("add download task success", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:9/a.mp4", Plan.getPlanList().get(0).url);
        Intent list = shadowOf(caller).getNextStartedActivity(); // the newest: the task list
        assertEquals(DownloadTaskActivity.class.getName(), list.getStringExtra(ActivityLauncher.EXTRA_TARGET_CLASS));
    }

    @Test
    public void extractPageListsMediaAndOpensTheImagePreview() throws Exception {
        // One array per media tab (video, fuzzyVideo, audio, img), each row an object with a url.
        JSONObject data = new JSONObject();
        JSONArray video = new JSONArray();
        video.add(JSONObject.of("url", "http://127.0.0.1:9/a/clip.flv"));
        // The .ts segment with a query is left out of the Video tab, which counts 1 and lists only
        // clip.flv.
        video.add(JSONObject.of("url", "http://127.0.0.1:9/a/seg1.ts?x=1"));
        data.put("video", video);
        data.put("fuzzyVideo", new JSONArray());
        data.put("audio", new JSONArray());
        JSONArray img = new JSONArray();
        img.add(JSONObject.of("url", "http://127.0.0.1:9/a.png"));
        img.add(JSONObject.of("url", "http://127.0.0.1:9/b.jpg"));
        data.put("img", img);

        ProxyActivity caller = Screens.caller();
        ExtractActivity.openExtractPage(caller, "Page", "http://p/", data);
        ProxyActivity screen = open(shadowOf(caller).getNextStartedActivity());
        settle();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals("Video (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("Image (2)", tabs.getTabAt(2).getText().toString());

        ViewPager pager = screen.findViewById(R.id.view_pager);
        JListView videos = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.media_list);
        assertEquals(Arrays.asList("http://127.0.0.1:9/a/clip.flv"), column(videos, "url"));
        // The tag type comes from the .flv extension.
        assertEquals(Arrays.asList("FLV"), column(videos, "tagType"));

        // A ViewPager keeps only some pages as children, and their child order need not match page
        // order, so the loop finds the image list by its two rows.
        pager.setCurrentItem(2, false);
        settle();
        JListView images = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            JListView found = pager.getChildAt(i).findViewById(R.id.media_list);
            // The video list has one row and the empty tabs none, so a count of 2 picks out the
            // images.
            if (found.getAdapter().getCount() == 2) {
                images = found;
            }
        }
        // Tapping the second image starts the preview with every image URL of the tab, not just
        // the tapped one.
        tap(images, 1);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertArrayEquals(new String[]{"http://127.0.0.1:9/a.png", "http://127.0.0.1:9/b.jpg"},
                preview.getStringArrayExtra("imageUrls"));
        ProxyActivity previewScreen = open(preview);
        settle();
        // For the second of two images, both labels read 2 and the preview pager opens on item 1,
        // the tapped row.
        assertEquals("2", text(previewScreen, R.id.res_s));
        assertEquals("2", text(previewScreen, R.id.res_g0));
        assertEquals(1, ((ViewPager) previewScreen.findViewById(R.id.res_lower_n1)).getCurrentItem());
    }

    @Test
    public void aFailedManualMergeOffersItsLog() throws Exception {
        String url = "http://h/live.m3u8";
        long id = addPlan(url, "live.mp4", Plan.Status_Failed);
        // A failed live recording is the case the task menu offers to merge by hand.
        Plan.changeType(id, url, Plan.Type_M3U8_Live);
        String dir = DownloadTask.getTaskDir(RuntimeEnvironment.getApplication(), id);
        // a stopped recording whose one segment is no video
        Files.write(new File(dir + "1.ts").toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        // The segment index is named after the md5 of the URL plus .json; each line maps a source
        // URL to its local file and duration.
        String json = UrlFileUtils.md5(url) + ".json";
        Files.write(new File(dir + json).toPath(), "{\"url\":\"http://h/0.ts\",\"filePath\":\"1.ts\",\"duration\":1.0}\n"
                .getBytes(StandardCharsets.UTF_8));

        ProxyActivity screen = Screens.start(DownloadTaskActivity.class);
        // The only row is this task, so row 0 is its menu.
        row((JListView) screen.findViewById(R.id.res_s0), 0).findViewById(R.id.more).performClick();
        pickMenuItem("Merge manually");
        ProxyActivity mode = open(shadowOf(screen).getNextStartedActivity());
        ((MergeModeActivity) mode.getTarget()).software(null);
        Intent mergeIntent = shadowOf(mode).getNextStartedActivity();
        assertEquals(MergeActivity.class.getName(), mergeIntent.getStringExtra(ActivityLauncher.EXTRA_TARGET_CLASS));
        ProxyActivity merge = open(mergeIntent);
        assertEquals("software", text(merge, R.id.type));
        assertEquals(dir, text(merge, R.id.output_dir));
        // The merge screen lists both files written above, the segment and the index, in the task
        // directory.
        assertEquals(Arrays.asList("1.ts", json), column((JListView) merge.findViewById(R.id.file_list), "title"));

        ((MergeActivity) merge.getTarget()).forceMerge(null);
        // The merge finishes asynchronously, so the loop polls up to 500 times, 20 ms apart (about
        // 10 s), until the latest dialog's message starts with Merge failed.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog().findViewById(R.id.message) instanceof TextView
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().startsWith("Merge failed")); i++) {
            settle();
            Thread.sleep(20);
        }
        Dialog prompt = latestDialog();
        // trim drops padding that the dialog adds around its message.
        assertEquals("Merge failed, go to see logs?", text(prompt.getWindow().getDecorView(), R.id.message).trim());
        // ok on the prompt starts the log screen from the merge screen.
        prompt.findViewById(R.id.ok).performClick();
        ProxyActivity log = open(shadowOf(merge).getNextStartedActivity());
        String logText = new String(Files.readAllBytes(new File(dir + "log").toPath()), StandardCharsets.UTF_8);
        // The segment holds plain text, so the log written to the task directory reports Invalid
        // data.
        assertTrue(logText, logText.contains("Invalid data"));
        // The log screen shows the log file's text unchanged.
        assertEquals(logText, text(log, R.id.log));
    }

    @Test
    public void aYoutubeTaskAsksForItsFormatsWhichNeedAHandler() throws Exception {
        String url = "https://www.youtube.com/watch?v=abc";
        long id = addPlan(url, "clip.mp4", Plan.Status_Resolution);
        Plan.changeType(id, url, Plan.Type_Yt);
        // The task directory's file holds a saved page whose player response has one adaptive
        // format, itag 137.
        Files.write(new File(DownloadTask.getTaskDir(RuntimeEnvironment.getApplication(), id) + "file").toPath(),
                ("<html><script nonce=\"n\">var ytInitialPlayerResponse = {\"streamingData\":{\"adaptiveFormats\":"
                        + "[{\"itag\":137,\"url\":\"http://h/v\"}]}};</script></html>").getBytes(StandardCharsets.UTF_8));

        ProxyActivity screen = Screens.start(DownloadTaskActivity.class);
        tap((JListView) screen.findViewById(R.id.res_s0), 0);
        ProxyActivity picker = openStartedForResult(screen);
        // Even with that format present, the picker shows the not support toast and lists no rows.
        assertEquals("not support youtube", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((JListView) picker.findViewById(R.id.video_list)).getAdapter().getCount());
    }

}
