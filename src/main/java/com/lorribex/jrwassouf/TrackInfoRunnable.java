package com.lorribex.jrwassouf;

final class TrackInfoRunnable implements Runnable {

	TrackInfoRunnable(Audio116128 activity, AudioItem audioitem,
			TrackInfo2 trackinfo) {
		this.audio = activity;
		this.item = audioitem;
		this.info = trackinfo;
	}

	/**
	 * Closes dialog 3 and shows the info in dialog 2 once the fields are filled.
	 */
	public final void run() {
		audio.removeDialog(3);
		audio.fillTrackInfo(item, info);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio116128 audio;
	final AudioItem item;
	final TrackInfo2 info;
}
