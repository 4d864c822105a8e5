package com.lorribex.jrwassouf;

/**
 * The download cache settings. No screen changes them, so they keep their defaults: downloaded
 * tracks stay cached and queued downloads go on.
 */
final class Preferences {

	static boolean isKeepCached() {
		return true;
	}

	static boolean isDownloadQueued() {
		return true;
	}
}
