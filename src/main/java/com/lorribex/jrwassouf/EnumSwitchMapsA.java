/*
 * Holds lookup tables that map an enum constant's ordinal to a small fixed case number, so a
 * switch over those ints can dispatch on PlaylistMode, PlaylistStatus, PlayerState and RepeatMode
 * values. The static block fills all four arrays once, when the class is first initialised. Each
 * array has one slot per constant, and every slot not listed keeps the default 0.
 */
package com.lorribex.jrwassouf;

final class EnumSwitchMapsA {
    /**
     * Indexed by PlaylistMode ordinals: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int $SwitchMap$com$lorribex$jrwassouf$PlayOrder[];
    static final int $SwitchMap$com$lorribex$jrwassouf$PlaylistError[];
    static final int $SwitchMap$com$lorribex$jrwassouf$PlayerState[];
    static final int $SwitchMap$com$lorribex$jrwassouf$RepeatMode[];

    static {
        // The array is sized from values().length, so every ordinal is a valid index. Example: if
        // PlaylistMode had a third constant, its slot would read 0 and match no numbered case.
        $SwitchMap$com$lorribex$jrwassouf$PlayOrder = new int[PlaylistMode.values().length];
        // Each store has its own try, so a constant missing at run time throws NoSuchFieldError,
        // which is caught and leaves only that slot at 0.
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) { }
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex1) { }
        $SwitchMap$com$lorribex$jrwassouf$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex2) { }
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex3) { }
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex4) { }
        $SwitchMap$com$lorribex$jrwassouf$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex5) { }
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex6) { }
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex7) { }
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex8) { }
        $SwitchMap$com$lorribex$jrwassouf$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex9) { }
        try {
            $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex10) { }
        try {
            $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex11) { }
    }

    EnumSwitchMapsA() {
    }
}
