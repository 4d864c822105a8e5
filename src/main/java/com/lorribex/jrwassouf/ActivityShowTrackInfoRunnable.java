/*
 * Opens the track info dialog for an item using only its title and description, with the other
 * fields left empty.
 */
package com.lorribex.jrwassouf;

final class ActivityShowTrackInfoRunnable implements 
		Runnable
{
	final Audio116153 activity;
	final AudioItem aitem;
	
	ActivityShowTrackInfoRunnable(Audio116153 audio116153, AudioItem audioitem)
	{
		activity = audio116153;
		aitem = audioitem;
	}
	
	@Override
	public void run()
	{
		// Once loadTask is null, a later cancel through ActivityCancelLoadingListener does
		// nothing.
		activity.removeDialog(3);
		activity.loadTask = null;
		// Both are cleared before any field is written.
		activity.pendingItem = null;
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
