package com.lorribex.jrwassouf;

final class ShowTrackInfoTask implements Runnable {
    ShowTrackInfoTask(Audio116135 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows the info dialog with only the item's title and description. All other fields are blanked
     * first, so no earlier values remain.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTask = null;
        activity.pendingItem = null;
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoShoutcast = "";
        activity.infoDescription = item.getDescription();
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }

    final Audio116135 activity;
    final AudioItem item;
}
