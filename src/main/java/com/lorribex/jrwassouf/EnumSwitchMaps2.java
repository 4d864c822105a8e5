/*
 * Builds lookup tables once, at class load, that turn enum constants into small case numbers a
 * switch can branch on. Each array is sized by its enum's values() and indexed by ordinal(), so a
 * lookup does not depend on declaration order. Slots for constants that are not listed stay 0.
 */
package com.lorribex.jrwassouf;

final class EnumSwitchMaps2 {
    /**
     * Indexed by PlaylistMode ordinals: SEQUENTIAL gives 1 and SHUFFLE gives 2.
     */
    static final int $SwitchMap$com$lorribex$jrwassouf$PlaybackOrder[];
    /**
     * Indexed by PlaylistStatus ordinals: ERROR_SAVING gives 1, ERROR_LOADING 2 and
     * ERROR_EXPANDING 3; any other status reads 0.
     */
    static final int $SwitchMap$com$lorribex$jrwassouf$PlaylistError[];
    /**
     * Indexed by PlayerState ordinals: Preparing, Stopped, Playing and Paused give 1 through 4, in
     * that order.
     */
    static final int $SwitchMap$com$lorribex$jrwassouf$PlayerState[];
    /**
     * Indexed by RepeatMode ordinals: OFF, ONE_TRACK and ALL_TRACKS give 1, 2 and 3.
     */
    static final int $SwitchMap$com$lorribex$jrwassouf$RepeatMode[];

    static  {
        $SwitchMap$com$lorribex$jrwassouf$PlaybackOrder = new int[PlaylistMode.values().length];
        
        try {
        	// Each store has its own try, so a constant missing at run time raises
        	// NoSuchFieldError for that entry only; its slot stays 0 and the rest still fill.
        	$SwitchMap$com$lorribex$jrwassouf$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        
        try {
        	$SwitchMap$com$lorribex$jrwassouf$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        $SwitchMap$com$lorribex$jrwassouf$PlaylistError = new int[PlaylistStatus.values().length];

        try {
        	$SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
        	$SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
        	$SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        $SwitchMap$com$lorribex$jrwassouf$PlayerState = new int[PlayerState.values().length];

        try {
        	$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
        	$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
        	$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
        	$SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        $SwitchMap$com$lorribex$jrwassouf$RepeatMode = new int[RepeatMode.values().length];

        try {
        	$SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
        	$SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
        	$SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
