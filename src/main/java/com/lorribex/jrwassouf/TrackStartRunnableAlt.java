/*
 * Opens the info dialog with only the item's own data: it closes dialog 3, drops metaTask and
 * trackInfoItem, takes title and description from the item, empties artist, album, year and
 * trackInfoShoutcast, sets showingTrackInfo and shows dialog 2.
 */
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
		this.activity
		.removeDialog(3);
		this.activity.metaTask = null;
		this.activity.trackInfoItem = null;
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(
				2);
	}
}
