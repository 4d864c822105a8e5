/*
 * Holds the seven values of a live stream's status: six integer counts and the current song title.
 * All are final with a getter each, so an instance never changes, and TrackInfoRunnable2 hands one
 * to the screen's fillTrackInfo.
 */
package com.lorribex.jrwassouf;

/**
 * A live stream's status, as its status page (/7.html) gives it. empty() is one shared
 * instance, compared by identity.
 */
final class TrackInfo2 {

	/**
	 * The empty status has every count at zero and an empty title, so a screen filled from it
	 * shows zeros.
	 */
	private static final TrackInfo2 EMPTY = new TrackInfo2(0, 0, 0, 0, 0, 0, "");

	/**
	 * The arguments come in a fixed order: current, status, peak, max, unique, bitrate, then
	 * title. Six ints side by side still compile when two are swapped, so each caller must match
	 * this order.
	 */
	TrackInfo2(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	static TrackInfo2 empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;
}
