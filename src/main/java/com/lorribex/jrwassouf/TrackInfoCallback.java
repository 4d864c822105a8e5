/*
 * Passes fetched TrackInfo2 for one item to Audio116126.loadTrackInfo. On error, codes -3 and -1
 * store the message in lastTrackInfoHtml, and other codes are ignored.
 */
package com.lorribex.jrwassouf;

final class TrackInfoCallback implements PlaybackListener2 {
	TrackInfoCallback(Audio116126 activity, AudioItem audioitem) {
		this.audio = activity;
		this.item = audioitem;
	}

	public final void onTrackInfo(TrackInfo2 trackinfo) {
		audio.loadTrackInfo(item, trackinfo);
	}

	public final void onError(String s, int i) {
		switch (i) {
		case -3:
		case -1:
			audio.lastTrackInfoHtml = s;
			break;
		}
	}

	final Audio116126 audio;
	final AudioItem item;
}
