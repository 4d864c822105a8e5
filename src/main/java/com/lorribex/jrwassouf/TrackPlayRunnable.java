package com.lorribex.jrwassouf;

/** Shows the info dialog once a track's details have been loaded. */
final class TrackPlayRunnable implements Runnable {
	private final TrackInfo2 track;
	private final AudioItem item;
	private final Audio116150 activity;

	TrackPlayRunnable(Audio116150 activity, AudioItem item, TrackInfo2 track) {
		this.activity = activity;
		this.item = item;
		this.track = track;
	}

	/** @see java.lang.Runnable#run() */
	public final void run() {
		this.activity
		.removeDialog(3);
		// The track details go to the activity before the dialog is shown.
		this.activity.showTrackMetadata(this.item,
				track);
		this.activity.showingTrackInfo = true;
		this.activity
		.showDialog(2);
	}
}
