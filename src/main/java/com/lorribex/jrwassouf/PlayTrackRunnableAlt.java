package com.lorribex.jrwassouf;

/**
 * Opens dialog 2 for an item without looked-up metadata. It removes dialog 3, clears the task and
 * item, sets the title and description from the item and empties the other fields, so nothing from
 * a previous track shows.
 */
final class PlayTrackRunnableAlt implements Runnable
{
    final Audio116129 activity;
    final AudioItem item;

    PlayTrackRunnableAlt(Audio116129 activity, AudioItem item)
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
