package com.lorribex.jrwassouf;

/** Told of each state change in the cache. */
public interface CacheListener {

	void onStatusChanged(String uri, CacheState status);
}
