/*
 * Drives VideoPlayerActivity under Robolectric and checks the ExoPlayer and view state behind each
 * control. The activity is started either through VideoPlayerActivity.launch from a caller screen
 * or by a VIEW intent resolved through the package manager. The controls covered include playlist
 * navigation, audio track, speed, repeat, shuffle, resize, mute, A-B repeat, lock and picture in
 * picture, plus back handling, touch gestures, the background notification and subtitle search,
 * saving and offset. Media files are made for each test by an ffmpeg process, so ffmpeg must be on
 * the path. A local subtitle search server runs once for the class from the /subtitles resources,
 * and its endpoint is published in the opensubtitles.url system property.
 */
package com.valretro.player;

import static com.valretro.common.proxy.Screens.await;
import static com.valretro.common.proxy.Screens.column;
import static com.valretro.common.proxy.Screens.deliverResult;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.openStartedForResult;
import static com.valretro.common.proxy.Screens.settle;
import static com.valretro.common.proxy.Screens.tap;
import static com.valretro.common.proxy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.ralrelor.browser.R;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.proxy.Screens;
import com.valretro.juicer.view.JListView;
import com.valretro.player.dto.VideoPlayListItem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import opensubtitles.OpenSubtitlesStub;
import player.ui.SubtitleFile;

