package com.lorribex.jrwassouf;

final class TrackInfoListenerAlt implements MetadataCallback {
	private final AudioItem item;
	private final Audio116150 activity;
	TrackInfoListenerAlt(Audio116150 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/** @see com.lorribex.jrwassouf.MetadataCallback#onInfoLoaded(com.lorribex.jrwassouf.TrackInfo) */
	@Override
	public final void onInfoLoaded(TrackInfo info) {
		// All info fields are filled before showDialog(2), so they are in place when that dialog
		// is created or prepared.
		this.activity.removeDialog(3);
		Audio116150.access$5000(this.activity);
		this.activity.infoTitle = this.item.getTitle();

		// A null info blanks artist, album and year, so no values remain from an earlier track.
		if (info != null) {
			this.activity.infoArtist = info.getArtist();
			this.activity.infoAlbum = info.getAlbum();
			this.activity.infoYear = info.getYear();
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoYear = "";
		}

		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.getDescription();
		Audio116150.access$4600(this.activity);
		this.activity.infoDialogShowing = true;
		Audio116150.access$5300(this.activity);
		this.activity
		.showDialog(2);
	}
}
