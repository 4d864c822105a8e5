/*
 * Holds lookup arrays, filled once when the class loads, that turn the ordinals of PlaylistMode,
 * PlaylistStatus, PlayerState and RepeatMode into fixed case numbers starting at 1. A switch on
 * these numbers gives the same results even if the enum constants are reordered, because only the
 * array position moves. Each array is sized from values().length, and any constant not listed
 * keeps 0.
 */
package com.lorribex.jrwassouf;

final class SwitchMaps
{

    /**
     * Named PlayOrder but indexed by PlaylistMode ordinals: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int $SwitchMap$com$lorribex$jrwassouf$PlayOrder[] = new int[PlaylistMode.values().length];
    static final int $SwitchMap$com$lorribex$jrwassouf$PlaylistError[];
    static final int $SwitchMap$com$lorribex$jrwassouf$PlayerState[];
    static final int $SwitchMap$com$lorribex$jrwassouf$RepeatMode[];

    static 
    {
        // Each write has its own try, so if a constant is missing at link time, NoSuchFieldError
        // leaves only that entry at 0 and the other entries still fill.
        try
        {
            $SwitchMap$com$lorribex$jrwassouf$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$lorribex$jrwassouf$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        // The remaining arrays are created inside the static block, each one just before its
        // entries are written.
        $SwitchMap$com$lorribex$jrwassouf$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
            $SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$lorribex$jrwassouf$PlayerState = new int[PlayerState.values().length];
        try
        {
            // For example, Paused maps to 4 whatever its ordinal is, and any PlayerState not
            // listed here reads 0.
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$lorribex$jrwassouf$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
            $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
