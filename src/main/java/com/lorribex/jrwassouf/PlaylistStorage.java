package com.lorribex.jrwassouf;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes a playlist as a JSON file in the app's private files, stamped with the time it
 * was saved. A playlist manager may cancel it from another thread through state.
 */
public class PlaylistStorage {

	private static final int IDLE = 0;
	private static final int LOADING = 1;
	private static final int SAVING = 2;

	/** When the loaded file was saved, in milliseconds since the epoch. */
	long timestamp;
	volatile CancelState state;

	private Playlist playlist;
	private JSONObject json;
	private boolean failed;
	private volatile int work = IDLE;
	private boolean started;

	PlaylistStorage() {
	}

	PlaylistStorage(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Reads the file; a file that isn't a saved playlist leaves the storage failed. */
	void load(Context context, String filename) throws IOException {
		begin(LOADING);
		try {
			InputStream in = context.openFileInput(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int count;
				while (!isCancelled() && (count = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			if (!isCancelled()) {
				json = new JSONObject(bytes.toString("UTF-8"));
				timestamp = json.getLong("timestamp");
			}
		} catch (JSONException e) {
			failed = true;
		} finally {
			work = IDLE;
		}
	}

	/** The playlist that load read, or null when it failed or was cancelled. */
	Playlist getPlaylist(Context context) {
		if (json == null || failed || isCancelled()) {
			return null;
		}
		try {
			JSONArray array = json.getJSONArray("items");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {
				items.add(AudioItem.fromJson(array.getJSONObject(i)));
			}
			playlist = new Playlist(json.optString("id", null), json.optString("name", null), json.optString("owner", null),
					json.has("source") ? AdvanceReason.valueOf(json.getString("source")) : null, items,
					PlaylistMode.valueOf(json.getString("playlistMode")), RepeatMode.valueOf(json.getString("repeatMode")));
			if (playlist.isValidIndex(json.getInt("currentIndex"))) {
				playlist.setCurrentIndex(json.getInt("currentIndex"));
			}
			return playlist;
		} catch (JSONException e) {
			failed = true;
			return null;
		}
	}

	/** Writes the playlist, stamped with the time now. */
	void save(Context context, String filename) throws IOException {
		begin(SAVING);
		try {
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				items.put(item.toJson());
			}
			timestamp = System.currentTimeMillis();
			JSONObject out = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
					.put("name", playlist.getName()).put("owner", playlist.getOwner())
					.put("playlistMode", playlist.getPlaylistMode().name()).put("repeatMode", playlist.getRepeatMode().name())
					.put("currentIndex", playlist.getCurrentIndex()).put("items", items);
			if (playlist.getSource() != null) {
				out.put("source", playlist.getSource().name());
			}
			OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				stream.write(out.toString().getBytes("UTF-8"));
			} finally {
				stream.close();
			}
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			work = IDLE;
		}
	}

	private void begin(int kind) {
		started = true;
		failed = false;
		work = kind;
	}

	boolean isCancelled() {
		return state == CancelState.CANCELLED;
	}

	boolean isFailed() {
		return failed;
	}

	boolean isLoading() {
		return work == LOADING;
	}

	boolean isSaving() {
		return work == SAVING;
	}

	boolean isRunning() {
		return work != IDLE;
	}

	/** Nothing has been read or written yet. */
	boolean isPending() {
		return !started;
	}
}
