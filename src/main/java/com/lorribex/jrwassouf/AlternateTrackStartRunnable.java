package com.lorribex.jrwassouf;

/**
 * Replaces dialog 3 with the track info dialog 2 for one track, then sets the title from its URL.
 */
final class AlternateTrackStartRunnable
implements Runnable
{
  final Audio116135 activity;
  final AudioItem track;
  final StreamInfo listener;

  AlternateTrackStartRunnable(Audio116135 owner, AudioItem track, StreamInfo listener)
  {
    activity = owner;
    this.track = track;
    this.listener = listener;
  }

  @Override
  public final void run() 
  {
    // removeDialog discards the managed dialog, so the next showDialog(3) creates a fresh one.
    activity.removeDialog(3);
    Audio116135.postTrackInfo(activity, track, listener);
    Audio116135.prepareTrackInfoDialog(activity);
    activity.trackInfoShowing = true;
    activity.showDialog(2);
    Audio116135.setTrackTitle(activity, track.getUrl());
  }
}
