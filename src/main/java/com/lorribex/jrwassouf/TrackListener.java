/*
 * Passes stream metadata for its item on to the activity. For errors -3 and -1 it records the
 * failing url; every other error code is ignored.
 */
package com.lorribex.jrwassouf;

final class TrackListener implements PlaybackListener2 {

	final Audio116177 activity;
	final AudioItem item;

	TrackListener(Audio116177 player, AudioItem track) {
		activity = player;
		item = track;
	}

	@Override
	public void onTrackInfo(TrackInfo2 trackRef) {
		activity.postTrackInfo(item, trackRef);
	}

	@Override
	public void onError(String url, int error) {
		
		switch(error){
		case -3:
		case -1:
			activity.lastFailedUrl = url;
			break;
		default:
				break;
		}
	}
}
