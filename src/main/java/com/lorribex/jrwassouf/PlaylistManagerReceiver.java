package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * This class listens for messages from the playlist manager.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio116150 activity;

    /**
     * Create a new playlist manager receiver.
     * @param instance The activity instance.
     */
    public PlaylistManagerReceiver(Audio116150 instance) {
        super();
        activity = instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean refreshIt = true;
        String action = intent.getAction();
        if ("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Restart the service with the new list only if it plays no list or this one.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                // refreshIt is false whenever audioService is null, which guards the service calls
                // below. A service with no playlist still receives the new one.
                refreshIt = false;
            }
            // The modes stored in preferences override whatever the loaded file carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode theMode = activity.getPlaylistMode();
            Playlist theList = Audio116150_PlaylistManager.getCurrentPlaylist();

            // If the list was loaded, set the playlist.
            if (theList != null) {
                activity.playlist = theList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(theMode);

                // Sync the local playlist and show the list.
                activity.syncPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateIndicators();

                // Update the saved list to contain the new data.
                activity.requestSave();

                if (refreshIt) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.updateControls();
                // After a reload, a paused player gets the blinking time again.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.onPlaybackPaused();
                }
            }
        } else if ("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Build it from the resource arrays instead.
            activity.expandPlaylist();
        } else if ("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as for PLAYLIST_LOADED: with no service, or a service holding another
            // playlist, the service is left alone.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                refreshIt = false;
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode theMode = activity.getPlaylistMode();
            Playlist theList = Audio116150_PlaylistManager.getCurrentPlaylist();

            // If the list was expanded, set the playlist.
            if (theList != null) {
                // No save is requested here, because expandPlaylist already asked the manager to
                // save after expanding.
                activity.playlist = theList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(theMode);

                // Sync the local playlist and show the list.
                activity.syncPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateIndicators();

                if (refreshIt) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // The playlist is up-to-date.
            activity.hideProgress();
        } else if (!"com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.ERROR".equals(action)) {
            // ERROR carries a PlaylistStatus name in STATUS. Only ERROR_EXPANDING has an effect:
            // it hides the spinner that expandPlaylist started.
            String stringValue = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
            if (stringValue != null) {
                // valueOf throws for a name that is not a PlaylistStatus constant.
                final PlaylistStatus status = PlaylistStatus.valueOf(stringValue);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Hide the progress bar.
                        activity.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
