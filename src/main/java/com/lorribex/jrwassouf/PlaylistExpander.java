package com.lorribex.jrwassouf;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist from the track entries of a screen's resource arrays. An entry of the type
 * "playlist" is expanded: its URL is fetched as an M3U list, and the tracks it lists stand in its
 * place. Screens build directly; the playlist managers expand on their worker thread and may
 * cancel.
 */
public class PlaylistExpander {

	private static final int PENDING = 0;
	private static final int RUNNING = 1;
	private static final int FINISHED = 2;

	private String id;
	private String name;
	private String owner;
	private AdvanceReason source;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private volatile boolean cancelled;
	private volatile int state = PENDING;
	private volatile HttpURLConnection activeConnection;

	PlaylistExpander(Context context) {
	}

	PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The playlist's id, which is also the assets folder of its tracks. */
	PlaylistExpander setPath(String path) {
		id = path;
		return this;
	}

	PlaylistExpander setResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources r = context.getResources();
		return addTracks(r.getStringArray(filesResId), r.getStringArray(titlesResId),
				r.getStringArray(descriptionsResId), r.getStringArray(typesResId));
	}

	PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			tracks.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), AudioSource.fromType(entry(types, i))));
		}
		return this;
	}

	PlaylistExpander withTracks(List<AudioItem> items) {
		tracks.addAll(items);
		return this;
	}

	PlaylistExpander setSource(AdvanceReason source) {
		this.source = source;
		return this;
	}

	PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** The class name of the screen the playlist belongs to. */
	PlaylistExpander setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/** Builds the playlist, expanding its playlist entries; null when a fetch fails or on cancel. */
	Playlist build() {
		state = RUNNING;
		try {
			List<AudioItem> expanded = new ArrayList<AudioItem>();
			for (AudioItem track : tracks) {
				if (cancelled) {
					return null;
				}
				if (track.getSource().isExpandable()) {
					expanded.addAll(fetch(track.getUrl()));
				} else {
					expanded.add(track);
				}
			}
			return cancelled ? null : new Playlist(id, name, owner, source, expanded, playlistMode, repeatMode);
		} catch (IOException e) {
			return null;
		} finally {
			state = FINISHED;
		}
	}

	void cancel() {
		cancelled = true;
		HttpURLConnection current = activeConnection;
		if (current != null) {
			current.disconnect();
		}
	}

	boolean isCancelled() {
		return cancelled;
	}

	boolean isPending() {
		return state == PENDING;
	}

	boolean isRunning() {
		return state == RUNNING;
	}

	/** Reads an M3U list: each line that isn't a comment is a track's URL, titled by the #EXTINF line before it. */
	private List<AudioItem> fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		activeConnection = connection;
		try {
			if (cancelled) {
				throw new IOException(url + ": cancelled");
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": " + connection.getResponseCode());
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			List<AudioItem> items = new ArrayList<AudioItem>();
			String title = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#EXTINF")) {
					title = line.substring(line.indexOf(',') + 1).trim();
				} else if (line.length() > 0 && !line.startsWith("#")) {
					items.add(new AudioItem(line, title != null ? title : line, "", AudioSource.URL));
					title = null;
				}
			}
			return items;
		} catch (RuntimeException e) {
			// cancel() disconnects from another thread, which the connection may report unchecked.
			if (cancelled) {
				throw new IOException(url + ": cancelled", e);
			}
			throw e;
		} finally {
			activeConnection = null;
			connection.disconnect();
		}
	}

	private static String entry(String[] entries, int index) {
		return index < entries.length ? entries[index] : "";
	}
}
