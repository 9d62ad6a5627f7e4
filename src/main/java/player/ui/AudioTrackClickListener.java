package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onAudioTrackClick.
 */
public final  class AudioTrackClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public AudioTrackClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onAudioTrackClick(this.playerView, view);
    }
 }
