/*
 * Turns a horizontal one-finger drag on an unzoomed player into a seek and shows the signed offset
 * in seconds in an indicator. ACTION_DOWN records the playback position and resets the step, and
 * each move recomputes the step from the drag distance since downX, at one second per 3 dp. For
 * local media the player is paused and seeked live while the drag goes on. Other media is seeked
 * once on ACTION_UP. Every seek is measured from the position recorded at ACTION_DOWN, so steps
 * don't add up.
 */
package player.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.valretro.player.PlayerGestureListener;

import app.util.DensityUtils;
import resources.ViewIds;

/**
 * 右快进/左退进手势控制
 */
public class SeekGestureListener extends PlayerGestureListener {
    private View indicatorView;
    private TextView offsetText;
    private ImageView directionArrow;

    // 手势按下时的播放位置
    private long startPosition = 0L;
    /**
     * Signed offset in whole seconds from the position at ACTION_DOWN; it is negative for leftward
     * drags.
     */
    private long seekStepSeconds;
    // 拖动时是否暂停了播放
    private boolean pausedBySeek;

    public SeekGestureListener(View root, StyledPlayerView playerView, ExoPlayer player) {
        super(root, playerView, player);
        indicatorView = root.findViewById(ViewIds.SEEK_INDICATOR);
        directionArrow = root.findViewById(ViewIds.SEEK_DIRECTION_ARROW);
        offsetText = root.findViewById(ViewIds.SEEK_OFFSET_TEXT);
        indicatorView.setVisibility(View.GONE);
    }

    private boolean isLocalMedia() {
        MediaItem mediaItem = player.getCurrentMediaItem();
        if (mediaItem == null) return false;
        String url = mediaItem.localConfiguration.uri.toString();
        return url.startsWith("file://") || url.startsWith("content://");
    }

    private void seekByGesture() {
        // No seek happens for a zero step or while the player isn't in STATE_READY.
        if (seekStepSeconds == 0 || player.getPlaybackState() != Player.STATE_READY) return;
        // Example: a start of 60000 ms with a step of -10 seeks to 50000 ms.
        long position = startPosition + seekStepSeconds * 1000;
        player.seekTo(position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Recorded once per gesture so that repeated live seeks don't compound.
                startPosition = player.getCurrentPosition();
                seekStepSeconds = 0;
                pausedBySeek = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 手势冲突检测
                // 单指时，横向移动进度条
                if (isSingleTouch(event)
                        && "horizontal".equals(scrollDirection)
                        && !isZoomed()) {
                    if (isLocalMedia() && player.isPlaying()) {
                        player.pause();
                        pausedBySeek = true;
                    }

                    // 随滑动距离变化的进度
                    float moveX = event.getX();
                    final int dpScrolledX = (int) DensityUtils.pxToDp(v.getContext(), (int) (moveX - downX));
                    // Integer division truncates toward zero: 31 dp right gives 10 seconds, 31 dp
                    // left gives -10, and less than 3 dp gives 0.
                    seekStepSeconds = dpScrolledX / 3;
                    if (moveX > downX) {
                        directionArrow.setRotation(0);
                        // Within 5 ms of the content duration the indicator shows +0 and no live
                        // seek is made.
                        if (player.getCurrentPosition() >= player.getContentDuration() - 5L) {
                            offsetText.setText("+0");
                        } else {
                            offsetText.setText("+" + seekStepSeconds);
                            if (isLocalMedia()) seekByGesture(); // 拖动时更新进度
                        }
                    } else {
                        directionArrow.setRotation(180);
                        if (player.getCurrentPosition() <= 0) {
                            offsetText.setText("-0");
                        } else {
                            // The step is already negative here, so string concatenation supplies
                            // the minus sign, for example -10.
                            offsetText.setText(seekStepSeconds + "");
                            if (isLocalMedia()) seekByGesture(); // 拖动时更新进度
                        }
                    }
                    indicatorView.setVisibility(View.VISIBLE);

                    scrolled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                indicatorView.setVisibility(View.GONE);
                // Local media was already seeked during the drag, so it only resumes if the drag
                // paused it. Other media seeks once, on release.
                if (isLocalMedia()) {
                    if (pausedBySeek) player.play();
                } else {
                    seekByGesture();
                }
                break;
        }
        return false;
    }
}
