/*
 * Turns broadcasts from the audio service into UI updates on the Audio116153 activity it holds,
 * and ignores every broadcast unless the activity's playlist matches the one the service is
 * playing. A state change sets the play/pause buttons, the progress ticker, the seek bar, the time
 * and the title, then redraws the list rows. Position, now-playing text and error broadcasts
 * update the seek bar, time or title directly. The activity registers it in onStart and
 * unregisters it in onStop, so it only acts while the activity is started.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Listens for intents from the AudioService. Updates the UI when the player state changes.
 */
public class Audio116153$AudioServiceReceiver extends BroadcastReceiver {
	final Audio116153 activity;
	
	public Audio116153$AudioServiceReceiver(Audio116153 activity) {
		this.activity = activity;
	}

	/**
	 * Returns null for a missing or unknown state name, so onReceive drops the broadcast instead
	 * of letting valueOf's IllegalArgumentException escape.
	 */
	private static PlayerState parsePlayerState(final String name) {
		if (name == null)
			return null;
		try {
			return PlayerState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// The same check guards all actions, so updates for a different playlist never touch this
		// screen.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
				final PlayerState state = parsePlayerState(stateName);
				if (state == null)
					return;
				switch (state) {
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());

					activity.updatePlayPause(true);

					// The ticker is started only when the time view exists too, because the
					// ticker's updates are shown in that view.
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.start();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);

					activity.setCurrentTime("0:00");

					break;
				case Stopped:
					// onStop sets the seek bar field to null, so it is looked up again here before
					// the position is reset.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);

					activity.setCurrentTime("0:00");
		
					activity.updatePlayPause(false);

					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.start();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// If the status text is set to an error message, then we should keep it.
					// If the status text is set to "No Track" or something, then suppress it.
					if ((activity.statusText != null)
							&& (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}

					break;
				case Playing:
					activity.refreshPlaybackUi();

					activity.updatePlayPause(true);

					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.start();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					break;
				case Paused:
					activity.updatePlayPause(false);

					if (activity.progressTicker != null)
						activity.progressTicker.stop();

					break;
				default:
					break;
				}

				// Runs after any recognised state so the list rows redraw their per-track markers
				// for the new state.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra counts as position 0; whatever value arrives drives both the
					// seek bar and the text from TimeFormatter.format.
					final int position = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackName = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");

				// A missing or empty text falls back to the no_track string. Otherwise, while the
				// service is stopped and the status text holds something other than no_track, such
				// as an error message, the title is cleared, as in the Stopped case.
				if (trackName == null || trackName.length() == 0) {
					trackName = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlayerState.Stopped)
						&& (activity.statusText != null)
						&& (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					trackName = "";
				}
				activity.setTrackTitle(trackName);

			} else if ("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
				// With no message extra the current title is kept.
				final String msg = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}

		}
	}
}
