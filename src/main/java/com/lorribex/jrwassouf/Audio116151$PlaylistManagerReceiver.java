/*
 * Applies the playlist manager's results to the activity. When a playlist is loaded or expanded,
 * it takes the manager's current playlist and reapplies the repeat and shuffle modes stored in
 * preferences. It then aligns the playlist with the service, refreshes the list and mode icons,
 * and hands it to the service if the service held the previous one or none. A failed load triggers
 * an expansion from resources, and an expansion that finishes or fails with ERROR_EXPANDING hides
 * the progress wheel. The activity registers this receiver in onStart and unregisters it in
 * onStop.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles messages broadcast by the Audio116151_PlaylistManager.
 */
public class Audio116151$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service reference and views this receiver updates.
     */
    final Audio116151 activity;

    /**
     * Creates a new Audio116151$PlaylistManagerReceiver.
     *
     * @param activity the Audio activity.
     */
    public Audio116151$PlaylistManagerReceiver(Audio116151 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because evaluated later it would
            // compare against the new list. It is true when the service's playlist matches the old
            // one or the service has none, and false when no service is bound.
            boolean startPlaylist = activity.audioService != null
                            ? (activity.audioService.getPlaylist() != null
                                ? activity.audioService.getPlaylist().matches(activity.playlist) : true)
                            : false;
            // Modes are read from shared preferences through the activity, so the stored choices
            // override whatever modes the loaded playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // When the manager has no current playlist, the activity keeps its old one and nothing
            // below runs.
            Playlist list = Audio116151_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // fixupPlaylist moves the new list's current index to the service's track before
                // the list view and icons are redrawn.
                activity.fixupPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Registers the merged playlist with the manager and asks it to save, so the
                // reapplied modes are written back.
                activity.savePlaylist();
                if (startPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateControls();

                // While the service is paused on this playlist the ticker keeps running, as the
                // audio-service receiver does for the Paused state.
                if (activity.audioService != null && activity.isServicePlayingPlaylist()
                && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        }
        else if ("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Without a saved playlist, the list is built from the track resources instead;
            // expandPlaylist shows progress until EXPANDED or an ERROR broadcast arrives.
            activity.expandPlaylist();
        }
        else if ("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as for a loaded playlist, taken before activity.playlist is replaced.
            boolean startTracks = activity.audioService != null
                            ? (activity.audioService.getPlaylist() != null
                                ? activity.audioService.getPlaylist().matches(activity.playlist) : true)
                            : false;
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist list = Audio116151_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.fixupPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                // hand the expanded playlist to the service if it was playing the old one
                if (startTracks) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The wheel is hidden even when no playlist came back, so it doesn't stay up after the
            // expansion ends.
            activity.hideProgress();
        }
        else if ("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a name outside PlaylistStatus; of the known statuses, only
                // ERROR_EXPANDING is acted on.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);
                switch (ps) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
