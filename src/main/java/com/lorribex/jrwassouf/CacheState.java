package com.lorribex.jrwassouf;

/** A track's state in the download cache, and how it is being played. */
public enum CacheState {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
