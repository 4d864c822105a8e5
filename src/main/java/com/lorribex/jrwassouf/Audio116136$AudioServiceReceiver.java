/*
 * Turns player service broadcasts into updates of the audio list screen: the title, the play and
 * pause buttons, the seek bar, the time text and the list rows. Nothing happens unless the
 * activity's playlist is the one the service holds, so broadcasts about another playlist leave
 * this screen alone. Branches call activity helpers such as setTrackTitle and setCurrentTime,
 * which look up their views on first use and skip the work when a view is missing.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio116136$AudioServiceReceiver extends BroadcastReceiver {
		final Audio116136 activity;

		public Audio116136$AudioServiceReceiver(final Audio116136 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
				String action = intent.getAction();
				// This is false while the service is unbound or holds another playlist, so early
				// broadcasts are dropped rather than queued.
				if (activity.isPlayingThisPlaylist()) {
					if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
						String stateName = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
                        // valueOf needs the exact enum name: a missing extra or an unknown name
                        // throws here.
                        PlayerState state = PlayerState.valueOf(stateName);
						switch (state) {
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							activity.stopProgressTicker();
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							break;
						case Playing:
							activity.updateSeekBar();
							activity.updatePlayPauseButtons(true);
							activity.stopProgressTicker();
							break;
						case Paused:
							activity.updatePlayPauseButtons(false);
							// Paused is the only state that starts the progress ticker; the other
							// handled states stop it.
							activity.startProgressTicker();
							break;
						case Stopped:
							activity.resetSeekBar();
							activity.updatePlayPauseButtons(false);
							activity.stopProgressTicker();
							// A stopped player clears the title unless the title already shows the
							// no-track text.
							if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						default:
							break;
						}
						BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
						if (activity.seekBar != null) {
							// The same value drives the bar and the formatted current time; a
							// missing extra gives 0.
							int pos = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
							activity.seekBar.setProgress(pos);
							activity.setCurrentTime(TimeFormatter.format(pos));
						}
					}
					else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
						String text = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
						// An empty or missing text shows the no-track string instead.
						if (text == null || text.length() == 0) {
							text = activity.getString(R.string.no_track);
						}
						else {
							// New text that arrives while the service is stopped is blanked,
							// matching the Stopped case above, unless the title already reads
							// no-track.
							if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
						activity.setTrackTitle(text);
					}
					else if (! "com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)
							&& "com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
						// The first test adds nothing once the second holds, so only ERROR reaches
						// this branch and TRACK_CHANGED matches none; a missing message leaves the
						// title unchanged.
						String message = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
						if (message != null) {
							activity.setTrackTitle(message);
						}
					}
				}
		}
	}
