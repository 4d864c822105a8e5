package com.lorribex.jrwassouf;

/** One track's entry in the cache: its file, its state, its play position and its downloaded flag. */
public class CacheItem {

	String filePath = "";
	CacheState state = CacheState.NONE;
	int progress;
	boolean downloaded;

	/** An entry for no track. */
	static CacheItem empty() {
		return new CacheItem();
	}

	CacheState getState() {
		return state;
	}

	boolean isDownloaded() {
		return downloaded;
	}
}
