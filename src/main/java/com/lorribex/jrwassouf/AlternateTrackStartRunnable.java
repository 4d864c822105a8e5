/*
 * Swaps dialog 3 for dialog 2 on Audio116135: it stores the track and its info, sets
 * trackInfoShowing before showing dialog 2, then sets the title from the track's URL rather than
 * its title.
 */
package com.lorribex.jrwassouf;

final class AlternateTrackStartRunnable
implements Runnable
{
  final Audio116135 activity;
  final AudioItem track;
  final TrackInfo2 listener;

  AlternateTrackStartRunnable(Audio116135 owner, AudioItem track, TrackInfo2 listener)
  {
    activity = owner;
    this.track = track;
    this.listener = listener;
  }

  @Override
  public final void run() 
  {
    activity.removeDialog(3);
    activity.applyTrackInfo(track, listener);
    activity.trackInfoShowing = true;
    activity.showDialog(2);
    activity.setTrackTitle(track.getUrl());
  }
}
