/*
 * Handles the metadata result for one item: it closes dialog 3, clears metaTask and trackInfoItem,
 * fills the activity's trackInfo fields and opens dialog 2. Title and description always come from
 * the item; artist, album and year come from info, or become empty strings when info is null, and
 * trackInfoShoutcast is always emptied.
 */
package com.lorribex.jrwassouf;

final class TrackInfoListenerAlt implements MetadataCallback {
	private final AudioItem item;
	private final Audio116150 activity;
	TrackInfoListenerAlt(Audio116150 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/** @see com.lorribex.jrwassouf.MetadataCallback#onTrackInfo(com.lorribex.jrwassouf.TrackInfo) */
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.activity.removeDialog(3);
		this.activity.metaTask = null;
		this.activity.trackInfoTitle = this.item.getTitle();

		if (info != null) {
			this.activity.trackInfoArtist = info.getArtist();
			this.activity.trackInfoAlbum = info.getAlbum();
			this.activity.trackInfoYear = info.getYear();
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}

		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.showingTrackInfo = true;
		this.activity.trackInfoItem = null;
		this.activity
		.showDialog(2);
	}
}
