package com.lorribex.jrwassouf;

/**
 * Runnable to show the track info dialog without loaded metadata.
 *
 * Android Java implementation for audio.
 */
final class ShowTrackInfoRunnable2 implements Runnable {
	final Audio116151 activity;
	final AudioItem item;

	ShowTrackInfoRunnable2(Audio116151 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.pendingTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		// Only title and description come from the item; the other fields are blanked so a previous
		// track's values do not appear.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
