/*
 * Opens the track info dialog for an item using only its title and description, with the other
 * fields left empty.
 */
package com.lorribex.jrwassouf;

final class ScreenShowTrackInfoRunnable implements 
		Runnable
{
	final Audio116155 activity;
	final AudioItem aitem;
	
	ScreenShowTrackInfoRunnable(Audio116155 audio116155, AudioItem audioitem)
	{
		activity = audio116155;
		aitem = audioitem;
	}
	
	@Override
	public void run()
	{
		activity.removeDialog(3);
		// Once trackInfoTask is null, a later cancel through ScreenCancelLoadingListener does
		// nothing.
		activity.trackInfoTask = null;
		// Task and item are cleared before any field is written.
		activity.trackInfoItem = null;
		activity.trackInfoTitle = aitem.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = aitem.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
