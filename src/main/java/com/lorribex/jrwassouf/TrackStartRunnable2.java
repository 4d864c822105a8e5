/*
 * Opens the info dialog with only the item's own data: it closes dialog 3, drops infoTask and
 * pendingItem, takes title and description from the item, empties artist, album, year and comment,
 * marks the dialog as showing and shows dialog 2.
 */
package com.lorribex.jrwassouf;

final class TrackStartRunnable2 implements Runnable {
	private final AudioItem item;
	private final Audio116148 activity;

	TrackStartRunnable2(Audio116148 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/** @see java.lang.Runnable#run() */
	@Override
	public final void run() {
		this.activity
		.removeDialog(3);
		this.activity.infoTask = null;
		this.activity.pendingItem = null;
		this.activity.infoTitle = this.item.getTitle();
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoYear = "";
		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.getDescription();
		this.activity.infoDialogShowing = true;
		this.activity.showDialog(
				2);
	}
}
