/*
 * Reacts to the playlist manager service. A loaded or expanded playlist replaces the activity's
 * playlist, a failed load triggers expansion from resources, and an expansion error hides the
 * progress indicator. The new playlist is fetched from the manager's static holder rather than
 * from the intent. It takes the shuffle and repeat modes stored in preferences and is pushed to
 * the audio service when the service had no playlist or was playing the matching one.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for playlist manager broadcasts
 */
public class Audio116146$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist and views this receiver updates; registered in onStart and
     * unregistered in onStop.
     */
    final Audio116146 activity;

    public Audio116146$PlaylistManagerReceiver(Audio116146 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so the match is tested against the
            // playlist being retired; a service with no playlist also counts as current.
            boolean playlistIsAudioServiceCurrentPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // Modes are read from preferences and stamped onto the new playlist, so a loaded
            // playlist always takes the user's current shuffle and repeat choices.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio116146_PlaylistManager.getPlaylist();
            // A null playlist from the manager leaves the activity untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateIndicators();
                activity.savePlaylist();
                if (playlistIsAudioServiceCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.refreshSeekBar();
                // If the audio service is paused then make the current time blink.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        } else if ("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist shows the progress indicator, which the PLAYLIST_EXPANDED and
            // ERROR_EXPANDING handling below hides again.
            activity.expandPlaylist();
        } else if ("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistIsAudioServiceCurrentPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio116146_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateIndicators();
                if (playlistIsAudioServiceCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Hidden even when no playlist came back, so the indicator does not keep spinning
            // after an expansion reply.
            activity.hideProgressAction();
        } else if (!"com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED needs no UI change; only ERROR reaches here, and a missing STATUS
            // extra is ignored.
            String statusString = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // STATUS must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING has a visible effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;
                    default: 
                        break;
                }
            }
        }
    }
}
