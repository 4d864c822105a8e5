/*
 * Handles the metadata result for one item: it closes dialog 3, clears infoTask and pendingItem,
 * fills the activity's info fields and opens dialog 2. Title and description always come from the
 * item; artist, album and year come from info, or become empty strings when info is null.
 */
package com.lorribex.jrwassouf;

final class TrackInfoListener implements MetadataCallback {
	private final AudioItem item;
	private final Audio116148 activity;
	TrackInfoListener(Audio116148 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/** @see com.lorribex.jrwassouf.MetadataCallback#onTrackInfo(com.lorribex.jrwassouf.TrackInfo) */
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.activity.removeDialog(3);
		this.activity.infoTask = null;
		this.activity.infoTitle = this.item.getTitle();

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
		this.activity.infoDialogShowing = true;
		this.activity.pendingItem = null;
		this.activity
		.showDialog(2);
	}
}
