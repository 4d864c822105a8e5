/*
 * Turns the audio service's broadcasts into updates of the activity's playback screen: the track
 * title, play/pause buttons, seek bar, time text and list rows. It holds the activity passed to
 * its constructor and works on that activity's package-private fields and methods directly. The
 * activity registers it in onStart and unregisters it in onStop, so it only acts while those views
 * exist. Every broadcast is dropped unless isPlaybackActive reports that the service is playing
 * this activity's playlist. The action string then picks one branch: state change, position
 * change, now-playing text or error.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio116138$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and fields each broadcast updates; it is fixed by the constructor.
	 */
	final Audio116138 activity;
	
	public Audio116138$AudioServiceReceiver(Audio116138 activity) {
		this.activity = activity;
	}
	
	// Respond to results broadcast from the audio service.
	@Override
	public void onReceive(Context context, Intent intent) {

		boolean ignoreBroadcast = false;
		if (!activity.isPlaybackActive()) {
			// The service is playing another playlist, so ignore the
			// broadcast.
			ignoreBroadcast = true;
		}
		

		if (!ignoreBroadcast) {
			String action = intent.getAction();

			if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
				// PlayerState.valueOf throws if the STATE extra is missing or names no constant,
				// so every STATE_CHANGED broadcast must carry a valid state name.
				PlayerState currentState = PlayerState.valueOf(stateName);

				switch (currentState) {
				// Preparing shows the pause button and puts the seek bar and time at zero, because
				// a new track is about to start.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// The title is cleared on stop unless it already shows the no_track text, so a
					// stopped player does not keep the last track name.
					if ((activity.statusText != null)
							&& (!activity.statusText.equals(activity
									.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// refreshPlaybackControls reloads the seek bar maximum, the position and the
					// total time from the service.
					activity.refreshPlaybackControls();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				case Paused:
					// Update the play/pause button and blink the time.
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				default:
					break;
				}

				// The list is redrawn after any state change so that rows can show the new player
				// state. The adapter is null until refreshList has run.
				BaseAdapter delegate = (BaseAdapter) activity.getListAdapter();
				if (delegate != null) {
					delegate.notifyDataSetChanged();
				}
			} else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra counts as 0. The same value sets the seek bar and,
					// once formatted, the current-time text.
					int seekProgress = intent.getIntExtra(
							"com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekProgress);
					String duration = TimeFormatter.format(seekProgress);
					activity.setCurrentTimeText(duration);
				}
			} else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String songName = intent
						.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track in place of a blank title.
				if ((songName == null) || (songName.length() == 0)) {
					songName = activity.getString(R.string.no_track);
				} else {
					// Playback has stopped, so ignore a late-arriving
					// now-playing text.
					if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlayerState.Stopped)
							&& (activity.statusText != null)
							&& (!activity.statusText.equals(activity
									.getString(R.string.no_track)))) {
						songName = "";
					}
				}
				activity.setTrackTitle(songName);
			} else if (!"com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)
					&& "com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this branch, and its message goes in the title slot. A
				// missing message leaves the title as it was, and TRACK_CHANGED causes no update.
				String errorText = intent
						.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
				if (errorText != null) {
					activity.setTrackTitle(errorText);
				}
			}
		}
	}
}
