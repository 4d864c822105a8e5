package com.lorribex.jrwassouf;

/** Fills the track info fields from a file's tags, then swaps the loading dialog for the info dialog. */
final class Audio116178TrackInfoListener implements MetadataCallback {

	final Audio116178 activity;
	final AudioItem item;

	Audio116178TrackInfoListener(Audio116178 player, AudioItem trackItem) {
		activity = player;
		item = trackItem;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		// 3: loading dialog, 2: track info dialog
		activity.removeDialog(3);
		activity.gettingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year blank.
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
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
