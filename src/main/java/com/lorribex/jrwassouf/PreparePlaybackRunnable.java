package com.lorribex.jrwassouf;

/**
 * Prepares audio playback after fetched metadata has been obtained.
 *
 * Android Java implementation for audio.
 */
final class PreparePlaybackRunnable implements Runnable {
	final Audio116151 activity;
	final AudioItem item;
	final TrackInfo2 result;

	PreparePlaybackRunnable(Audio116151 activity, AudioItem item,
			TrackInfo2 result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	@Override
	public void run() {
		// Dialog 3 is removed, the track info filled in and the flag set before dialog 2 shows.
		activity.removeDialog(3);
		activity.setTrackInfo(item, result);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
