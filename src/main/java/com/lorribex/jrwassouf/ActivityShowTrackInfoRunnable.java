package com.lorribex.jrwassouf;

/**
 * Opens the track info dialog with only the item's title and URL, without using any lookup result.
 */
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
		activity.removeDialog(3);
		Audio116153.clearTrackInfo(activity);
		// Both resets run before any field is written, so the values below are the ones that are
		// shown.
		Audio116153.resetTrackInfoFields(activity);
		activity.trackInfoTitle = aitem.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = aitem.getUrl();
		Audio116153.refreshTrackInfoView(activity);
		// The flag is set before showDialog(2), so it is already true while the dialog is open.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
