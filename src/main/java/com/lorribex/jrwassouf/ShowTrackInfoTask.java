package com.lorribex.jrwassouf;

final class ShowTrackInfoTask implements Runnable {
    ShowTrackInfoTask(Audio116135 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows the info dialog with only the item's title and url. All other fields are blanked
     * first, so no earlier values remain.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.resetTrackInfoViews();
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoShoutcast = "";
        activity.infoUrl = item.getUrl();
        activity.updateTrackInfoViews();
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }

    final Audio116135 activity;
    final AudioItem item;
}
