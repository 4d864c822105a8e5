/*
 * Replaces dialog 3 with dialog 2: it stores the track and its info on the activity and sets
 * showingTrackInfo before showDialog(2), then sets the title from the track's URL, not its title.
 */
package com.lorribex.jrwassouf;

final class TrackStartRunnable 
implements Runnable
{
	final Audio116134 activity;
	final AudioItem track;
	final TrackInfo2 listener;
	
	TrackStartRunnable(Audio116134 owner, AudioItem track, TrackInfo2 listener)
	{
		activity = owner;
		this.track = track;
		this.listener = listener;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.setTrackInfo(track, listener);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.setTrackTitle(track.getUrl());
	}
}
