package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onLockClick, unchanged.
 */
public final  class LockClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public LockClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onLockClick(this.playerView, view);
    }
 }
