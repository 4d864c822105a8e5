package com.lorribex.jrwassouf;

/**
 * Receives the tags read from a track; TrackInfo.empty() when none could be read.
 */
interface MetadataCallback {

	void onTrackInfo(TrackInfo info);
}
