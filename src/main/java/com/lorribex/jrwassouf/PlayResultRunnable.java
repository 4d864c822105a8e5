/*
 * Holds the activity, the item and its resolved TrackInfo2, so that this swap of dialog 3 for
 * dialog 2 can run later as a Runnable.
 */
package com.lorribex.jrwassouf;

final class PlayResultRunnable implements Runnable
{
    final Audio116129 activity;
    final AudioItem item;
    final TrackInfo2 info;

    PlayResultRunnable(Audio116129 activity, AudioItem item, TrackInfo2 info)
    {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    /**
     * Swaps dialog 3 for dialog 2 filled from the resolved stream.
     */
    @Override
    public void run()
    {
        activity.removeDialog(3);
        // The info is applied before showDialog, so dialog 2 is built from the new values.
        activity.applyTrackInfo(item, info);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
