/*
 * Shows one playlist of audio tracks as a list with play, pause, previous, next, shuffle, repeat
 * and seek controls, and drives a bound AudioService that does the playing. onStart binds the
 * service and registers three broadcast receivers; onStop saves, unbinds and unregisters them. The
 * receivers call back into the package-private methods here to update the title, seek bar, buttons
 * and list. The playlist is either built directly from resource arrays or loaded and expanded
 * through the Audio116142_PlaylistManager service, whose results come back as broadcasts. Shuffle
 * and repeat choices are kept in the "com.lorribex.jrwassouf.AudioActivity" preferences and pushed
 * to both the local and the service playlist.
 */
package com.lorribex.jrwassouf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio116142 extends SherlockListActivity implements View.OnClickListener
{

	/**
	 * Dialog ids for showDialog; onCreateDialog also answers id 0 with the about dialog, so these
	 * must stay distinct from 0 and from each other.
	 */
	private static final int							TRACK_INFO_DIALOG			= 2;
	private static final int							GETTING_TRACK_INFO_DIALOG	= 3;
	private static boolean								defaultOn					= true;
	/**
	 * Static, so every instance shares it; onCreate asks it whether the action bar's home button
	 * should act as up for the "list" key.
	 */
	private static HomeUpHelper							listHelper					= new HomeUpHelper();

	/**
	 * Registered in onStart only while null and unregistered and nulled in onStop, so each
	 * start/stop pair registers it once.
	 */
	private Audio116142$PlaylistManagerReceiver			playlistReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private TrackInfoTask								metadataTask;
	private View										trackInfoView;
	/**
	 * Captured from the track info scroll view in onSaveInstanceState while the dialog shows, and
	 * read back in onCreate.
	 */
	int													trackInfoScrollY;
	/**
	 * The trackInfo strings feed the TRACK_INFO_DIALOG sections in onPrepareDialog; a null or
	 * empty value hides that section's heading, line and text.
	 */
	String												trackInfoTitle;
	String												trackInfoAlbum;
	String												trackInfoArtist;
	String												trackInfoYear;
	String												trackInfoShoutcast;
	String												trackInfoDescription;
	/**
	 * Item whose info is being fetched. Context menu group 6 sets it before showing
	 * GETTING_TRACK_INFO_DIALOG, onPrepareDialog reads it, and showTrackInfo or the asset error
	 * path clears it. Saved as "GettingTrackInfo" across recreation.
	 */
	AudioItem											gettingTrackItem;
	/**
	 * Task currently fetching track info; onDestroy cancels it and showTrackInfo drops the
	 * reference.
	 */
	TrackInfoTask										trackInfoTask;
	/**
	 * isNewTrack compares live stream URIs with this value; a match skips the metadata fetch and
	 * shows empty info. Kept across recreation under "LastBad7Html".
	 */
	volatile String										lastBadHtml;
	/**
	 * True when the resource arrays describe an expandable playlist. It decides whether onCreate
	 * loads through the playlist manager, whether onStop saves and whether onRestart checks the
	 * manager's status.
	 */
	private boolean										playlistExpandable;
	boolean												needsListRefresh;
	private boolean										paused;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, after the
	 * list view exists, then cleared.
	 */
	private Parcelable									listState;
	/**
	 * Set in onCreateOptionsMenu when needRefreshAction is true; null before the menu exists, and
	 * while it is null the spinner request is parked in showRefreshProgress.
	 */
	private MenuItem									refreshMenuItem;
	/**
	 * Pending spinner request made before the menu existed; onCreateOptionsMenu replays it, and it
	 * is saved as "StartProgressWhenActionReady".
	 */
	private boolean										showRefreshProgress;
	private boolean										needRefreshAction;
	/**
	 * onPrepareDialog fills the track info views only while this is true; on recreation it also
	 * makes onCreate pass a zero maximum age to loadPlaylist.
	 */
	boolean												showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices in onListItemClick and both context menu
	 * callbacks; as an int field it starts at 0.
	 */
	private int											listOffset;
	/**
	 * The activity's own playlist. It may be a different object from the service's playlist;
	 * matches() decides whether the two count as the same list.
	 */
	Playlist											playlist;
	PlaylistLoadTask									pendingRefresh;
	/**
	 * Looked up on demand, reassigned on every updateSeekBar and nulled in onStop so the next
	 * start finds the view again.
	 */
	SeekBar												seekBar;
	TextView											currentTimeView;
	private TextView									totalTimeView;
	private TextView									trackTitleView;
	private ImageView									backgroundImage;
	private ImageButton									playButton;
	private ImageButton									pauseButton;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; the service
	 * receiver compares it with the no_track string, and it is saved as "StatusText".
	 */
	String												statusText;
	/**
	 * Cleared in onDestroy; code here tests it for null before use, directly or through
	 * isPlayingPlaylist.
	 */
	AudioService										audioService;
	private Audio116142$AudioServiceReceiver			audioServiceReceiver;
	boolean												cacheServiceBound;
	/**
	 * When null, download and delete requests are sent to AudioCacheService as intents instead of
	 * direct calls.
	 */
	AudioCacheService									audioCacheService;
	private Audio116142$SetRingtoneReceiver				ringtoneReceiver;
	/**
	 * -1 until onCreate fills it from ThemeHelper.getThemeIndex; passed to the theme calls and to
	 * getThemeName for the fallback share text.
	 */
	int													playingIndex				= -1;
	/**
	 * A PlayerType, refreshed in onStart from PodcastPreferences; the shuffle setting itself is
	 * read through getShuffleMode, not from this field.
	 */
	private PlayerType									shuffleMode					= PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so a new message replaces the text instead of queueing
	 * another toast.
	 */
	private Toast										toast						= null;
	/**
	 * bindRequested stops a second bindService call before the connection reports; onStop unbinds
	 * when either flag is set and resets both.
	 */
	boolean												serviceBound				= false;
	private boolean										bindRequested				= false;
	/**
	 * These flags start true and gate both adding the context menu entries and acting on them.
	 */
	private boolean										ringtoneEnabled				= true;
	private boolean										notificationEnabled			= true;
	private boolean										alarmEnabled				= true;
	private boolean										shareEnabled				= true;
	private boolean										shareMenuEnabled			= true;
	boolean												useDefaultList				= false;
	/**
	 * Created with no looper argument, so it posts to the thread that built the activity.
	 */
	private final Handler								handler						= new Handler();
	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int											displayRotation				= -1;
	private ServiceConnection							serviceConnection			= new PlaylistServiceConnection(this);
	private ServiceConnection							serviceConnection2			= new Audio116142CacheServiceConnection(this);
	/**
	 * startTimeBlink and stopTimeBlink start and stop this ticker; it is used while playback is
	 * paused.
	 */
	ProgressTicker											progressHelper				= new ProgressTicker(new ToggleVisibilityRunnable(this));
	/**
	 * updateSeekBar posts this on the seek bar one second later while the service is playing.
	 */
	Runnable											seekTicker					= new Audio116142SeekUpdateRunnable(this);

	/**
	 * Builds the share line for an item: the title, then any non-empty artist, album and year in
	 * that order. Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
	 * A null item or an item with neither title nor URI gives an empty string, not formatted into
	 * R.string.listening_to.
	 */
	private String describeItem(AudioItem item)
	{
		String text;
		if (item != null)
		{
			text = item.getTitle();
			if (text != null && text.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear)
				{
					String details = text + " (";
					if (hasArtist)
					{
						details = details + artist;
						if (hasAlbum)
						{
							details = details + ", " + album;
						}
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (hasAlbum)
					{
						details = details + album;
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (hasYear)
					{
						details = details + year;
					}
					text = details + ")";
				}
				// For an item that shares its URI, the URL follows after one space; "Song (A,
				// 1999)" becomes "Song (A, 1999) " plus the URL.
				if (item.shouldShareUri())
				{
					if (text.length() > 0)
					{
						text = text + " ";
					}
					text = text + item.getUrl();
				}
			}
			else
			{
				String uri = item.getUrl();
				if (uri != null && uri.length() > 0)
				{
					text = item.getUrl();
				}
				else
				{
					text = "";
				}
			}
		}
		else
		{
			text = "";
		}
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Sets a playlist item as a system sound by starting SetRingtoneService with the item,
	 * playlist folder and type. Checks run in order: external storage mounted, a playlist, a valid
	 * index, not a live stream, then the phone check for ringtones; each failure shows its own
	 * toast. type is 1, 2 or 4 as mapped in ringtoneTypeName, and any other value throws there on
	 * the toast paths.
	 */
	private void setAsSound(int index, int type)
	{
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item;
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
				else
				{
					item = null;
				}
				if (item != null)
				{
					if (item.getSource().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneIdle() && type == 1)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load "Audio116142_playlist.json", passing maxAgeMillis as the
	 * MAX_AGE_MILLISECS extra. The PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts are handled
	 * by the receiver registered in onStart, which falls back to expandPlaylist on the second.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116142.PlaylistManager.action.LOAD", null, this,
				Audio116142_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116142_playlist.json");
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps in the current
	 * playlist, then restores the scroll position saved by saveListPosition. Does nothing when
	 * listView is null, which also skips the one-shot autoplay below.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116142));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null)
			{
				// Both default to 0, so with no saved position the list shows its first row at the
				// top.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// needsListRefresh is a one-shot flag. It starts track 0 only when the service is
			// idle, or stopped on a different playlist. By operator precedence the && binds before
			// the ||.
			if (needsListRefresh && playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isStopped() && !samePlaylist)
				{
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Fills the fields shown by the TRACK_INFO_DIALOG. info is compared by reference with
	 * TrackInfo2.empty(). item must be non-null. Artist, album and year are always cleared here, so
	 * those dialog sections stay hidden for items shown through this path.
	 */
	void setTrackInfo(AudioItem item, TrackInfo2 info)
	{
		if (info != null && info != TrackInfo2.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			// getSongTitle is called without a null check, so TrackInfo2 must return a non-null
			// string here.
			if (info.getSongTitle().length() > 0)
			{
				// Example: item title "Radio" and song title "Tune" give "Radio", two line
				// separators, then "Tune".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the platform line separator: online or offline (any non-zero
			// status counts as online), current and unique listeners, peak, max and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Drops the task and pending item first so a later request starts clean, then posts the dialog
	 * work through the handler instead of running it in the caller.
	 */
	void showTrackInfo(AudioItem item, TrackInfo2 info)
	{
		trackInfoTask = null;
		gettingTrackItem = null;
		if (handler != null)
		{
			handler.post(new Audio116142ShowTrackInfoRunnable(this, item, info));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" drawable.
	 */
	private void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies a shuffle mode to the local playlist and to the service's playlist, updates the
	 * indicator, stores the mode name under "PLAYLIST_MODE" and shows message when it is
	 * non-empty. Menu paths pass null, so they change the mode silently.
	 */
	private void applyShuffleMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
			// The service list is reshuffled only when there is no local list or its order differs
			// from the local one, so a list that already has the local order is not shuffled a
			// second time.
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
			{
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", 0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			switch (mode)
			{
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Pushes the repeat mode to the service and the local playlist, updates the indicator and
	 * stores the name under "REPEAT_MODE"; a null or empty message shows no toast.
	 */
	private void applyRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", 0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Shows pause only when playing is true and the service is on this activity's playlist,
	 * otherwise play; when both buttons are found exactly one of them is visible.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a cache service, a non-empty uri and an existing file at the path the cache
	 * service gives for it.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * False for null and for the URI stored in lastBadHtml; onPrepareDialog uses it to decide
	 * whether to fetch live stream metadata.
	 */
	boolean isNewTrack(String uri)
	{
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * Starts playback of one row. It sets the local current index, hands the playlist to the
	 * service with autoplay off, starts the service's play action with TRACK_INDEX, and binds if
	 * not yet bound; when already bound it refreshes the seek bar at once. Nothing is sent to the
	 * service when the adapter item is null or there is no service.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		// Requires a list adapter; refreshList creates it, and the index must be a valid adapter
		// position.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar refill the title from the
			// service's now-playing text, because it only sets the title while this reference is
			// null.
			trackTitleView = null;
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	/**
	 * Gives the service newPlaylist while keeping its place. If the service holds a different
	 * object that does not match, the method returns and leaves the service alone; if it holds no
	 * playlist, newPlaylist is set directly.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				if (servicePlaylist != newPlaylist)
				{
					if (!servicePlaylist.matches(newPlaylist))
					{
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is kept only when it still points at the item the
					// service is playing. Example: index 3 holds item X but Y is playing, so the
					// index becomes newPlaylist.indexOf(Y), or its URI match when that gives -1.
					if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 (no current item or no match) leaves newPlaylist's own
					// current index unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps 1, 2 and 4 to the ringtone, notification and alarm labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type)
	{
		String name;
		switch (type)
		{
			case 1:
				name = getString(R.string.ringtone);
				break;
			case 2:
				name = getString(R.string.notification_sound);
				break;
			case 4:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	/**
	 * Rebuilds the playlist from resources through the playlist manager. It builds a playlist with
	 * the saved modes, publishes it with setCurrentPlaylist, then sends EXPAND with the four
	 * resource array ids and SAVE_AFTER_EXPANDING and shows the spinner; the PLAYLIST_EXPANDED
	 * broadcast later hides it. If build returns null, it shows a toast and redraws the list from
	 * the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116142.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio116142_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this).setPath("Audio116142/playlist_570863_499528_116142")
				.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (expanded != null)
		{
			Audio116142_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", R.array.Audio116142_track_files);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio116142_track_titles);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio116142_track_descriptions);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio116142_track_types);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116142_playlist.json");
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshIndicator();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * statusText is stored even when the view is missing, so onSaveInstanceState and the receivers
	 * still see the latest title.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads "REPEAT_MODE" with OFF as default. Enum.valueOf never returns null and throws for a
	 * stored name that is not a constant, so the fallbacks below run only when
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", 0);
		if (preferences != null)
		{
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same scheme as getRepeatMode for "PLAYLIST_MODE" with SEQUENTIAL as default; the fallbacks
	 * run only when no preferences object is returned.
	 */
	final PlaylistMode getShuffleMode()
	{
		PlaylistMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", 0);
		if (preferences != null)
		{
			mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves the first visible row and its pixel offset so refreshList can restore them with
	 * setSelectionFromTop. Example: row 7 first with its top 20 px above the list gives listIndex
	 * 7 and listTop -20. The player state and current track are added only when a playlist exists.
	 */
	private void saveListPosition()
	{
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Tests only that the service's playlist matches this one, so it is also true while the
	 * service is paused or stopped.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * After stopping the ticker the current time is forced visible, so it cannot be left in
	 * whatever visibility the ticker set. Does nothing until currentTimeView has been looked up.
	 */
	void stopTimeBlink()
	{
		if (progressHelper != null && currentTimeView != null)
		{
			progressHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when there is no TelephonyManager or the device has any phone type other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isPhoneIdle()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the SEND text. With a service track it uses the now-playing text, skipped when it
	 * equals no_track, plus the URL when the item shares its URI; otherwise it describes the local
	 * current item. An empty result falls back to listening_to with the theme name.
	 */
	private Intent buildShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.hasTrack())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri())
			{
				if (text.length() > 0)
				{
					text = text + " ";
				}
				text = text + item.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			text = describeItem(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ThemeHelper.getThemeName(this, playingIndex)) : text;
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", shareText);
		return intent;
	}

	/**
	 * If the refresh item does not exist yet, only the request is remembered; onCreateOptionsMenu
	 * calls this again once it has found the item.
	 */
	private void showRefreshIndicator()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else
		{
			showRefreshProgress = true;
		}
	}

	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Also clears any pending request, so a spinner asked for before the menu existed will not
	 * appear later.
	 */
	final void hideRefreshIndicator()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * Refreshes the seek bar, times, title and buttons from the service. The bar is enabled only
	 * while the service is on this playlist; a position or duration of -1 shows "0:00". A new
	 * change listener is installed on each call.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}
					if (audioService.isPlaying())
					{
						// Posted only while playing; each updateSeekBar call while playing posts
						// another delayed tick.
						seekBar.postDelayed(seekTicker, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio116142SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist reaches the manager through its static setCurrentPlaylist rather than through
	 * the intent, so it is published just before the SAVE request is sent.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116142.PlaylistManager.action.SAVE", null, this,
				Audio116142_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116142_playlist.json");
		Audio116142_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlink()
	{
		if (progressHelper != null)
		{
			progressHelper.start();
		}
	}

	/**
	 * Both indicators follow the stored preferences, not the playlist objects.
	 */
	void updateModeIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Play sends the local current index, or 0 without a playlist,
	 * with PLAYER_TYPE 0.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// When the service is on this playlist it moves to the previous track itself;
				// otherwise only the local index moves and the rows redraw.
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as on and is switched to SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
				{
					applyShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					applyShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
				// Each tap advances the cycle OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
				switch (repeatMode)
				{
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The menu item id is the adapter position set in onCreateContextMenu, turned back into a
	 * playlist index by adding listOffset. Groups 1, 2 and 3 set ringtone, notification and alarm
	 * (type 4), 4 shares and 6 opens track info; groups 11 to 19 download, cancel, play, pause,
	 * stop, rewind or delete. Every listed group reports handled, even when its flag is off; other
	 * groups go to the superclass. Example: listOffset 0, row 5, group 1 gives setAsSound(5, 1).
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1)
		{
			int index = listOffset + itemId;
			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneEnabled)
					{
						setAsSound(index, 1);
					}
					break;
				case 2:
					if (notificationEnabled)
					{
						setAsSound(index, 2);
					}
					break;
				case 3:
					if (alarmEnabled)
					{
						setAsSound(index, 4);
					}
					break;
				case 4:
					if (shareEnabled)
					{
						Intent shareIntent;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								String description = describeItem(audioItem);
								String shareText = description.length() == 0
										? getString(R.string.listening_to, ThemeHelper.getThemeName(this, playingIndex))
										: description;
								shareIntent = new Intent("android.intent.action.SEND");
								shareIntent.setType("text/plain");
								shareIntent.putExtra("android.intent.extra.TEXT", shareText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							gettingTrackItem = audioItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;
				case 11:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
						{
							if (audioCacheService != null)
							{
								// The third argument mirrors the AUTOPLAY extra used when the
								// cache service is missing: true for group 11, false for group 12.
								audioCacheService.download(audioItem.getUrl(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
								intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.getUrl(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
								intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUrl());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					// Pause and stop act only when the row is the service's current track on this
					// playlist.
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index))
					{
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index))
					{
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// Rewinds a row: for the service's current track it seeks to 0 and resets saved
				// progress; for other rows it only resets saved progress, which needs the cache
				// service. Rows redraw only when something changed.
				case 18:
					if (audioService != null && playlist != null)
					{
						boolean changed;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							changed = true;
						}
						else
						{
							changed = false;
						}
						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCachedFile(audioItem.getUrl());
							}
							else
							{
								Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen, then gets a playlist. When the manager is idle, an expandable playlist is
	 * loaded asynchronously and any other playlist is built from the resource arrays at once. When
	 * the manager is busy, only the flags are set and the spinner shown while expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControlStub = (ViewStub) findViewById(R.id.music_controls);

		if (musicControlStub != null)
		{
			musicControlStub.setLayoutResource(R.layout.music_controls);
			musicControlStub.setInflatedId(-1);
			View stubView = musicControlStub.inflate();

			if (stubView == null)
			{
				musicControlStub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitleTextView = (TextView) stubView.findViewById(R.id.track_title);

				if (trackTitleTextView != null)
				{
					try
					{
						trackTitleTextView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException illegalArgumentException)
					{
						// Keep the default color when the value cannot be parsed.
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}
		// Keeps a theme index that is already set.
		if (playingIndex == -1)
		{
			playingIndex = ThemeHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ThemeHelper.setupActionBar(actionBar, false, listHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, playingIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116142_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(2134061875);
		}
		boolean restoringTrackInfo;
		if (savedInstanceState != null)
		{
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Restoring counts when an info fetch was pending or the info dialog was open.
			restoringTrackInfo = gettingTrackItem != null ? true : wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}
		needsListRefresh = false;
		if (!Audio116142_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio116142_track_types,
					R.array.Audio116142_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// The maximum age is 86400000 ms (24 hours), or 0 when track info is being shown
				// or restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else
			{
				playlist = new PlaylistExpander(this).setPath("Audio116142/playlist_570863_499528_116142")
						.setResources(this, R.array.Audio116142_track_files, R.array.Audio116142_track_titles,
								R.array.Audio116142_track_descriptions, R.array.Audio116142_track_types)
						.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		}
		else
		{
			// With a saved bundle these flags were read back above; only a fresh start recomputes
			// them from resources.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio116142_track_types,
						R.array.Audio116142_track_files);
			}
			if (Audio116142_PlaylistManager.isExpanding(this))
			{
				showRefreshIndicator();
			}
		}
		setVolumeControlStream(3);
		AnalyticsTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityChrome.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index. The item id is the adapter position, not the
	 * playlist index, and the ringtone entry also needs isPhoneIdle.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneIdle())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog content is filled in onPrepareDialog; trackInfoView is replaced each time the track
	 * info dialog is created.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case 0:
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
						.setOnCancelListener(new DialogCancelListener3(this)).create();
				break;
			case GETTING_TRACK_INFO_DIALOG:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener3(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so it carries the track at menu creation time.
	 * The refresh item is kept only when needRefreshAction is set, and a parked spinner request is
	 * replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress)
			{
				showRefreshIndicator();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored; the superclass is called either way.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int index = listOffset + position;
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Shuffle cases leave handled false, so the item is still offered to ThemeHelper and the
	 * superclass. Repeat cases count as handled only with a playlist, and goto_current_track
	 * always shows the no_current_track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				applyShuffleMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		// Short-circuit: ThemeHelper and the superclass run only if the switch did not handle the
		// item.
		return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		AnalyticsTracker.onPause(this);
		super.onPause();
		// Saves the scroll position that refreshList restores later.
		saveListPosition();
		paused = false;
	}

	/**
	 * Fills the two dialogs before they show. TRACK_INFO_DIALOG shows each section only when its
	 * text is non-empty. GETTING_TRACK_INFO_DIALOG starts a fetch chosen by item kind:
	 * MetadataFetchTask for live streams, AssetInfoTask for assets and StreamInfoTask otherwise. A
	 * null item posts NoItemRunnable2.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		default:
			break;
		case TRACK_INFO_DIALOG:
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleTextView.setText(trackInfoTitle);
					}
					else
					{
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeadingView != null)
					{
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null)
					{
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null)
					{
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null)
					{
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null)
					{
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeadingView != null)
					{
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null)
					{
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeadingView != null)
					{
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null)
					{
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null)
					{
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeadingView != null)
					{
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null)
					{
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeadingView != null)
					{
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null)
					{
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null)
					{
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeadingView != null)
					{
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null)
					{
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeadingView != null)
					{
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null)
					{
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeadingView != null)
					{
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null)
					{
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null)
						{
							// Scrolling is posted so it runs after the new description text is
							// laid out.
							scrollView.post(new ScrollToEndRunnable2(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeadingView != null)
					{
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null)
					{
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null)
					{
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}

			break;
		case GETTING_TRACK_INFO_DIALOG:
			AudioItem trackItem = gettingTrackItem;
			if (trackItem != null)
			{
				if (trackItem.getSource().isLiveStream())
				{
					if (isNewTrack(trackItem.getUrl()))
					{
						gettingTrackItem = trackItem;
						StreamInfoCallback2 callback = new StreamInfoCallback2(this, trackItem);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(callback);
						trackInfoTask = metadataFetchTask;
						metadataFetchTask.execute(new String[] { trackItem.getUrl() });
					}
					else
					{
						// A stream whose URI matches lastBadHtml is not fetched again; the dialog
						// gets empty info.
						showTrackInfo(trackItem, TrackInfo2.empty());
					}
				}
				else
				{
					gettingTrackItem = trackItem;
					TrackInfoCallback4 audioCallback = new TrackInfoCallback4(this, trackItem);

					if (trackItem.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(audioCallback);
						trackInfoTask = assetTask;

						try
						{
							String itemUrl = trackItem.getUrl();
							String folder = playlist != null ? playlist.getFolder() : "Audio116142/playlist_570863_499528_116142";
							// A non-empty folder is prefixed. Example: folder "audio" and URI
							// "a.mp3" give "audio/a.mp3". While playlist loads, its build folder is used.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + itemUrl : itemUrl;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						}
						catch (IOException e)
						{
							// When the asset cannot be opened, the fetch state is cleared and the
							// error is shown through the handler.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackItem = null;

							if (handler != null)
							{
								handler.post(new InfoErrorRunnable2(this, trackItem));
							}
						}
					}
					else
					{
						StreamInfoTask streamTask = new StreamInfoTask(audioCallback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] { trackItem.getUrl() });
					}
				}

			}
			else if (handler != null)
			{
				handler.post(new NoItemRunnable2(this));
			}
			break;
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes; any unlisted
	 * repeat mode checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null)
			{
				MenuItem checkedItem = shuffleMenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null)
				{
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch (repeatMode)
				{
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						checkedId = R.id.repeat_mode_off;
						break;
				}
				MenuItem checkedItem = repeatMenu.findItem(checkedId);
				if (checkedItem != null)
				{
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: status EXPANDED expands again, SAVED reloads with a 24-hour
	 * maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Audio116142_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AnalyticsTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		paused = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys here must match those read in onCreate and onRestoreInstanceState. The dialog scroll
	 * offset is captured only while track info is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackItem != null)
		{
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AnalyticsTracker.onStart(this);
		ThemeHelper.applyTheme(this, getSupportActionBar(), playingIndex);
		shuffleMode = PodcastPreferences.getPlayerType(this);
		// Binds once per start with the START action and PLAYER_TYPE 0; playTrack and onStop use
		// the same two flags.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.lorribex.jrwassouf.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null; onStop unregisters and nulls
		// them, so every start registers them again.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio116142$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio116142$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Audio116142$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Refreshes controls last, after binding and receivers are set up.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio116142_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound || bindRequested)
		{
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Dropping view references makes the next lookups find the current views again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshIndicator();
		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

}
