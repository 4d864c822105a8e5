/*
 * Holds lookup tables that turn enum constants into small case numbers for switch statements on
 * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each array is sized from its enum's
 * values() and indexed by ordinal, so the case numbers stay correct even if constants are
 * reordered. Any slot left unset stays 0, which matches no case.
 */
package com.lorribex.jrwassouf;

final class EnumSwitchMaps8 {

	/**
	 * Indexed by PlaylistMode ordinals: SEQUENTIAL maps to 1 and SHUFFLE to 2.
	 */
	static final int[] $SwitchMap$com$lorribex$jrwassouf$PlayOrder = new int[PlaylistMode
			.values().length];

	static final int[] $SwitchMap$com$lorribex$jrwassouf$PlaylistError;

	static final int[] $SwitchMap$com$lorribex$jrwassouf$PlayerState;

	static final int[] $SwitchMap$com$lorribex$jrwassouf$RepeatMode;

	static {
		// Each assignment has its own try, so a constant missing at run time leaves only its slot
		// at 0 rather than failing class initialization.
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayOrder[PlaylistMode.SEQUENTIAL
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayOrder[PlaylistMode.SHUFFLE
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$lorribex$jrwassouf$PlaylistError = new int[PlaylistStatus
				.values().length];
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_SAVING
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_LOADING
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_EXPANDING
					.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// For example, if Paused has ordinal 3, slot 3 holds 4, and a switch on Paused takes case
		// 4.
		$SwitchMap$com$lorribex$jrwassouf$PlayerState = new int[PlayerState
				.values().length];
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Preparing
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Stopped
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Playing
					.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Paused
					.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$lorribex$jrwassouf$RepeatMode = new int[RepeatMode
				.values().length];
		try {
			$SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.OFF
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ONE_TRACK
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ALL_TRACKS
					.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
