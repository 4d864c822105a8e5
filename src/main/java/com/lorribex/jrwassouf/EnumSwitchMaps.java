/*
 * Holds lookup tables that turn enum ordinals into fixed case numbers (1, 2, 3 and so on), so
 * switch code can branch on stable ints. Each array is sized to its enum's value count and filled
 * in the static initializer when the class is first used. Slots that are never filled stay 0,
 * which matches no case number.
 */
package com.lorribex.jrwassouf;

final class EnumSwitchMaps
{
  /**
   * Indexed by PlaylistMode ordinals despite the field name: SEQUENTIAL maps to 1 and SHUFFLE to
   * 2.
   */
  static final int[] $SwitchMap$com$lorribex$jrwassouf$ShuffleMode = new int[PlaylistMode.values().length];

  static final int[] $SwitchMap$com$lorribex$jrwassouf$PlaylistError;

  static final int[] $SwitchMap$com$lorribex$jrwassouf$PlayerState;

  static final int[] $SwitchMap$com$lorribex$jrwassouf$RepeatMode;

  static
  {
    try
    {
      // Each constant has its own try block. A constant missing at run time throws
      // NoSuchFieldError, which is skipped, so its slot stays 0 while the others are still mapped.
      $SwitchMap$com$lorribex$jrwassouf$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError nosuchfielderror) { }

    try
    {
      $SwitchMap$com$lorribex$jrwassouf$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError nosuchfielderror) { }

    // The later arrays are created here, each just before its entries are filled, rather than
    // where they are declared.
    $SwitchMap$com$lorribex$jrwassouf$PlaylistError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError nosuchfielderror1) { }

    try
    {
      $SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError nosuchfielderror2) { }

    try
    {
      $SwitchMap$com$lorribex$jrwassouf$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError nosuchfielderror3) { }

    // Example: PlayerState.Paused always maps to 4, whatever its ordinal is.
    $SwitchMap$com$lorribex$jrwassouf$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError nosuchfielderror4) { }

    try
    {
      $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError nosuchfielderror5) { }

    try
    {
      $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError nosuchfielderror6) { }

    try
    {
      $SwitchMap$com$lorribex$jrwassouf$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError nosuchfielderror7) { }

    $SwitchMap$com$lorribex$jrwassouf$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError nosuchfielderror8) { }

    try
    {
      $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError nosuchfielderror9) { }

    try
    {
      $SwitchMap$com$lorribex$jrwassouf$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError nosuchfielderror10) { }
  }
}