/** The video player's jobs, from VideoPlayerActivity.launch and from a VIEW intent. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Shared by every test and started before any of them.
     */
    private static OpenSubtitlesStub openSubtitles;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Robolectric's application, used to resolve intents and to reach the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File first;
    private File second;
    /**
     * Set by start and read by close, so it stays null in tests that never open the player.
     */
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity activity;
    private ExoPlayer player;

    @BeforeClass
    public static void startOpenSubtitles() throws Exception {
        // The resource must be a directory on disk, since it is turned into a File.
        openSubtitles = OpenSubtitlesStub.start(new File(VideoPlayerTest.class.getResource("/subtitles").toURI()));
        System.setProperty("opensubtitles.url", openSubtitles.getEndpoint());
    }

    @AfterClass
    public static void stopOpenSubtitles() {
        // The property is cleared before stopping, so later classes never see an endpoint that is
        // gone.
        System.clearProperty("opensubtitles.url");
        openSubtitles.stop();
    }

    /** A 20 s Matroska file with an English and a French audio track. */
    private File media(String name, String codec) throws Exception {
        File file = temp.newFile(name);
        // Two 20 s sine sources, at 440 Hz and 660 Hz, are each mapped to their own audio stream
        // at 8000 Hz and tagged eng and fre. -y overwrites the empty file that newFile has just
        // created.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=20",
                "-f", "lavfi", "-i", "sine=frequency=660:duration=20", "-map", "0", "-map", "1", "-c:a", codec, "-ar", "8000",
                "-metadata:s:a:0", "language=eng", "-metadata:s:a:1", "language=fre", file.getPath()).inheritIO().start();
        // A nonzero exit stops the test before an unusable file reaches the player.
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    /** AAC: Robolectric has no decoder, so no track is played and the position moves only as the test lets time pass. */
    @Before
    public void makeMedia() throws Exception {
        // The file names become the titles seen in the notification and the search keyword.
        first = media("Big.Buck.Bunny.mkv", "aac");
        second = media("Sintel.mkv", "aac");
    }

    @After
    public void close() {
        // Tests that finish the screen have already destroyed it, and a test that never started
        // one leaves controller null.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void start(Intent intent) {
        // setup takes the activity through create, start and resume, so the player already exists
        // on the next line.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = controller.get();
        player = ((VideoPlayerView) activity.findViewById(R.id.player)).getPlayer();
        settle();
    }

    /** The playlist first, second, started as the app's screens start it. */
    private void launch(VideoPlayerSetting setting) {
        List<VideoPlayListItem> items = new ArrayList<>();
        for (File file : new File[]{first, second}) {
            VideoPlayListItem item = new VideoPlayListItem();
            item.videoUri = file.getPath();
            items.add(item);
        }
        ProxyActivity caller = Screens.caller();
        VideoPlayerActivity.launch(caller, items, 0, setting);
        // The screen is built from the exact intent that launch started, so its extras reach the
        // activity.
        start(shadowOf(caller).getNextStartedActivity());
    }

    /** Another app opens a video file: the system picks the activity by the manifest's filters. */
    private void view(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/x-matroska");
        // resolveActivity returns null, and this line fails, when no manifest filter accepts a
        // Matroska file URI.
        start(intent.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name)));
    }

    private void click(int id) {
        // settle after the click lets work posted by the handler run before the asserts.
        activity.findViewById(id).performClick();
        settle();
    }

    private static void choose(int position) {
        // Taps a row of the list in the most recently shown dialog.
        tap(latestDialog().findViewById(R.id.list), position);
        settle();
    }

    private StyledPlayerView playerView() {
        return activity.findViewById(R.id.player_view);
    }

    private String selectedAudio() {
        // Returns the language of the first format in the selected audio group, or null when none
        // is selected. ffmpeg's eng and fre tags appear here as en and fr.
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() == C.TRACK_TYPE_AUDIO && group.isSelected()) {
                return group.getTrackFormat(0).language;
            }
        }
        return null;
    }

    /** Lets time pass until the condition holds: the player's thread runs on the clock that Robolectric holds still. */
    private static void play(BooleanSupplier condition) throws InterruptedException {
        // Each check first moves the main looper's clock by 10 ms, so the player's timed work can
        // go on between checks.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    private String current() {
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void aPlaylistPlaysTheFirstItemAndNextAndPreviousMoveThroughIt() {
        // A null setting means the defaults, which include no background play.
        launch(null);
        assertEquals(2, player.getMediaItemCount());
        assertEquals(Uri.fromFile(first).toString(), current());
        assertTrue(player.getPlayWhenReady());

        // With a two-item playlist, next moves from index 0 to 1 and previous returns to 0.
        click(R.id.exo_next);
        assertEquals(1, player.getCurrentMediaItemIndex());
        assertEquals(Uri.fromFile(second).toString(), current());
        click(R.id.exo_prev);
        assertEquals(0, player.getCurrentMediaItemIndex());
        // without background play, leaving the screen pauses
        controller.pause();
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void eachControlChangesThePlayersState() throws Exception {
        // PCM needs no decoder: Robolectric's audio output takes it at once, so the file plays to its end
        File tracks = media("Tracks.mkv", "pcm_s16le");
        view(tracks);
        assertEquals(Uri.fromFile(tracks).toString(), current());
        play(() -> player.getPlaybackState() == Player.STATE_ENDED && "en".equals(selectedAudio()));
        click(R.id.player_audio_track);
        // Row 1 of the track dialog is the second stream, French.
        choose(1);
        play(() -> "fr".equals(selectedAudio()));

        // paused at 5 s, as the time bar leaves it
        player.pause();
        player.seekTo(5000);
        click(R.id.player_speed);
        choose(5);
        // Row 5 of the speed list gives 2x.
        assertEquals(2f, player.getPlaybackParameters().speed, 0f);
        click(R.id.player_repeat_type);
        // One tap moves repeat from off to repeating the current item.
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        click(R.id.player_shuffle);
        assertTrue(player.getShuffleModeEnabled());
        click(R.id.player_scale_type);
        // One tap on the scale control gives RESIZE_MODE_FILL.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView().getResizeMode());
        click(R.id.player_mute);
        assertEquals(0f, player.getVolume(), 0f);
        // A at 5 s, B at 6 s: playback goes back to A
        click(R.id.player_ab_repeat);
        player.seekTo(6000);
        click(R.id.player_ab_repeat);
        // The second A-B press sets B at 6 s and jumps back to A at once.
        assertEquals(5000, player.getCurrentPosition());
        assertEquals("A-B on", text(activity, R.id.player_ab_repeat));

        click(R.id.player_lock);
        // Lock hides the player's controller and the close button together.
        assertFalse(playerView().getUseController());
        assertEquals(View.GONE, activity.findViewById(R.id.player_close).getVisibility());
        click(R.id.player_lock);
        assertTrue(playerView().getUseController());

        // stopping in picture in picture closes the screen
        click(R.id.player_pip);
        assertTrue(activity.isInPictureInPictureMode());
        controller.pause().stop();
        // Stopping while in picture in picture finishes the activity instead of only pausing it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesTheLockThenFullscreenBeforeTheScreen() {
        view(first);
        click(R.id.exo_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.player_lock);

        // The first back press only unlocks, so the controller returns while the landscape
        // orientation stays.
        activity.onBackPressed();
        assertTrue(playerView().getUseController());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The second back press leaves fullscreen, and the third finishes the screen.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** One touch event on the player, a finger at each x (y 100); POINTER_ actions act on the last finger. */
    private void touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // The last finger's index goes into the action's pointer bits. With two fingers,
        // POINTER_DOWN (5) becomes 5 | (1 << 8) = 261; with one finger the action is unchanged.
        action |= (xs.length - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Down time and event time are both 0, and precision is 1 on both axes.
        MotionEvent event = MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // The listener is called directly, so the event skips the view hierarchy's dispatch.
        shadowOf(playerView()).getOnTouchListener().onTouch(playerView(), event);
        settle();
    }

    @Test
    public void aTapLeavesAPausedVideoPausedAndADragResumesAPlayingOne() throws Exception {
        view(first);
        player.pause();
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 100);
        // A down and up at the same point does not start a paused video.
        assertFalse(player.getPlayWhenReady());

        player.play();
        // The drag must begin while the player is really playing for it to resume afterwards.
        play(player::isPlaying);
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 400);
        // Playback is held while the finger moves 300 px.
        assertFalse(player.getPlayWhenReady());
        touch(MotionEvent.ACTION_UP, 400);
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void aPinchGoesOnFromTheFingersAfterOneLiftsAndAnotherGoesDown() {
        view(first);
        View content = activity.findViewById(R.id.exo_content_frame);
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 500);
        // The fingers start 200 px apart and end 400 px apart, so 400 / 200 = 2.
        assertEquals(2f, content.getScaleX(), 0.001f);
        // the first finger lifts and the other one drags; then a finger goes down 200 px from it
        touch(MotionEvent.ACTION_POINTER_UP, 100, 500);
        touch(MotionEvent.ACTION_MOVE, 500);
        touch(MotionEvent.ACTION_POINTER_DOWN, 500, 700);
        touch(MotionEvent.ACTION_MOVE, 500, 900);
        // The new pair also goes from 200 to 400 px apart, doubling the previous 2 to 4 rather
        // than starting again from 1.
        assertEquals(4f, content.getScaleX(), 0.001f);
    }

    private Notification notification() {
        settle();
        // settle first, so a notification posted by pending work is already present under id 1000.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1000);
    }

    private void press(String action) throws Exception {
        for (Notification.Action button : notification().actions) {
            if (button.title.toString().equals(action)) {
                // Sends the button's PendingIntent as a tap on it would.
                button.actionIntent.send();
                settle();
                return;
            }
        }
        throw new AssertionError("no action " + action);
    }

    @Test
    public void theNotificationsActionsDriveThePlayerInTheBackground() throws Exception {
        VideoPlayerSetting setting = new VideoPlayerSetting();
        setting.backgroundPlay = true;
        launch(setting);
        // With background play, pausing and stopping the screen keeps the player going.
        controller.pause().stop();
        assertTrue(player.getPlayWhenReady());
        assertEquals("Big.Buck.Bunny.mkv", notification().extras.getString(Notification.EXTRA_TITLE));
        // FLAG_NO_CLEAR keeps the notification from being swiped away while playing.
        assertTrue((notification().flags & Notification.FLAG_NO_CLEAR) != 0);

        press("Next");
        assertEquals(1, player.getCurrentMediaItemIndex());
        press("Previous");
        assertEquals(0, player.getCurrentMediaItemIndex());
        // Waits for real playback so that Pause acts on a playing player.
        play(player::isPlaying);
        press("Pause");
        assertFalse(player.getPlayWhenReady());
        press("Play");
        assertTrue(player.getPlayWhenReady());
    }

    /** Subtitle → Search online opens the search screen, prefilled with the title. */
    private ProxyActivity openSearch() {
        click(R.id.player_subtitle);
        // Row 0 of the subtitle dialog is the online search.
        choose(0);
        return openStartedForResult(activity);
    }

    /** Types the keyword and taps the language to search in. */
    private static void search(ProxyActivity search, String keyword, String language) {
        ((EditText) search.findViewById(R.id.keyword_input)).setText(keyword);
        JListView languages = search.findViewById(R.id.list);
        // The row is found by matching the language name in the list's text column.
        tap(languages, column(languages, "text").indexOf(language));
    }

    /** The results screen, once the stand-in's answer has come. */
    private static ProxyActivity results(ProxyActivity search) throws InterruptedException {
        // Waits until the server's answer has arrived and the results screen has been asked for.
        await(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        return openStartedForResult(search);
    }

    @Test
    public void aSubtitleSearchWithAKeywordListsResultsAndAnEmptyKeywordIsRefused() throws Exception {
        view(first);
        ProxyActivity search = openSearch();
        // The keyword is prefilled with the full file name, extension included.
        assertEquals("Big.Buck.Bunny.mkv", ((EditText) search.findViewById(R.id.keyword_input)).getText().toString());

        search(search, "  ", "English");
        assertEquals("keyword is null", ShadowToast.getTextOfLatestToast());
        // A whitespace-only keyword shows the toast, and no results screen is started.
        assertNull(shadowOf(search).getNextStartedActivityForResult());

        search(search, "big buck bunny", "English");
        assertEquals(Arrays.asList("Big.Buck.Bunny.2008.srt"), column(results(search).findViewById(R.id.list), "title"));
    }

    @Test
    public void aCueWithAnUnreadableTimeIsDroppedAndTheNextKeepsItsOwnText() throws Exception {
        File srt = temp.newFile("broken.srt");
        Files.write(srt.toPath(), "1\n00:00:01,000 --> soon\nFirst\n\n2\n00:00:03,000 --> 00:00:04,000\nSecond\n".getBytes(StandardCharsets.UTF_8));
        // The first cue's end time "soon" cannot be read, so that cue is dropped. The second cue
        // keeps its own text and is renumbered 1.
        assertEquals("1\n00:00:03,000 --> 00:00:04,000\nSecond\n\n", SubtitleFile.parse(app, Uri.fromFile(srt)).toString());
    }

    @Test
    public void saveAsAsksForADocumentOfTheSubtitlesType() throws Exception {
        view(first);
        ProxyActivity search = openSearch();
        search(search, "bunny", "French");
        ProxyActivity results = results(search);
        tap(results.findViewById(R.id.list), 0);
        // Row 1 of the result's dialog is save as.
        choose(1);
        await(() -> shadowOf(results).peekNextStartedActivityForResult() != null);
        Intent create = shadowOf(results).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The document is requested with the SubRip MIME type and the result's file name as its
        // title.
        assertEquals("application/x-subrip", create.getType());
        assertEquals("Big.Buck.Bunny.2008.srt", create.getStringExtra(Intent.EXTRA_TITLE));
    }

    private String subtitleText() throws Exception {
        // Reads the first subtitle attached to the current media item.
        MediaItem.SubtitleConfiguration subtitle = player.getCurrentMediaItem().localConfiguration.subtitleConfigurations.get(0);
        assertEquals("Big.Buck.Bunny.2008.srt", subtitle.label);
        // The subtitle URI must be a file path, since it is read straight from disk.
        return new String(Files.readAllBytes(new File(subtitle.uri.getPath()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void pickingAResultLoadsThatSubtitleIntoThePlayerWithItsOffset() throws Exception {
        view(first);
        ProxyActivity search = openSearch();
        search(search, "bunny", "French");
        ProxyActivity results = results(search);
        tap(results.findViewById(R.id.list), 0);
        // Row 0 of the result's dialog loads it into the player.
        choose(0);
        await(results::isFinishing);
        // The results must reach the search screen before the search screen's result reaches the
        // player, since each screen answers its own caller.
        deliverResult(search, results);
        settle();
        deliverResult(activity, search);
        settle();
        assertTrue(subtitleText().startsWith("1\n00:00:01,000 --> 00:00:02,500\nUn gros lapin se réveille.\n\n2\n"));

        click(R.id.player_subtitle);
        // Row 2 of the subtitle dialog opens the offset picker.
        choose(2);
        Dialog offset = latestDialog();
        ((ViewGroup) offset.findViewById(R.id.number_steps)).getChildAt(3).performClick();
        offset.findViewById(R.id.number_ok).performClick();
        settle();
        // The step tapped adds one second to every cue: 00:00:01,000 becomes 00:00:02,000, and
        // 2,500 becomes 3,500.
        assertTrue(subtitleText().startsWith("1\n00:00:02,000 --> 00:00:03,500\nUn gros lapin se réveille.\n\n2\n00:00:04,000 --> 00:00:05,000\n"));
    }
}
