/*
 * Receives fetched track metadata for one item, fills the activity's trackInfo fields from it and
 * the item, then opens dialog 2.
 */
package com.lorribex.jrwassouf;

final class ActivityTrackInfoHandler implements 
		MetadataCallback
{
	final Audio116153 activity;
	final AudioItem aitem;
	
	ActivityTrackInfoHandler(Audio116153 audio116153, AudioItem audioitem) {
		activity = audio116153;
		aitem = audioitem;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(3);
		// Clearing loadTask makes a later cancel of dialog 3 a no-op; unlike
		// ActivityShowTrackInfoRunnable, pendingItem is cleared only near the end.
		activity.loadTask = null;
		activity.trackInfoTitle = aitem.getTitle();
		// A null result still opens the dialog, with only title and description filled in.
		if (trackinfo != null) {
			activity.trackInfoArtist = trackinfo.getArtist();
			activity.trackInfoAlbum = trackinfo.getAlbum();
			activity.trackInfoYear = trackinfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = aitem.getDescription();
		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(2);
	}
}
