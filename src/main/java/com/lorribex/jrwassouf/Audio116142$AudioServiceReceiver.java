/*
 * Relays AudioService broadcasts into the activity's controls, title and list. Every broadcast is
 * ignored unless the service's playlist matches the activity's, checked through isPlayingPlaylist.
 * State changes switch the play and pause buttons, seek bar and time blinking, then redraw the
 * list rows; position, now-playing text and error broadcasts update single views.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio116142$AudioServiceReceiver extends BroadcastReceiver
{

	/**
	 * Set once by the constructor; every update is made through this activity's package-private
	 * methods and fields.
	 */
	final Audio116142	activity;

	public Audio116142$AudioServiceReceiver(Audio116142 audio)
	{
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (activity.isPlayingPlaylist())
		{
			if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
				// Enum.valueOf throws when the STATE extra is missing or is not a PlayerState
				// name.
				switch (PlayerState.valueOf(state))
				{
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						// The title is cleared only when it is not the no_track text, so a "no
						// track" message stays.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						break;
					default:
						break;
				}

				// Rows redraw after every state broadcast, so their per-track state follows the
				// service.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing extra counts as position 0, shown as the start of the track.
					int position = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
				if (nowPlaying != null && nowPlaying.length() != 0)
				{
					// Text arriving while the service is stopped is blanked unless the title
					// already shows no_track; empty or null text becomes the no_track string.
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						nowPlaying = "";
					}
				}
				else
				{
					nowPlaying = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlaying);
			}
			else if (!"com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)
					&& "com.lorribex.jrwassouf.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
