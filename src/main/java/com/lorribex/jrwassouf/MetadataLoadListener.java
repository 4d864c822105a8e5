package com.lorribex.jrwassouf;

/**
 * Prepares display of audio track data as it relates to track info displayed.
 *
 * Android Java implementation for audio.
 */
final class MetadataLoadListener implements MetadataCallback {
	final Audio116151 activity;
	final AudioItem item;

	MetadataLoadListener(Audio116151 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Display loaded metadata.
	 */
	@Override
	public void onTrackInfo(TrackInfo info) {
		// All track info fields are assigned before prepareTrackInfo and dialog 2 run.
		activity.removeDialog(3);
		activity.pendingTask = null;
		activity.trackInfoTitle = item.getTitle();
		// Null info blanks artist, album and year so values from an earlier item never show;
		// shoutcast is always cleared.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(2);
	}
}
