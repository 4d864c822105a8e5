package com.lorribex.jrwassouf;

/**
 * Receives a live stream's status. A failed fetch reports onError(url, code) and then
 * onTrackInfo(TrackInfo2.empty()). Codes: -1 no status page, -2 timed out, -3 the page holds
 * no status line.
 */
interface PlaybackListener2 {

	void onTrackInfo(TrackInfo2 info);

	void onError(String url, int code);
}
