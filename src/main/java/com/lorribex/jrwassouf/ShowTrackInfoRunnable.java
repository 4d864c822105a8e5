package com.lorribex.jrwassouf;

/**
 * Shows dialog 2 with only the track's title and description; artist, album, year and shoutcast are
 * blanked.
 */
final class ShowTrackInfoRunnable
implements Runnable
{
	final Audio116134 activity;
	final AudioItem track;
	
	ShowTrackInfoRunnable(Audio116134 owner, AudioItem track)
	{
		activity = owner;
		this.track = track;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.trackInfoItem = null;
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
