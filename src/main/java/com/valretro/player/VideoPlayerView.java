/*
 * Builds the video player screen: one ExoPlayer plays the whole playlist in a StyledPlayerView, a
 * bar of buttons is wired per ControlType to click listener objects, and touch gestures seek and
 * zoom. loadPlaylist fills the player through PlayerItemHandler, which records per-URI request
 * headers that a resolving data source adds to each request. Every media-item transition refreshes
 * those fallback headers, cancels A-B repeat and updates the notification. The notification exists
 * only after a playlist was loaded with backgroundPlay. Subtitles are parsed, shifted, written to
 * the cache and attached by replacing the current item, and release frees the session, cast button
 * and player.
 */
package com.valretro.player;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.netksy.cast.CastButton;
import com.valretro.player.component.DialogActionHelper;
import com.valretro.player.component.MediaControlReceiver;
import com.valretro.player.component.SubtitleSearchActivity;
import com.valretro.player.dto.VideoPlayListItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.activity.ActivityCaller;
import app.util.DialogHelper;
import app.util.DocumentIntents;
import app.util.UrlFileUtils;
import player.ui.ABRepeatClickListener;
import player.ui.AudioTrackClickListener;
import player.ui.CloseClickListener;
import player.ui.LockClickListener;
import player.ui.MuteClickListener;
import player.ui.PictureInPictureClickListener;
import player.ui.PinchZoomListener;
import player.ui.PlayListClickListener;
import player.ui.RepeatTypeClickListener;
import player.ui.ScaleTypeClickListener;
import player.ui.SeekGestureListener;
import player.ui.ShuffleClickListener;
import player.ui.SingletonLists;
import player.ui.SpeedClickListener;
import player.ui.SubtitleClickListener;
import player.ui.SubtitleFile;
import resources.LayoutIds;
import resources.ViewIds;

/**
 * The player screen's view: a StyledPlayerView over an ExoPlayer holding the whole playlist, a bar
 * with the ControlType buttons above it, drag-to-seek and pinch-to-zoom gestures, side-loaded SRT
 * subtitles and, with backgroundPlay, a media notification.
 */
public class VideoPlayerView extends FrameLayout {
    /**
     * Speed choices in dialog order; chooseSpeed maps the chosen index back into this array.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f, 3f};
    /**
     * Parallel to RESIZE_NAMES: index i here is labelled by index i there, and resizeIndex walks
     * both together.
     */
    private static final int[] RESIZE_MODES = {AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT};
    private static final String[] RESIZE_NAMES = {"Fit", "Fill", "Zoom", "Fixed width", "Fixed height"};
    /**
     * Indexed by the player's repeat mode, whose values 0, 1 and 2 are OFF, ONE and ALL in
     * ExoPlayer.
     */
    private static final String[] REPEAT_NAMES = {"Repeat off", "Repeat one", "Repeat all"};

    private final Activity activity;
    private final StyledPlayerView playerView;
    private final ExoPlayer player;
    private final PlayerItemHandler itemHandler = new PlayerItemHandler();
    private final View controlBar;
    private final CastButton castButton;

    private MediaSessionCompat mediaSession;
    private boolean locked;
    private boolean fullScreen;
    private int resizeIndex;
    /**
     * C.TIME_UNSET while no A is marked, else the A position in milliseconds.
     */
    private long abStart = C.TIME_UNSET;
    /**
     * The looping message while A-B repeat is on; null when it is off.
     */
    private PlayerMessage abMessage;
    private SubtitleFile subtitleFile;
    private String subtitleName;
    /**
     * Shift applied to subtitleFile's cues, reset to 0 on each new load.
     */
    private long subtitleOffsetMs;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated in an Activity context; any other context makes this cast
        // throw.
        activity = (Activity) context;
        LayoutInflater.from(context).inflate(LayoutIds.PLAYER_VIEW, this, true);
        playerView = findViewById(ViewIds.PLAYER_VIEW);
        controlBar = findViewById(ViewIds.CONTROL_BAR);

