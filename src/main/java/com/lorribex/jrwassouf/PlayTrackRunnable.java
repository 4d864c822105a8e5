/*
 * Shows dialog 2 with only the item's own title and description. After removing dialog 3 and
 * dropping the task and item references, it blanks the artist, album, year and shoutcast fields,
 * so no values from an earlier track remain.
 */
package com.lorribex.jrwassouf;

final class PlayTrackRunnable implements Runnable
{
    final Audio116128 activity;
    final AudioItem item;

    PlayTrackRunnable(Audio116128 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run()
    {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
