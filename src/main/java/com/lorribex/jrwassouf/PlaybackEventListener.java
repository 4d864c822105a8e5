/*
 * Relays one item's playback callbacks to the activity, passing track info on to postTrackInfo.
 */
package com.lorribex.jrwassouf;

/**
 * Event listener for audio playback preparation.
 *
 * Android Java implementation for audio.
 */
final class PlaybackEventListener implements PlaybackListener2 {
	final Audio116151 activity;
	final AudioItem item;

	PlaybackEventListener(Audio116151 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo2 info) {
		activity.postTrackInfo(item, info);
	}

	@Override
	public void onError(String html, int extra) {
		// Only extra values -3 and -1 store html in lastBadHtml; other values are ignored.
		switch (extra) {
			case -3:
			case -1:
				activity.lastBadHtml = html;
				break;
		}
	}
}
