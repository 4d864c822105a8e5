/*
 * Maps enum constants to case numbers for switch statements. Each array is sized by its enum's
 * values() count and indexed by ordinal, so playerState[PlayerState.Paused.ordinal()] reads 4.
 * Numbers start at 1, and any constant not listed reads 0.
 */
package com.lorribex.jrwassouf;

/**
 * Switch tables for enums, indexed by ordinal.
 *
 * Android Java implementation for audio.
 */
final class EnumSwitchMaps6 {
	static final int[] playOrder = new int[PlaylistMode.values().length];
	static final int[] playlistStatus;
	static final int[] playerState;
	static final int[] repeatMode;

	static {
		// A constant missing from the enum at run time throws NoSuchFieldError. Catching it leaves
		// that entry at 0, and the remaining entries are still set.
		try {
			playOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		// Each array's length matches its enum, so every ordinal is a valid index.
		playlistStatus = new int[PlaylistStatus.values().length];
		try {
			playlistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playlistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playlistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		playerState = new int[PlayerState.values().length];
		try {
			playerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
