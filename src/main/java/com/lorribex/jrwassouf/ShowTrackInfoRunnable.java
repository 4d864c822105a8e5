package com.lorribex.jrwassouf;

/**
 * Shows dialog 2 with only the track's title and path; artist, album, year and shoutcast are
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
		Audio116134.clearTrackInfoState(activity);
		Audio116134.resetTrackInfoFields(activity);
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoPath = track.getPath();
		Audio116134.prepareTrackInfoDialog(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
