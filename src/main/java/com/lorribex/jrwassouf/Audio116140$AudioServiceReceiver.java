/*
 * Updates an Audio116140 screen's title, current time, seek bar, play and pause buttons and
 * blinking from the player's broadcasts, and does so only while the service plays that screen's
 * own playlist. The activity registers it in onStart and unregisters it in onStop. It keeps no
 * state of its own: it reads and writes the activity's package-visible fields (audioService,
 * seekBar, statusText) and calls its helper methods.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors player broadcasts onto the screen's controls while it plays this playlist.
 */
public class Audio116140$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The screen to update. It is held from registration in onStart until onStop unregisters the
	 * receiver and drops it.
	 */
	final Audio116140 activity;
	
	public Audio116140$AudioServiceReceiver(Audio116140 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Broadcasts that arrive while the service plays another playlist are dropped whole, so
		// this screen never shows another playlist's title, progress or state.
		boolean ignoreBroadcast = false;
		if (!activity.isPlayingThisPlaylist()) {
			ignoreBroadcast = true;
		}

		if (!ignoreBroadcast) {
			String action = intent.getAction();

			if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
				// The extra carries a PlayerState constant's name, which valueOf turns back into
				// the enum.
				PlayerState currentState = PlayerState.valueOf(stateName);

				switch (currentState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// On stop the title is blanked unless it already shows the no_track text, so
					// that placeholder stays visible.
					if ((activity.statusText != null)
							&& (!activity.statusText.equals(activity
									.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change so the list can show the new state of
				// the current track.
				BaseAdapter delegate = (BaseAdapter) activity.getListAdapter();
				if (delegate != null) {
					delegate.notifyDataSetChanged();
				}
			} else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra counts as position 0. updateSeekBar sets the bar's maximum
					// to the service's duration, so this position is read in the same units.
					int seekProgress = intent.getIntExtra(
							"com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekProgress);
					String duration = TimeFormatter.format(seekProgress);
					activity.setCurrentTime(duration);
				}
			} else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String songName = intent
						.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes no_track. Otherwise a stopped player gets a
				// blank title, unless the title already shows no_track, which matches the Stopped
				// case above.
				if ((songName == null) || (songName.length() == 0)) {
					songName = activity.getString(R.string.no_track);
				} else {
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
				String errorText = intent
						.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
				if (errorText != null) {
					activity.setTrackTitle(errorText);
				}
			}
		}
	}
}
