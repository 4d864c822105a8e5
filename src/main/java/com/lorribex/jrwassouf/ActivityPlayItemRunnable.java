/*
 * Shows the track info dialog for an item whose details are already known.
 */
package com.lorribex.jrwassouf;

final class ActivityPlayItemRunnable implements Runnable
{

	final Audio116155 activity;
	final AudioItem aitem;
	final TrackInfo2 trackinfo2;

	ActivityPlayItemRunnable(Audio116155 audio116155, AudioItem audioitem, TrackInfo2 trackinfo2) {
		activity = audio116155;
		aitem = audioitem;
		this.trackinfo2 = trackinfo2;
	}

	@Override
	public void run()
	{
		// The info is set and the flag raised before showDialog(2), so both are in place when
		// dialog 2 is requested.
		activity.removeDialog(3);
		activity.setTrackInfo(aitem, trackinfo2);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
