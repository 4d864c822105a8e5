/*
 * Turns the audio service's broadcasts into updates on the activity's screen. State changes drive
 * the seek bar, the play and pause buttons, the progress ticker and the track title. Position
 * broadcasts move the seek bar and the elapsed time, and text and error broadcasts set the title.
 * Every broadcast is ignored unless the activity's playlist matches the one the service holds, as
 * isPlayingPlaylist reports.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// receiver for now playing updates from audio service
public class Audio116128$AudioServiceReceiver extends BroadcastReceiver {

	final Audio116128 activity;
	
	public Audio116128$AudioServiceReceiver(Audio116128 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!activity.isPlayingPlaylist()) {
        	// not our playlist
        } else if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
        	String stateName = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
        	// The STATE extra must hold the exact name of a PlayerState constant; valueOf throws
        	// on an unknown name or on null.
        	switch (PlayerState.valueOf(stateName)) {
				// The title is cleared only when something other than the no-track text is shown,
				// so a stopped player keeps the no-track message but drops a stale track name.
				case Stopped:
					// reset time display but don't stop background task
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					activity.startProgressTicker();
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					activity.updatePlayButtons(false);
					// stopProgressTicker starts the activity's ticker, while the other states call
					// startProgressTicker, which stops it and makes the elapsed time visible.
					activity.stopProgressTicker();
					break;
				case Playing:
		    		activity.refreshSeekBar();
					activity.updatePlayButtons(true);
					activity.startProgressTicker();
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					activity.startProgressTicker();
		    		if (activity.seekBar != null) {
		    			activity.seekBar.setProgress(0);
		    		}
		    		activity.setCurrentTime("0:00");
					break;
				default:
					break;
			}
			// change glyph in list
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
        } else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
    		if (activity.seekBar != null) {
    			int position = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
    			activity.seekBar.setProgress(position);
            	activity.setCurrentTime(TimeFormatter.format(position));
    		}
        } else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	String nowPlayingText = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
        	// Missing or empty text becomes the no-track string. Otherwise, when the service is
        	// stopped and a real title is showing, the text is blanked so a stopped player shows
        	// no stale name.
        	if (nowPlayingText == null || nowPlayingText.length() == 0) {
        		nowPlayingText = activity.getString(R.string.no_track);
        	}
        	else if (activity.audioService != null
        			&& activity.audioService.getState() == PlayerState.Stopped
        			&& activity.statusText != null
        			&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
        		nowPlayingText = "";
        	}
        	activity.setTrackTitle(nowPlayingText);
        } else if ("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)) {
        	// nop -- see NOW_PLAYING_TEXT_CHANGED
        } else if ("com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
        	String errorMessage = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
        	if (errorMessage != null) {
        		activity.setTrackTitle(errorMessage);
        	}
        }
    }    	
}
