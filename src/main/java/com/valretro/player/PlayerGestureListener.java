/*
 * Watches raw touch events on the player, sorts the current gesture into one finger or two, and
 * for one finger fixes a horizontal or vertical scroll direction once it has moved far enough.
 * ACTION_DOWN resets the state and ACTION_POINTER_DOWN and ACTION_MOVE update it; subclasses read
 * it through the protected helpers. onTouch always returns false, so the event still goes on to
 * other handlers.
 */
package com.valretro.player;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import app.util.DensityUtils;
import player.ui.PointDistance;
import resources.ViewIds;

public class PlayerGestureListener implements View.OnTouchListener {
    /**
     * Holds "single" after the first finger lands and "double" once a second one does; it is null
     * before any touch.
     */
    private String gestureType;

    protected Activity activity;
    protected ExoPlayer player;
    protected StyledPlayerView playerView;
    protected View controlsView;

    protected float downX;
    protected float downY;

    protected String scrollDirection;
    protected boolean scrolled;

    public PlayerGestureListener(View root, StyledPlayerView playerView, ExoPlayer player) {
        this.activity = (Activity) playerView.getContext();
        this.player = player;
        this.playerView = playerView;
        this.controlsView = root.findViewById(ViewIds.CONTROLS);
    }

    protected boolean isDoubleTouch(MotionEvent event) {
        return "double".equals(gestureType) && event.getPointerCount() == 2;
    }

    protected boolean isZoomed() {
        // The controls view counts as zoomed when its horizontal scale is at least 1.1.
        return controlsView.getScaleX() >= 1.1f;
    }

    protected boolean isSingleTouch(MotionEvent event) {
        return "single".equals(gestureType) && event.getPointerCount() == 1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                scrollDirection = null;
                gestureType = "single";
                scrolled = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                gestureType = "double";
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first move that qualifies sets the direction; later moves are ignored
                // until the next ACTION_DOWN clears scrollDirection.
                if (isSingleTouch(event) && scrollDirection == null) {
                    float x = event.getX();
                    float y = event.getY();
                    float distance = PointDistance.distance(downX, downY, x, y);
                    distance = DensityUtils.pxToDp(v.getContext(), distance);
                    // the scroll direction is fixed once the finger has moved at least 20dp
                    if (distance >= 20) {
                        // Example: a move of 30px right and 10px down gives "horizontal"; equal
                        // offsets give "vertical" because the test is strictly greater.
                        scrollDirection = Math.abs(x - downX) > Math.abs(y - downY) ? "horizontal" : "vertical";
                    }
                }
                break;
        }
        return false;
    }

}
