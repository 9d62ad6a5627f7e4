/*
 * Adapts a Consumer callback to PlayerItemHandler.handleMediaItem: each accepted object is cast to
 * MediaItem and passed on with the handler and autoPlay flag captured at construction.
 */
package com.valretro.player;

import com.google.android.exoplayer2.MediaItem;

import java.util.function.Consumer;

public final class MediaItemConsumer implements Consumer {
	public final VideoPlayerView.PlayerItemHandler handler;
	public final boolean autoPlay;

	public MediaItemConsumer(VideoPlayerView.PlayerItemHandler handler, boolean autoPlay) {
		this.handler = handler;
		this.autoPlay = autoPlay;
	}

	@Override
	public final void accept(Object object) {
		VideoPlayerView.PlayerItemHandler.handleMediaItem(this.handler, this.autoPlay, (MediaItem) object);
	}
}
