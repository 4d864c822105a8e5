/*
 * Metadata callback for one track. Stream info is passed to showTrackInfo; an error with code -3
 * or -1 stores the failing link in lastBadHtml, and other codes are ignored.
 */
package com.lorribex.jrwassouf;

final class ItemLoadCallback 
implements PlaybackListener2
{
	final Audio116134 activity;
	final AudioItem track;
	
	ItemLoadCallback(Audio116134 owner, AudioItem track)
	{
		activity = owner;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 stream)
	{
		activity.showTrackInfo(track, stream);
	}
	
	@Override
	public final void onError(String link, int code)
	{
		switch (code) {
			case -3:
			case -1:
				activity.lastBadHtml = link;
				break;
			default:
				break;
		}
	}
}
