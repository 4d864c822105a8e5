/*
 * Holds four lookup tables, for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each
 * table is indexed by an enum ordinal and gives a case number counting up from 1. The tables are
 * filled once, in the static initializer, when the class is first used. Any ordinal not listed
 * keeps the default 0, which marks no match.
 */
package com.lorribex.jrwassouf;

final class CacheEnumSwitchMap
{
    /**
     * Sized from values().length, so every ordinal of the enum is a valid index.
     */
    static final int[] playOrder = new int[PlaylistMode.values().length];
    static final int[] storageError;
    static final int[] playerState;
    static final int[] repeatMode;

    static
    {
        try
        {
            // Each assignment sits in its own try. A constant missing at run time then raises
            // NoSuchFieldError for that entry alone; the entry stays 0 and class initialization
            // still completes.
            playOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Only the three error statuses get numbers here, so every other PlaylistStatus reads 0.
        storageError = new int[PlaylistStatus.values().length];
        try
        {
            storageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            storageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            storageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Any PlayerState besides these four would read 0.
        playerState = new int[PlayerState.values().length];
        try
        {
            playerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        repeatMode = new int[RepeatMode.values().length];
        try
        {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
