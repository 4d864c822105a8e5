/*
 * Keeps each track's cache entry in a HashMap keyed by URI. Setters go through entry(), which
 * creates and stores a missing entry, while getters fall back to a fresh empty CacheItem and store
 * nothing. Only setStatus tells the listener. The map travels in a Parcel as one JSON string, and
 * AudioCacheLoader reads with fromJson what AudioCacheSaver writes with toJson, so both must agree
 * on the keys path, state, progress and downloaded.
 */
package com.lorribex.jrwassouf;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cache as a map from track URI to its entry. A setter on an unknown URI adds its entry. Files
 * go to the app's folder on external storage.
 */
public class AudioCacheMap implements IAudioCache, Parcelable {

	/** A shared map standing for "no cache"; never given a listener or entries. */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	/**
	 * Get-or-create: after any setter touches a URI, contains() turns true for it.
	 */
	private CacheItem entry(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// A miss returns a new entry that is not stored, so writing to its fields leaves the map
		// unchanged.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.lorribex.jrwassouf/cache").getPath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String uri, int progress) {
		entry(uri).progress = progress;
	}

	@Override
	public void setProgressAndStatus(String uri, int progress, CacheState status) {
		// Progress is set first, so a listener told of the new status already reads the new
		// progress.
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	/** Every state set is told to the listener, even one equal to the entry's state. */
	@Override
	public void setStatus(String uri, CacheState status) {
		entry(uri).state = status;
		if (listener != null) {
			listener.onStatusChanged(uri, status);
		}
	}

	@Override
	public void setFilePath(String uri, String filePath) {
		entry(uri).filePath = filePath;
	}

	@Override
	public void setDownloaded(String uri, boolean downloaded) {
		entry(uri).downloaded = downloaded;
	}

	@Override
	public boolean contains(String key) {
		return items.containsKey(key);
	}

	@Override
	public boolean isCached(String uri) {
		return getItem(uri).downloaded;
	}

	@Override
	public CacheState getStatus(String uri) {
		return getItem(uri).state;
	}

	@Override
	public String getFilePath(String uri) {
		return getItem(uri).filePath;
	}

	/** The URI's hash and the last segment of its path, so tracks of the same name don't meet. */
	@Override
	public String getFileName(String uri) {
		return Integer.toHexString(uri.hashCode()) + "_" + uri.substring(uri.lastIndexOf('/') + 1);
	}

	@Override
	public String createFilePath(String uri) {
		return new File(getDirectory(), getFileName(uri)).getPath();
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			// These keys are the ones fromJson reads back.
			json.put(e.getKey(), new JSONObject().put("path", item.filePath).put("state", item.state.name())
					.put("progress", item.progress).put("downloaded", item.downloaded));
		}
		return json;
	}

	static AudioCacheMap fromJson(JSONObject json) throws JSONException {
		AudioCacheMap map = new AudioCacheMap();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// A missing key or a value that is not an object throws JSONException, so one bad
			// entry fails the whole map.
			JSONObject o = json.getJSONObject(key);
			CacheItem item = map.entry(key);
			item.filePath = o.getString("path");
			item.state = CacheState.valueOf(o.getString("state"));
			item.progress = o.getInt("progress");
			item.downloaded = o.getBoolean("downloaded");
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		try {
			// writeToParcel cannot throw checked exceptions, so a JSON failure is rethrown
			// unchecked.
			out.writeString(toJson().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				// Only the entries come back; the listener is not written, so a map read from a
				// parcel has none until setListener.
				return fromJson(new JSONObject(in.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
