package com.lorribex.jrwassouf;

/** What a playlist repeats at the end of a track or of the list. */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
