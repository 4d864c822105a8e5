/*
 * Holds lookup arrays that turn an enum constant's ordinal into a small case number (1, 2, 3, 4)
 * for switch statements over playlist mode, playlist status, player state and repeat mode. An
 * ordinal with no case keeps the default 0. Each array is sized from the values() length of the
 * enum whose ordinals index it, so every ordinal is in range. All four are filled once, in the
 * static initializer, when the class is first loaded.
 */
package com.lorribex.jrwassouf;

/**
 * Switch tables mapping enum ordinals to case indices.
 */
final class EnumSwitchMaps5 {
    /**
     * Allocated at declaration, so it exists before the static block runs. The other three arrays
     * are allocated inside the block, each just before it is filled.
     */
    static final int[] $SwitchMap$com$lorribex$jrwassouf$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$lorribex$jrwassouf$ResultCode;
    static final int[] $SwitchMap$com$lorribex$jrwassouf$PlayerState;
    static final int[] $SwitchMap$com$lorribex$jrwassouf$RepeatMode;

    // a missing enum constant leaves its entry at 0
    static {
        // Each assignment has its own try, so a NoSuchFieldError skips only that one constant and
        // the entries after it are still filled.
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Example: if ERROR_LOADING had ordinal 0, ResultCode[0] would become 2, so a switch that
        // reads this array goes to its second case.
        $SwitchMap$com$lorribex$jrwassouf$ResultCode = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$lorribex$jrwassouf$ResultCode[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorribex$jrwassouf$ResultCode[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorribex$jrwassouf$ResultCode[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Case numbers follow the order Preparing, Stopped, Playing, Paused given here, whatever
        // order the enum declares them in.
        $SwitchMap$com$lorribex$jrwassouf$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Numbering restarts at 1 for each array, so the case numbers of different enums overlap
        // and are only meaningful within their own array.
        $SwitchMap$com$lorribex$jrwassouf$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
