/*
 * Fills dialog 2 from metadata delivered for an item. It first removes dialog 3 and the task
 * reference, then copies artist, album and year from the info, and title and description from the
 * item.
 */
package com.lorribex.jrwassouf;

final class PlaylistInfoCallbackAlt implements MetadataCallback
{
    final Audio116129 activity;
    final AudioItem item;

    PlaylistInfoCallbackAlt(Audio116129 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null info leaves these three fields empty, so the dialog can still open from the
        // item's own data.
        if (info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast is always blank from this callback.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(2);
    }
}
