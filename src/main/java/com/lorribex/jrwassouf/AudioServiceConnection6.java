package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Prepares interaction with an audio service.
 *
 * Android Java implementation for audio.
 */
final class AudioServiceConnection6 implements ServiceConnection {
	final Audio116151 activity;

    AudioServiceConnection6(Audio116151 activity) {
		this.activity = activity;
	}

    /**
     * Establish audio service connection and setup this activity to use it.
     *
     * @param className the component name of the connected service.
     * @param service the bound audio service.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // We've been bound to the service now we can access methods on it.
      activity.audioService = (AudioService)((ServiceBinder)service).getService();
      // Runs on the main thread; the service reference is set before any call below uses it.
      activity.serviceConnected = true;

      activity.updateControls();

      // Only a paused player starts the blinking time here.
      if (activity.audioService.getState() == PlayerState.Paused) {
	      activity.progressTicker.start();
      }

      /*
       * Update this activity's playlist from the audio service to obtain
       * a playlist of a different (e.g. adjusted) size.
       */
      if (activity.playlist != null && activity.audioService != null) {
        // Without a local playlist the sync and deferred list setup are skipped, but
        // the play and pause buttons are still updated.
        Playlist servicePlaylist = activity.audioService.getPlaylist();
        // A null or empty service playlist counts as unset, so the local playlist is pushed to the
        // service instead.
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          /*
           * We have a service PlayList.
           */
          if (activity.playlist.matches(servicePlaylist)) {
            /*
             * Service is indeed playing this list.  Update playlist
             * reference to reflect modifications.
             */
            activity.playlist = servicePlaylist;
            // Adopting the service's instance keeps both sides on one list; a different non-empty
            // service list is left alone and the adapter keeps its list.
            activity.audioService.refreshPlaylist();
            /*
             * Update the displayed list as update playlist reference may
             * have added or deleted items.
             */
            PlaylistAdapter pa =
              (PlaylistAdapter)activity.getListAdapter();
            if (pa != null) {
              pa.setPlaylist(servicePlaylist);
            }
          }
        }
        else {
          /*
           * Service has not yet been instantiated with a list.
           */
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }

        {
          // Deferred list setup finishes here, after the playlist reference may have been
          // replaced.
          if (activity.needsListRefresh) {
            // Finish the deferred list setup.
        	  activity.updateList(activity.getListView());
          }
        }
      }
      activity.updateButtons(activity.audioService.isPlaying());
    }

    /**
     * Tear down connection to an audio service used by this activity.
     *
     * @param className the component name of the disconnected service.
     */
	@Override
    public void onServiceDisconnected(ComponentName className) {
    	// Only the flag is cleared; audioService keeps its reference, so null checks elsewhere
    	// still pass.
    	activity.serviceConnected = false;
    }
}
