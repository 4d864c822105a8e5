/*
 * Closes dialog 3, clears the pending task and item, and opens dialog 2 with only the item's title
 * and its URL as the description. Every other field is left blank.
 */
package com.lorribex.jrwassouf;

final class TrackInfoFailureRunnable implements Runnable {

	TrackInfoFailureRunnable(Audio116126 activity, AudioItem item) {
		this.audio = activity;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		audio.trackInfoTask = null;
		audio.gettingTrackItem = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUrl();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio116126 audio;
	final AudioItem item;
}