        // request headers of the item being loaded, found by its uri, else those of the current item
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        // The resolver runs on the player's loading thread, so headersFor reads only the
        // concurrent map and the volatile fallback.
        ResolvingDataSource.Factory dataSourceFactory = new ResolvingDataSource.Factory(new DefaultDataSource.Factory(context, httpFactory),
                dataSpec -> dataSpec.withAdditionalHeaders(itemHandler.headersFor(dataSpec.uri)));
        player = new ExoPlayer.Builder(context).setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory)).build();
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updateNotification();
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                // The handler switches its fallback headers to the new item, the old item's A-B
                // marks are dropped, and the notification picks up the new title.
                itemHandler.onItemChanged();
                clearABRepeat();
                updateNotification();
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                toast("play error: " + error.getMessage());
            }
        });

        bind(ControlType.Close, new CloseClickListener(this));
        bind(ControlType.ABRepeat, new ABRepeatClickListener(this));
        bind(ControlType.AudioTrack, new AudioTrackClickListener(this));
        bind(ControlType.Subtitle, new SubtitleClickListener(this));
        bind(ControlType.PlayList, new PlayListClickListener(this));
        bind(ControlType.PictureInPicture, new PictureInPictureClickListener(this));
        bind(ControlType.RepeatType, new RepeatTypeClickListener(this));
        bind(ControlType.Shuffle, new ShuffleClickListener(this));
        bind(ControlType.Speed, new SpeedClickListener(this));
        bind(ControlType.ScaleType, new ScaleTypeClickListener(this));
        bind(ControlType.Mute, new MuteClickListener(this));
        bind(ControlType.Lock, new LockClickListener(this));
        // Previous, Next and FullScreen are the StyledPlayerView's own buttons
        playerView.setFullscreenButtonClickListener(fullScreen -> {
            this.fullScreen = fullScreen;
            // SENSOR_LANDSCAPE while fullscreen; UNSPECIFIED hands orientation back to the
            // activity's default.
            activity.setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        });
        castButton = findViewById(ControlType.Cast.getViewId());
        // The cast button asks for the URI when it needs it and gets null when no item is current.
        castButton.setMediaProvider(this::currentUri);

        playerView.setControllerVisibilityListener((StyledPlayerView.ControllerVisibilityListener) visibility ->
                controlBar.setVisibility(locked || visibility == VISIBLE ? VISIBLE : GONE));
        SeekGestureListener seekListener = new SeekGestureListener(this, playerView, player);
        PinchZoomListener zoomListener = new PinchZoomListener(this, playerView, player);
        playerView.setOnTouchListener((v, event) -> {
            if (locked) {
                // Every touch is consumed, so the player view neither seeks, zooms nor shows its
                // controller.
                return true;
            }
            zoomListener.onTouch(v, event);
            seekListener.onTouch(v, event);
            // a drag or pinch must not also toggle the controls when the finger lifts
            return event.getActionMasked() == MotionEvent.ACTION_UP && (seekListener.scrolled || zoomListener.scrolled);
        });
    }

    /**
     * Static entry points that take the view and the clicked control, and reach the view's private
     * state.
     */
    public static void onCloseClick(VideoPlayerView view, View v) {
        view.activity.finish();
    }

    public static void onABRepeatClick(VideoPlayerView view, View v) {
        view.toggleABRepeat((TextView) v);
    }

    public static void onAudioTrackClick(VideoPlayerView view, View v) {
        view.chooseAudioTrack();
    }

    public static void onSubtitleClick(VideoPlayerView view, View v) {
        view.chooseSubtitle();
    }

    public static void onPlayListClick(VideoPlayerView view, View v) {
        view.choosePlaylistItem();
    }

    public static void onPictureInPictureClick(VideoPlayerView view, View v) {
        view.enterPictureInPicture();
    }

    public static void onRepeatTypeClick(VideoPlayerView view, View v) {
        // Cycles OFF, ONE, ALL and back: from mode 2, (2 + 1) % 3 = 0, and the label read back
        // from the player is "Repeat off".
        view.player.setRepeatMode((view.player.getRepeatMode() + 1) % REPEAT_NAMES.length);
        ((TextView) v).setText(REPEAT_NAMES[view.player.getRepeatMode()]);
    }

    public static void onShuffleClick(VideoPlayerView view, View v) {
        view.player.setShuffleModeEnabled(!view.player.getShuffleModeEnabled());
        ((TextView) v).setText(view.player.getShuffleModeEnabled() ? "Shuffle on" : "Shuffle off");
    }

    public static void onSpeedClick(VideoPlayerView view, View v) {
        view.chooseSpeed((TextView) v);
    }

    public static void onScaleTypeClick(VideoPlayerView view, View v) {
        // From index 4, Fixed height, the next click gives (4 + 1) % 5 = 0, Fit.
        view.resizeIndex = (view.resizeIndex + 1) % RESIZE_MODES.length;
        view.playerView.setResizeMode(RESIZE_MODES[view.resizeIndex]);
        ((TextView) v).setText(RESIZE_NAMES[view.resizeIndex]);
    }

    public static void onMuteClick(VideoPlayerView view, View v) {
        // Toggles only between silence and full volume, so any non-zero volume goes to 0.
        view.player.setVolume(view.player.getVolume() == 0f ? 1f : 0f);
        ((TextView) v).setText(view.player.getVolume() == 0f ? "Unmute" : "Mute");
    }

    public static void onLockClick(VideoPlayerView view, View v) {
        view.toggleLock((TextView) v);
    }

    public void loadPlaylist(List<VideoPlayListItem> items, int startIndex, long startPosMs, VideoPlayerSetting setting) {
        // The session and media receiver are made once, on the first load with backgroundPlay; a
        // later load without it keeps them.
        if (setting.backgroundPlay && mediaSession == null) {
            mediaSession = new MediaSessionCompat(activity, "VideoPlayer");
            MediaControlReceiver.setup(activity.getClass(), player);
        }
        // A subtitle belongs to the old playlist; the new items are built without subtitle
        // configurations.
        subtitleFile = null;
        itemHandler.load(items, startIndex, startPosMs);
    }

    /**
     * True when the back press was used up here: it leaves the lock, then fullscreen, before the screen.
     */
    public boolean handleBackPressed() {
        if (locked) {
            // The lock is left first, so a back press while locked never leaves the screen.
            toggleLock(findViewById(ControlType.Lock.getViewId()));
            return true;
        }
        if (fullScreen) {
            // The StyledPlayerView's own button is clicked, so its icon and the fullscreen
            // listener stay in step with fullScreen.
            findViewById(ControlType.FullScreen.getViewId()).performClick();
            return true;
        }
        return false;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void release() {
        if (mediaSession != null) {
            // The notification is cancelled before the session it was built on is released.
            MediaControlReceiver.cancelNotification(activity);
            mediaSession.release();
            mediaSession = null;
        }
        castButton.release();
        player.release();
    }

    private void bind(ControlType type, View.OnClickListener listener) {
        findViewById(type.getViewId()).setOnClickListener(listener);
    }

    private void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    private String currentUri() {
        MediaItem item = player.getCurrentMediaItem();
        return item == null ? null : item.localConfiguration.uri.toString();
    }

    private String currentTitle() {
        MediaItem item = player.getCurrentMediaItem();
        return item == null ? "" : String.valueOf(item.mediaMetadata.title);
    }

    private static String titleOf(VideoPlayListItem item) {
        // Falls back to the file name taken from the video URI when the item has no title.
        return item.title != null ? item.title : UrlFileUtils.getFileName(item.videoUri);
    }

    private void updateNotification() {
        // Nothing is shown without a session, that is without backgroundPlay, or without a current
        // item.
        if (mediaSession != null && player.getCurrentMediaItem() != null) {
            MediaControlReceiver.buildNotification(activity, currentTitle(), currentUri(), mediaSession);
        }
    }

    /**
     * First click marks A, second marks B and loops A to B, third turns it off.
     */
    private void toggleABRepeat(TextView button) {
        if (abMessage != null) {
            clearABRepeat();
            toast("A-B repeat off");
        } else if (abStart == C.TIME_UNSET) {
            // First click: A is the current position and B is still open.
            abStart = player.getCurrentPosition();
            button.setText("A-?");
            toast("A: " + Util.getStringForTime(new StringBuilder(), new Formatter(), abStart));
        } else if (player.getCurrentPosition() <= abStart) {
            // A B at or before A would loop nothing, so the click is refused and A is kept.
            toast("B must be after A");
        } else {
            long start = abStart;
            // Fires on the main looper when playback reaches B and seeks back to A;
            // setDeleteAfterDelivery(false) keeps it for every pass. For example, A at 10000 ms
            // and B clicked at 25000 ms loops 10000 to 25000.
            abMessage = player.createMessage((type, payload) -> player.seekTo(start))
                    .setPosition(player.getCurrentPosition())
                    .setDeleteAfterDelivery(false)
                    .setLooper(Looper.getMainLooper())
                    .send();
            // Jumps to A at once, so the loop starts from its beginning.
            player.seekTo(start);
            button.setText("A-B on");
        }
    }

    private void clearABRepeat() {
        if (abMessage != null) {
            abMessage.cancel();
            abMessage = null;
        }
        // Also runs on every item change, so marks never carry over to another item.
        abStart = C.TIME_UNSET;
        ((TextView) findViewById(ControlType.ABRepeat.getViewId())).setText("A-B");
    }

    private void chooseAudioTrack() {
        // tracks and names stay in step: entry i of names is the label offered for override i.
        List<TrackSelectionOverride> tracks = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                // Unsupported tracks are not offered, so the numbering counts only supported ones.
                if (group.isTrackSupported(i)) {
                    Format format = group.getTrackFormat(i);
                    String label = format.label != null ? format.label : format.language;
                    tracks.add(new TrackSelectionOverride(group.getMediaTrackGroup(), i));
                    // The label falls back to the language; for example, the second supported
                    // track, with language "en" and selected, reads "2. en ✓".
                    names.add((names.size() + 1) + ". " + (label == null ? "unknown" : label) + (group.isTrackSelected(i) ? " ✓" : ""));
                }
            }
        }
        if (names.isEmpty()) {
            toast("no audio track");
            return;
        }
        // setOverrideForType replaces any audio override and leaves other track types as they are.
        DialogHelper.showChoiceList(activity, "Audio track", names.toArray(new String[0]), which -> player.setTrackSelectionParameters(
                player.getTrackSelectionParameters().buildUpon()
                        .setOverrideForType(tracks.get(which))
                        .build()));
    }

    private void chooseSubtitle() {
        // Choice indexes: 0 searches online, 1 picks a local .srt file, 2 sets the offset, and any
        // other index turns subtitles off.
        DialogHelper.showChoiceList(activity, "Subtitle", new String[]{"Search online", "Local file", "Time offset", "Off"}, which -> {
            switch (which) {
                case 0:
                    // Both pickers need the activity to implement ActivityCaller.
                    SubtitleSearchActivity.pickSelection((ActivityCaller) activity, currentTitle(), subtitleUri -> loadSubtitle(Uri.parse(subtitleUri.uri), subtitleUri.name));
                    break;
                case 1:
                    DocumentIntents.openDocuments((ActivityCaller) activity, new String[]{"srt"}, new DocumentIntents.DocumentPickCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDocumentPicked(Uri uri, String displayName, long size) {
                            loadSubtitle(uri, displayName);
                        }
                    });
                    break;
                case 2:
                    // Without a loaded file there is nothing to shift, so no dialog is shown.
                    if (subtitleFile == null) {
                        toast("no subtitle loaded");
                        return;
                    }
                    new DialogActionHelper(activity).showNumberDialog("Subtitle offset (ms)", subtitleOffsetMs, offsetMs -> {
                        subtitleOffsetMs = offsetMs;
                        // The whole file is rewritten with the new offset and attached again.
                        showSubtitle();
                    });
                    break;
                default:
                    // With subtitleFile null, showSubtitle clears the item's subtitle
                    // configurations.
                    subtitleFile = null;
                    showSubtitle();
            }
        });
    }

    private void loadSubtitle(Uri uri, String name) {
        try {
            // A parse failure throws before any field is set, so the previous subtitle, name and
            // offset stay.
            subtitleFile = SubtitleFile.parse(activity, uri);
            subtitleName = name;
            // A newly loaded file starts unshifted.
            subtitleOffsetMs = 0;
            showSubtitle();
        } catch (IOException e) {
            toast("subtitle error: " + e.getMessage());
        }
    }

    /**
     * Puts the subtitle, shifted by its offset, on the current item as a side-loaded SRT track and
     * carries on from the same position.
     */
    private void showSubtitle() {
        MediaItem item = player.getCurrentMediaItem();
        // With no current item nothing is attached, but subtitleFile stays for the next call.
        if (item == null) {
            return;
        }
        // Starts from no subtitles, so only the track written below, or none, ends up on the item.
        MediaItem.Builder builder = item.buildUpon().setSubtitleConfigurations(Collections.emptyList());
        if (subtitleFile != null) {
            subtitleFile.setTimeOffsetMs(subtitleOffsetMs);
            // a new file name each time, so the player loads the shifted text rather than its cache
            File file = new File(activity.getCacheDir(), "subtitle_" + System.currentTimeMillis() + ".srt");
            try {
                // Written as UTF-8; if the write fails the item is left unchanged.
                Files.write(file.toPath(), subtitleFile.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                toast("subtitle error: " + e.getMessage());
                return;
            }
            builder.setSubtitleConfigurations(SingletonLists.singletonList(new MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(file))
                    .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                    .setLabel(subtitleName)
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()));
        }
        // Replacing the item makes the player reload it, so index and position are read first and
        // restored by the seek.
        int index = player.getCurrentMediaItemIndex();
        long position = player.getCurrentPosition();
        player.replaceMediaItem(index, builder.build());
        player.seekTo(index, position);
    }

    private void choosePlaylistItem() {
        String[] titles = new String[player.getMediaItemCount()];
        for (int i = 0; i < titles.length; i++) {
            // The current item's title is prefixed with "▶ ".
            titles[i] = (i == player.getCurrentMediaItemIndex() ? "▶ " : "") + player.getMediaItemAt(i).mediaMetadata.title;
        }
        // The chosen item plays from 0 ms.
        DialogHelper.showChoiceList(activity, "Playlist", titles, which -> player.seekTo(which, 0L));
    }

    private void enterPictureInPicture() {
        // The controls are hidden first so the small window shows only video.
        playerView.hideController();
        controlBar.setVisibility(GONE);
        activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
    }

    private void chooseSpeed(TextView button) {
        List<String> names = new ArrayList<>();
        for (float speed : SPEEDS) {
            // Labels come from float-to-string, so 1f reads "1.0x" and 0.75f reads "0.75x".
            names.add(speed + "x");
        }
        DialogHelper.showChoiceList(activity, "Speed", names.toArray(new String[0]), which -> {
            player.setPlaybackSpeed(SPEEDS[which]);
            button.setText(SPEEDS[which] + "x");
        });
    }

    /**
     * Locked, only the Lock button stays and touches do nothing.
     */
    private void toggleLock(TextView button) {
        locked = !locked;
        for (ControlType type : ControlType.values()) {
            if (type != ControlType.Lock) {
                // Each ControlType's view other than Lock is hidden while locked and shown again
                // on unlock.
                findViewById(type.getViewId()).setVisibility(locked ? GONE : VISIBLE);
            }
        }
        playerView.hideController();
        // The player view's own controller is switched off so taps can't bring it back. The bar is
        // then set directly: visible only while locked, and afterwards shown by the controller
        // visibility listener.
        playerView.setUseController(!locked);
        controlBar.setVisibility(locked ? VISIBLE : GONE);
        button.setText(locked ? "Unlock" : "Lock");
    }

    /**
     * Puts the playlist into the player and looks up each item's request headers.
     */
    public class PlayerItemHandler {
        /**
         * Headers by exact URI string; a concurrent map because headersFor reads it on the loading
         * thread.
         */
        private final Map<String, Map<String, String>> headers = new ConcurrentHashMap<>();
        /** Read on the loading thread, where the player may not be asked. */
        private volatile Map<String, String> currentHeaders = Collections.emptyMap();

        /**
         * Adds one item through the given handler with the given autoPlay.
         */
        public static void handleMediaItem(PlayerItemHandler handler, boolean autoPlay, MediaItem item) {
            handler.addMediaItem(item, autoPlay);
        }

        void load(List<VideoPlayListItem> items, int startIndex, long startPosMs) {
            // Old items and their headers are dropped before the new list is built.
            player.clearMediaItems();
            headers.clear();
            List<MediaItem> mediaItems = new ArrayList<>();
            for (VideoPlayListItem item : items) {
                // Duplicate URIs share one entry, and the later item's headers win; items without
                // headers fall back to currentHeaders.
                if (item.headers != null) {
                    headers.put(item.videoUri, item.headers);
                }
                mediaItems.add(new MediaItem.Builder()
                        .setUri(item.videoUri)
                        .setMediaMetadata(new MediaMetadata.Builder().setTitle(titleOf(item)).build())
                        .build());
            }
            mediaItems.forEach(new MediaItemConsumer(this, true));
            // The seek comes before prepare, so loading starts at the chosen item and position,
            // and the fallback headers are set for that item first.
            player.seekTo(startIndex, startPosMs);
            onItemChanged();
            player.prepare();
        }

        void onItemChanged() {
            // An item whose URI has no headers gets an empty map as the fallback.
            Map<String, String> found = currentUri() == null ? null : headers.get(currentUri());
            currentHeaders = found == null ? Collections.emptyMap() : found;
        }

        Map<String, String> headersFor(Uri uri) {
            Map<String, String> found = headers.get(uri.toString());
            // A request for a URI not in the map gets the current item's headers.
            return found != null ? found : currentHeaders;
        }

        private void addMediaItem(MediaItem item, boolean autoPlay) {
            player.addMediaItem(item);
            // Set again for each item, so the last item added decides whether playback starts.
            player.setPlayWhenReady(autoPlay);
        }
    }
}
