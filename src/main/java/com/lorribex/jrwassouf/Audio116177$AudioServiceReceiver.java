/*
 * Passes audio service broadcasts to the owning activity's playback controls. It acts only while
 * the service holds the activity's playlist (isPlayingPlaylist), so broadcasts about any other
 * playlist are dropped. A state change updates the play and pause buttons, the seek bar, the
 * elapsed time and the title, then redraws the list. Position changes move the seek bar and the
 * elapsed time. Now-playing text sets the title, and an error broadcast shows its message as the
 * title. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio116177$AudioServiceReceiver extends BroadcastReceiver {
	final Audio116177 audio;

	public Audio116177$AudioServiceReceiver(Audio116177 audioActivity) {
		super();
		audio = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (audio.isPlayingPlaylist()) {
			if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
				String stateValue = intent
						.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
				// valueOf throws IllegalArgumentException if the extra is not a PlayerState name,
				// and NullPointerException if the extra is missing.
				PlayerState state = PlayerState.valueOf(stateValue);
				switch (state) {
				// Preparing shows the pause button and zeroes the progress, so a new track starts
				// at 0:00.
				case Preparing:
					if (audio.audioService != null) {
						audio.setTrackTitle(audio.audioService.getNowPlayingText());
					}
					audio.updatePlayPauseButtons(true);
					audio.stopTimeBlink();
					if (audio.seekBar != null) {
						audio.seekBar.setProgress(0);
					}
					audio.setCurrentTime("0:00");
					break;

				case Stopped:
					audio.resetSeekBar();
					audio.updatePlayPauseButtons(false);
					audio.stopTimeBlink();
					// On stop the title is blanked unless it is null or already shows the no_track
					// string, which is kept.
					if (audio.statusText != null
							&& !audio.statusText.equals(audio.getString(R.string.no_track))) {
						audio.setTrackTitle("");
					}
					break;

				case Playing:
					audio.updateSeekBar();
					audio.updatePlayPauseButtons(true);
					audio.stopTimeBlink();
					break;

				case Paused:
					audio.updatePlayPauseButtons(false);
					// The elapsed time blinks only while paused. Every other state above calls
					// stopTimeBlink, which also makes the time visible again.
					audio.startTimeBlink();
					break;

				default:
					break;
				}
				// Runs after every state, including ones the switch ignores, so list rows are
				// redrawn for any change.
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (audio.seekBar != null) {
					int position = intent.getIntExtra(
							"com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter
							.format(position));
				}
			} else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to no_track. Otherwise, a stopped service
				// blanks the title unless it currently shows no_track, which matches the Stopped
				// case above.
				if (text == null || text.length() == 0) {
					text = audio.getString(R.string.no_track);
				}
				else if (audio.audioService != null && audio.audioService.getState() == PlayerState.Stopped
						&& audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
					text = "";
				}
				audio.setTrackTitle(text);
			} else if (!"com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)
					&& "com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
				String text = intent
						.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
				// A missing message leaves the current title as it is.
				if (text != null)
					audio.setTrackTitle(text);
			}
		}
	}
}
