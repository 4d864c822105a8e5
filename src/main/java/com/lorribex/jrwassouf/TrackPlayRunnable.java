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
		// The track details go to the activity before the dialog is shown. access$4100 runs with
		// the item's key after showDialog(2).
		Audio116150.access$3200(this.activity, this.item,
				track);
		Audio116150.access$4600(this.activity);
		this.activity.infoDialogShowing = true;
		this.activity
		.showDialog(2);
		Audio116150.access$4100(this.activity,
				this.item.getKey());
	}
}
