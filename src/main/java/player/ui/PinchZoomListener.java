/*
 * Adds two-finger zoom and one-finger panning to the base gesture handling by changing
 * controlsView's scale and translation. A second finger going down records the finger spacing, and
 * each two-finger move multiplies the scale by the ratio of the new spacing to the previous one.
 * Scale never goes below 1, and the scaled content size is stored after each pinch. Once zoomed,
 * each one-finger move shifts the view by the finger delta, but only while the shift stays under
 * half of the content's overflow beyond the player view.
 */
package player.ui;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.valretro.player.PlayerGestureListener;

/**
 * 双指捏合缩放
 */
public class PinchZoomListener extends PlayerGestureListener {
    /**
     * Scaled size of controlsView from the last pinch; it is zero until a pinch happens, so no
     * panning occurs before then.
     */
    private float contentWidth;
    private float contentHeight;
    /**
     * Finger spacing at the previous pinch step, used as the divisor of the scale ratio.
     */
    private float lastDistance;
    private float startX;
    private float startY;

    public PinchZoomListener(View root, StyledPlayerView playerView, ExoPlayer player) {
        super(root, playerView, player);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Panning measures each move from this point, which is advanced after every pan
                // step.
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Measures between the two fingers down now.
                lastDistance = PointDistance.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:
                // 已放大的情况下，单指移动画面
                if (isSingleTouch(event) && isZoomed()) {
                    float moveX = event.getX();
                    float moveY = event.getY();

                    // 平移视频
                    if (contentWidth > playerView.getWidth()) {
                        float translationX = controlsView.getTranslationX() + moveX - startX;
                        // Example: content 1800 px wide in a 1000 px view gives a limit of 400; a
                        // move that would reach 400 or more is dropped rather than clamped.
                        float maxTranslation = (contentWidth - playerView.getWidth()) / 2;
                        if (Math.abs(translationX) < maxTranslation) {
                            controlsView.setTranslationX(translationX);
                        }
                    }
                    if (contentHeight > playerView.getHeight()) {
                        float translationY = controlsView.getTranslationY() + moveY - startY;
                        float maxTranslation = (contentHeight - playerView.getHeight()) / 2;
                        if (Math.abs(translationY) < maxTranslation) {
                            controlsView.setTranslationY(translationY);
                        }
                    }

                    // 更新手指坐标
                    startX = moveX;
                    startY = moveY;

                    scrolled = true;
                }

                if (isDoubleTouch(event)) {
                    float currentDistance = PointDistance.distance(
                            event.getX(0), event.getY(0),
                            event.getX(1), event.getY(1)
                    );

                    float scaleX = controlsView.getScaleX();

                    // Example: scale 1.5 with fingers moving from 200 px apart to 240 px gives 1.5
                    // * 240 / 200 = 1.8.
                    scaleX = scaleX * currentDistance / lastDistance;

                    // 手势滑动缩放
                    if (scaleX <= 1) {
                        scaleX = 1;
                        controlsView.setTranslationX(0);
                        controlsView.setTranslationY(0);
                    }
                    controlsView.setScaleX(scaleX);
                    controlsView.setScaleY(scaleX); // 等比缩放

                    // 计算ExoPlayer内容宽高（裁剪区域）
                    contentWidth = controlsView.getWidth() * controlsView.getScaleX();
                    contentHeight = controlsView.getHeight() * controlsView.getScaleY();

                    // 缩放后重新锁定平移位置
                    controlsView.setTranslationX(0);
                    controlsView.setTranslationY(0);

                    // 更新上次双指距离
                    lastDistance = currentDistance;

                    // 标记已滑动
                    scrolled = true;
                }
                break;
        }
        return false;
    }
}
