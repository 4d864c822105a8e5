/*
 * Opens the track-info dialog from the item's own title and description. It clears the
 * pending-task state and blanks artist, album, year and the shoutcast field, since no metadata was
 * fetched.
 */
package com.lorribex.jrwassouf;

final class ShowInfoRunnable implements Runnable {

	final Audio116177 activity;
	final AudioItem item;

	ShowInfoRunnable(Audio116177 player, AudioItem trackItem) {
		activity = player;
		item = trackItem;
	}

	@Override
	public void run() {
		// 3: loading dialog, 2: track info dialog
		activity.removeDialog(3);

		activity.gettingTrackInfoItem = null;
		activity.trackInfoTask = null;

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
