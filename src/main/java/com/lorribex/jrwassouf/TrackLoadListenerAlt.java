package com.lorribex.jrwassouf;

/** Receives the result of loading a track's details. */
final class TrackLoadListenerAlt implements PlaybackListener2 {
	private final AudioItem item;
	private final Audio116150 activity;

	TrackLoadListenerAlt(Audio116150 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/** @see com.lorribex.jrwassouf.PlaybackListener2#onError(java.lang.String, int) */
	@Override
	public final void onError(String trackName, int error) {
		// Only codes -3 and -1 record the failed track name. All other codes leave lastBadHtml
		// unchanged.
		switch (error) {
		case -3:
		case -1:
			this.activity.lastBadHtml = trackName;
			break;
		default:
			break;
		}
	}

	/** @see com.lorribex.jrwassouf.PlaybackListener2#onTrackInfo(com.lorribex.jrwassouf.TrackInfo2) */
	@Override
	public final void onTrackInfo(TrackInfo2 track) {
		// The loaded track is passed on together with the item this listener was created for.
		this.activity.postTrackInfo(this.item, track);
	}
}
