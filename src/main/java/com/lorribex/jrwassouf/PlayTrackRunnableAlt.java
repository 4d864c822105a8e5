package com.lorribex.jrwassouf;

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
        activity.clearInfoTask();
        activity.resetInfoView();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoCover = item.getCoverUrl();
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
