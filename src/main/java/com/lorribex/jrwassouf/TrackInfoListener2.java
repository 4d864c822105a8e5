/*
 * Receives metadata for one item, closes the loading dialog, fills the activity's track-info
 * fields from the item and the result, and then shows the track-info dialog.
 */
package com.lorribex.jrwassouf;

final class TrackInfoListener2 implements MetadataCallback {

	final Audio116177 activity;
	final AudioItem item;

	TrackInfoListener2(Audio116177 player, AudioItem trackItem) {
		activity = player;
		item = trackItem;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		// 3: loading dialog, 2: track info dialog
		activity.removeDialog(3);
		activity.gettingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year left empty.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.showingTrackInfo = true;
		// The task reference is cleared only after the fields are filled, just before the dialog
		// opens.
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
