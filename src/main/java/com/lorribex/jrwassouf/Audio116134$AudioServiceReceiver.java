/*
 * Updates the activity's playback controls from the audio service's broadcasts, but only while the
 * service is playing the activity's own playlist. State changes drive the play and pause buttons,
 * the blinking time text and the title. Position changes move the seek bar and the current-time
 * text. Now-playing text and error messages replace the title. The receiver reads and writes the
 * activity's package-private fields directly, so they must stay reachable from this package.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio116134$AudioServiceReceiver extends BroadcastReceiver {
	final Audio116134 activity;
	public Audio116134$AudioServiceReceiver(final Audio116134 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is dropped when the service is unbound or holds another playlist,
		// because isPlayingPlaylist needs both a service and a matching playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateExtra = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
				// PlayerState.valueOf throws if the state extra is missing or holds a name the
				// enum lacks, so the service must always send a valid name.
				switch (PlayerState.valueOf(playerStateExtra)) {
				case Preparing:
					if (activity.audioService != null) {
						String trackTitle = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(trackTitle);
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) 
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// After a stop the title is blanked, unless it already shows the no_track
					// text, which is then kept.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing:
					activity.refreshPlaybackControls();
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
				// The list is redrawn after any state change so that rows showing per-track state
				// match the new state.
				BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
				if (baseAdapter != null) 
					baseAdapter.notifyDataSetChanged();
			} else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra counts as position 0, and the same value feeds both the seek
					// bar and the time text so the two agree.
					int seekPosition = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
				// Example: an empty text becomes the no_track string. A real title arriving while
				// the service is stopped becomes "" if the title is not already no_track;
				// otherwise it is shown as sent.
				if (nowPlayingText == null || nowPlayingText.length() == 0) 
					nowPlayingText = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
				// A missing error message leaves the current title in place.
				if (message != null) 
					activity.setTrackTitle(message);
			}
		}
	}
}
