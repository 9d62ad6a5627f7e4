package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onPictureInPictureClick.
 */
public final  class PictureInPictureClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public PictureInPictureClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onPictureInPictureClick(this.playerView, view);
    }
 }
