/*
 * Builds four lookup tables, each mapping an enum constant's ordinal to a case number starting at
 * 1, so a switch can branch on table[value.ordinal()]. The static initializer fills them once when
 * the class loads and sizes each array by that enum's values().length. Slots for constants not
 * listed stay 0, which matches no numbered case.
 */
package com.lorribex.jrwassouf;

/** Ordinal lookup tables for switches over enums. */
final class EnumSwitchMapAlt {

	/**
	 * Indexed by PlaylistMode ordinals: SEQUENTIAL maps to 1 and SHUFFLE to 2.
	 */
	static final int $SwitchMap$com$lorribex$jrwassouf$PlayOrder[] = new int[PlaylistMode.values().length];
	static final int $SwitchMap$com$lorribex$jrwassouf$StorageError[];
	static final int $SwitchMap$com$lorribex$jrwassouf$PlayerState[];
	static final int $SwitchMap$com$lorribex$jrwassouf$RepeatMode[];

	static {
		// Each assignment sits in its own try block, so a NoSuchFieldError for one constant leaves
		// only that slot at 0 while the other entries are still filled.
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {

		}

		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {

		}

		// Indexed by PlaylistStatus ordinals; only the three error statuses get numbers 1 to 3,
		// and every other status reads 0.
		$SwitchMap$com$lorribex$jrwassouf$StorageError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$lorribex$jrwassouf$StorageError[PlaylistStatus.ERROR_SAVING
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {

		}

		try {
			$SwitchMap$com$lorribex$jrwassouf$StorageError[PlaylistStatus.ERROR_LOADING
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {

		}

		try {
			$SwitchMap$com$lorribex$jrwassouf$StorageError[PlaylistStatus.ERROR_EXPANDING
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {

		}

		$SwitchMap$com$lorribex$jrwassouf$PlayerState = new int[PlayerState
				.values().length];
		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Preparing
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {

		}

		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Stopped
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {

		}

		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Playing
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {

		}

		try {
			$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Paused
					.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {

		}

		$SwitchMap$com$lorribex$jrwassouf$RepeatMode = new int[RepeatMode
				.values().length];
		try {
			$SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.OFF
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {

		}

		try {
			$SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ONE_TRACK
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {

		}

		try {
			$SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ALL_TRACKS
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {

		}
	}
}
