package com.lorribex.jrwassouf;

/**
 * Fills the track info fields once loading finishes, then shows dialog 2.
 */
final class InfoLoadCallback 
implements MetadataCallback
{
	final Audio116134 activity;
	final AudioItem track;
	
	InfoLoadCallback(Audio116134 owner, AudioItem track)
	{
		activity = owner;
		this.track = track;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		// We have either failed or succeeded
		activity.infoTask = null;
		activity.trackInfoTitle = track.getTitle();
		// A null trackInfo means the load failed; the dialog still opens with the title and description,
		// and the other fields are blank.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Shoutcast is always blank on this path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
