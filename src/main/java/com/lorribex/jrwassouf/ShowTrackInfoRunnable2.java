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
		activity.clearPendingTask();
		activity.clearPendingItem();
		activity.trackInfoTitle = item.getTitle();
		// Only title and source come from the item; the other fields are blanked so a previous
		// track's values do not appear.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoSource = item.getSource();
		activity.prepareTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
