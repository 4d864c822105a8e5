/*
 * Reacts to results from the playlist manager service. After a load or an expansion it takes the
 * manager's static current playlist, reapplies the stored repeat and shuffle modes, hands the
 * playlist to the audio service through reset, and rebuilds the list and both indicators. A failed
 * load calls expandPlaylist, whose PLAYLIST_EXPANDED result comes back through this same receiver.
 * Expansion results and expansion errors both hide the refresh spinner.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The BroadcastReceiver that listens for when to update the displayed playlist.
 */
public class Audio116135$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio116135 activity;

    public Audio116135$PlaylistManagerReceiver(Audio116135 act)
    {
        this.activity = act;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if ("com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Evaluated before activity.playlist is replaced, because afterwards the match would
            // be tested against the new playlist. It is also true when the service holds no
            // playlist yet.
            boolean wasPlaying =
                activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));

            // The modes come from preferences, so the user's choice is carried onto the freshly
            // loaded playlist object.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playOrder = activity.getShuffleMode();

            Playlist playlist = Audio116135_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playOrder);

                activity.reset(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Only the load path saves here. The expand request already carries
                // SAVE_AFTER_EXPANDING.
                activity.savePlaylist();

                // If the service was on the old playlist, the new one is pushed even when reset
                // returned early because the contents no longer match.
                if (wasPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                // This refresh can restart progress updates, so the ticker is started again below
                // when the service is paused on this playlist.
                activity.updateSeekBar();
                // Updating the seek bar can restart progress, so the ticker is started again when
                // the service is paused on this playlist.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                    && activity.audioService.getState() == PlayerState.Paused)
                {
                    if (activity.tickerTask != null)
                    {
                        activity.tickerTask.start();
                    }
                }
            }
        }
        else if ("com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // With no saved playlist to load, one is built and expanded from the track resources
            // instead.
            activity.expandPlaylist();
        }
        else if ("com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean wasPlaying =
                activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));

            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playOrder = activity.getShuffleMode();

            Playlist playlist = Audio116135_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playOrder);

                activity.reset(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (wasPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Hidden even when the manager returned no playlist, so the spinner does not stay on
            // after an expansion.
            activity.hideRefreshProgress();
        }
        else if ("com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String extra = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
            if (extra != null)
            {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING changes anything
                // here.
                PlaylistStatus status = PlaylistStatus.valueOf(extra);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
