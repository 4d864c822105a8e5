/*
 * Turns broadcasts from the audio service into updates of the activity's player controls, but only
 * while the service holds the activity's own playlist. A state change resets or refreshes the seek
 * bar, the time label, the play and pause buttons, the blinking ticker and the title, and then
 * asks the list adapter to redraw. Position, now-playing text and error broadcasts each update one
 * part of the screen. It reads and writes the package-visible fields of the activity passed to its
 * constructor, and onReceive runs on the main thread, as receivers registered without a handler
 * do.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio116133$AudioServiceReceiver extends BroadcastReceiver {
	final Audio116133 activity;
	
	public Audio116133$AudioServiceReceiver(Audio116133 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Every broadcast is dropped when the service holds a different playlist, or when the
		// activity has no playlist or no service, so playback from another list never moves these
		// controls.
		if (this.activity.isPlayingThisPlaylist()) {
			if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException when the extra is missing.
				final PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
					case Stopped:
						// onStop sets the seek bar field to null, so the bar is looked up again
						// here before it is reset.
						if (this.activity.seekBar == null) {
							this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
						}
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTime("0:00");
						this.activity.updatePlayPauseButtons(false);
						// stop blinking the time
						if (this.activity.progressUpdater != null && this.activity.timeCurrentView != null) {
							this.activity.progressUpdater.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when a status text is stored and it differs
						// from the no-track string, so a no-track message stays visible after
						// stopping.
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							// clear the track title text
							this.activity.setTrackTitle("");
						}
						break;
					// Preparing shows the new track's title and the pause button at once, stops
					// the blinking and zeroes the position display.
					case Preparing:
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						this.activity.updatePlayPauseButtons(true);
						// stop blinking the time
						if (this.activity.progressUpdater != null && this.activity.timeCurrentView != null) {
							this.activity.progressUpdater.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTime("0:00");
						break;
					case Playing:
						// updateSeekBar reads the duration and position from the service and,
						// while the service is playing, schedules the per-second position updater.
						this.activity.updateSeekBar();
						this.activity.updatePlayPauseButtons(true);
						// stop blinking the time
						if (this.activity.progressUpdater != null && this.activity.timeCurrentView != null) {
							this.activity.progressUpdater.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						// blink the time while paused
						if (this.activity.progressUpdater != null) {
							this.activity.progressUpdater.start();
						}
						break;
					default:
						break;
				}
				// Every state broadcast ends with the list redrawn, including states that fall to
				// the default branch.
				final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					// The position defaults to 0 when the extra is missing, and the same value
					// drives both the bar and the formatted current-time label.
					final int position = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = this.activity.getString(R.string.no_track);
				} else {
					// A non-empty text is replaced by an empty title when the service is stopped
					// and the stored status is set to something other than the no-track string.
					if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped) {
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							// stopped: clear the title instead of showing the text
							nowPlayingText = "";
						}
					}
				}
				this.activity.setTrackTitle(nowPlayingText);
			} else if ("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			} else if ("com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
				final String errorMsg = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title as it is.
				if (errorMsg != null) {
					this.activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
