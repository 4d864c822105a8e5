package com.lorribex.jrwassouf;

/**
 * A track's type, as the screens' track type arrays name it: an asset in the playlist's folder, an
 * audio file at a URL, a live stream, or a playlist at a URL that expands into its tracks.
 */
public enum AudioSource {
	ASSET, URL, LIVE, PLAYLIST;

	/** Parses a track type entry; an unknown type is taken as a URL. */
	static AudioSource fromType(String type) {
		for (AudioSource source : values()) {
			if (source.name().equalsIgnoreCase(type == null ? "" : type.trim())) {
				return source;
			}
		}
		return URL;
	}

	boolean isLiveStream() {
		return this == LIVE;
	}

	boolean isLocal() {
		return this == ASSET;
	}

	boolean isExpandable() {
		return this == PLAYLIST;
	}
}
