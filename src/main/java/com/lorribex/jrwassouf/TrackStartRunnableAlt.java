package com.lorribex.jrwassouf;

final class TrackStartRunnableAlt implements Runnable {
	private final AudioItem item;
	private final Audio116150 activity;

	TrackStartRunnableAlt(Audio116150 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/** @see java.lang.Runnable#run() */
	@Override
	public final void run() {
		// This shows the info dialog with the title and description only. Artist, album, year and
		// comment are always blank here.
		this.activity
		.removeDialog(3);
		Audio116150.access$5000(this.activity);
		Audio116150.access$5300(this.activity);
		this.activity.infoTitle = this.item.getTitle();
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoYear = "";
		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.getDescription();
		Audio116150.access$4600(this.activity);
		// LoadCancelListenerAlt and DialogDismissListenerAlt set this flag back to false.
		this.activity.infoDialogShowing = true;
		this.activity.showDialog(
				2);
	}
}
