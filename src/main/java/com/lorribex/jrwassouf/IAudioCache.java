package com.lorribex.jrwassouf;

/**
 * The download cache: for each track URI its cached file, its state, its play position and
 * whether its file is downloaded.
 */
public interface IAudioCache {

	CacheItem getItem(String key);

	String getDirectory();

	void setListener(CacheListener listener);

	void setProgress(String uri, int progress);

	void setProgressAndStatus(String uri, int progress, CacheState status);

	void setStatus(String uri, CacheState status);

	void setFilePath(String uri, String filePath);

	void setDownloaded(String uri, boolean downloaded);

	boolean contains(String key);

	/** True when the URI's file has been downloaded. */
	boolean isCached(String uri);

	CacheState getStatus(String uri);

	String getFilePath(String uri);

	String getFileName(String uri);

	String createFilePath(String uri);
}
