package com.lorribex.jrwassouf;

/**
 * Receives playback lookup results for one item and forwards them to the screen; the item is fixed
 * when the callback is created.
 */
final class ScreenItemPlaybackCallback implements 
		PlaybackListener2
{

	final Audio116155 activity;
	final AudioItem aitem;

	ScreenItemPlaybackCallback(Audio116155 audio116155, AudioItem audioitem) {

		activity = audio116155;
		aitem = audioitem;
	}

	@Override
	public void onError(String s, int i)
	{

		// Only codes -3 and -1 keep the text in lastPageHtml; all other codes are ignored.
		switch (i) {

			case -3:
			case -1: {
				activity.lastPageHtml = s;
				break;
			}

			default:
				break;
		}
	}

	@Override
	public void onTrackInfo(TrackInfo2 trackinfo2)
	{
		// aitem is passed along so the metadata is tied to the item that made the request.
		activity.applyMetadata(aitem, trackinfo2);
	}
}
