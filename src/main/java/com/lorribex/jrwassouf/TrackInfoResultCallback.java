/*
 * Receives the metadata result for one item, closes dialog 3 and fills Audio116126's track info
 * fields, then opens dialog 2.
 */
package com.lorribex.jrwassouf;

final class TrackInfoResultCallback implements MetadataCallback {

	TrackInfoResultCallback(Audio116126 activity, AudioItem item) {
		this.audio = activity;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.trackInfoTask = null;
		// Title and description always come from the item, as its title and URL, whatever the
		// result holds.
		audio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings rather than null.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUrl();
		audio.showingTrackInfo = true;
		// The pending item is cleared only after the fields are set, just before the dialog opens.
		audio.gettingTrackItem = null;
		audio.showDialog(2);
	}

	final Audio116126 audio;
	final AudioItem item;
}
