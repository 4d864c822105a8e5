/*
 * Carries an item and its TrackInfo2 into Audio116126, where setStreamTrackInfo fills the fields
 * before showingTrackInfo is set and dialog 2 is shown.
 */
package com.lorribex.jrwassouf;

final class TrackInfoPoster implements Runnable {

	TrackInfoPoster(Audio116126 activity, AudioItem item, TrackInfo2 info) {
		this.audio = activity;
		this.item = item;
		this.info = info;
	}

	/**
	 * Replaces dialog 3 with dialog 2 once the fields are loaded.
	 */
	public final void run() {
		audio.removeDialog(3);
		audio.setStreamTrackInfo(item, info);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio116126 audio;
	final AudioItem item;
	final TrackInfo2 info;
}
