package com.lorribex.jrwassouf;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with the current track, and the rules that move it: the play order
 * (sequential, or a shuffled order) and the repeat mode.
 */
public class Playlist {

	private final String id;
	private final String name;
	private final String owner;
	private final AdvanceReason source;
	private final List<AudioItem> items;
	/** The player's state when the playlist was last handed over, kept with a screen's settings. */
	private PlayerState playerState = PlayerState.Stopped;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private int currentIndex;
	/** The shuffled play order: the item index at each position. */
	private int[] order;

	Playlist(String id, String name, String owner, AdvanceReason source, List<AudioItem> items,
			PlaylistMode playlistMode, RepeatMode repeatMode) {
		this.id = id;
		this.name = name;
		this.owner = owner;
		this.source = source;
		this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
		this.playlistMode = playlistMode != null ? playlistMode : PlaylistMode.SEQUENTIAL;
		this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
		this.currentIndex = items.isEmpty() ? -1 : 0;
		this.order = new int[items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
	}

	/** True when a track type entry that has a file names a playlist to fetch and expand. */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		String[] types = context.getResources().getStringArray(typesResId);
		String[] files = context.getResources().getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (AudioSource.fromType(types[i]).isExpandable() && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	/** The folder that holds the playlist's assets. */
	String getFolder() {
		return id;
	}

	String getOwner() {
		return owner;
	}

	AdvanceReason getSource() {
		return source;
	}

	List<AudioItem> getTracks() {
		return items;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The URI of the item at the index, or null. */
	String getItemUri(int index) {
		return isValidIndex(index) ? items.get(index).getUrl() : null;
	}

	/** The index of the first item with the URI, or -1. */
	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUrl().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	PlayerState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** The index of the item with the same URI and source, or -1. */
	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	/** Makes a new random play order that starts with the current track. */
	void shuffle() {
		Random random = new Random();
		for (int i = order.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int swap = order[i];
			order[i] = order[j];
			order[j] = swap;
		}
		int position = orderPosition(currentIndex);
		if (position > 0) {
			order[position] = order[0];
			order[0] = currentIndex;
		}
	}

	boolean hasSameOrder(Playlist other) {
		return other != null && Arrays.equals(order, other.order);
	}

	/** The same playlist: the same id and the same tracks in the same list order. */
	boolean matches(Playlist other) {
		if (other == null || !TextUtils.equals(id, other.id) || items.size() != other.items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (other.indexOf(items.get(i)) != i) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves to the next track in play order. At a track's end (AUTOMATIC) repeat one stays on the
	 * track, and a playlist whose source is MANUAL doesn't move on. Past the last track only repeat
	 * all wraps round. Returns false where playback ends, leaving the current track as it was.
	 */
	boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if (reason == AdvanceReason.AUTOMATIC) {
			if (source == AdvanceReason.MANUAL) {
				return false;
			}
			if (repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
				return true;
			}
		}
		int position = positionOf(currentIndex) + 1;
		if (position >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = indexAt(position);
		return true;
	}

	/** Moves to the previous track in play order; before the first only repeat all wraps round. */
	boolean previous() {
		if (items.isEmpty()) {
			return false;
		}
		int position = positionOf(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = items.size() - 1;
		}
		currentIndex = indexAt(position);
		return true;
	}

	private int positionOf(int index) {
		if (playlistMode == PlaylistMode.SHUFFLE) {
			return orderPosition(index);
		}
		return isValidIndex(index) ? index : -1;
	}

	private int orderPosition(int index) {
		for (int i = 0; i < order.length; i++) {
			if (order[i] == index) {
				return i;
			}
		}
		return -1;
	}

	private int indexAt(int position) {
		return playlistMode == PlaylistMode.SHUFFLE ? order[position] : position;
	}
}
