package com.lorribex.jrwassouf;

/** Receives the result of loading a track's details. */
final class TrackLoadListenerAlt implements PlaybackCallback {
	private final AudioItem item;
	private final Audio116150 activity;

	TrackLoadListenerAlt(Audio116150 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/** @see com.lorribex.jrwassouf.PlaybackCallback#onError(java.lang.String, int) */
	@Override
	public final void onError(String trackName, int error) {
		final String es = "onError: " + error + " for: " + trackName;
		// Only codes -3 and -1 record the failed track name. All other codes leave failedTrackName
		// unchanged.
		switch (error) {
		case -3:
		case -1:
			this.activity.failedTrackName = trackName;
			break;
		default:
			break;
		}
	}

	/** @see com.lorribex.jrwassouf.PlaybackCallback#onTrackReady(com.lorribex.jrwassouf.TrackInfo2) */
	@Override
	public final void onTrackReady(TrackInfo2 track) {
		// The loaded track is passed on together with the item this listener was created for.
		Audio116150.access$3700(this.activity, this.item, track);
	}
}
