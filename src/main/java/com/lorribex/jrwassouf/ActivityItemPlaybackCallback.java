/*
 * Passes playback callbacks for one fixed audio item to the activity, forwarding track info
 * together with that item.
 */
package com.lorribex.jrwassouf;

final class ActivityItemPlaybackCallback implements 
		PlaybackListener2
{

	final Audio116153 activity;
	final AudioItem aitem;

	ActivityItemPlaybackCallback(Audio116153 audio116153, AudioItem audioitem) {

		activity = audio116153;
		aitem = audioitem;
	}

	@Override
	public void onError(String s, int i)
	{

		// Only codes -3 and -1 store the text in lastHtml; any other code is dropped.
		switch (i) {

			case -3:
			case -1: {
				activity.lastHtml = s;
				break;
			}

			default:
				break;
		}
	}

	@Override
	public void onTrackInfo(TrackInfo2 trackinfo2)
	{
		activity.postTrackInfo(aitem, trackinfo2);
	}
}
