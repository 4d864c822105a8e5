/*
 * A list activity that shows a fixed set of audio tracks with playback controls, using
 * AudioService for playback and the Audio116134_PlaylistManager service to load, expand and save
 * the playlist, whose replies come back as broadcasts. onCreate builds the views and either builds
 * the playlist directly from resource arrays or asks the manager for the saved one. onStart binds
 * to the service and registers three receivers, and onStop saves, unbinds and unregisters them.
 * The playlist and audioService fields are shared with those receiver classes, which read and
 * write them directly. Repeat and shuffle modes persist under PREFS_NAME, while the list scroll
 * position persists in the activity's own preferences.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Audio116134 extends SherlockListActivity implements View.OnClickListener {
	private static final String PREFS_NAME = "com.lorribex.jrwassouf.AudioActivity";
	/**
	 * ARGB color with alpha 0x7F, a dark gray at about half opacity, laid over the background
	 * image.
	 */
	private static final int BACKGROUND_COLOR = 0x7F333333;
	/**
	 * 86,400,000 ms, which fits in an int; passed as the playlist max age on a fresh start and on
	 * restart.
	 */
	private static final int MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static boolean sFirstLaunch = true;
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	/**
	 * Mirror of the last text given to setTrackTitle; the receivers compare it with the no_track
	 * string, and it is saved and restored across recreation.
	 */
	String statusText;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item, so the spinner has nowhere to
	 * show.
	 */
	private boolean refreshNeeded;
	/**
	 * Set when a spinner was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it once the item is created.
	 */
	private boolean refreshInProgress;
	private boolean playlistExpandable;
	private boolean stateSaved;
	private Parcelable savedListState;
	private MenuItem refreshMenuItem;
	AudioItem trackInfoItem;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper, and it then picks the theme
	 * and the fallback share text.
	 */
	int listeningFolder = -1;
	Playlist playlist;
	PlaylistLoadTask playlistUpdate;
	private PlayerType podcastMode = PlayerType.STREAM;
	private Toast toast = null;
	private static final String PLAYLIST_FILENAME = "Audio116134_playlist.json";
	private PlaybackSyncTask playlistTask;
	/**
	 * One-shot flag for updateListAdapter: once the service and the playlist both exist it may
	 * start track 0, and it is then cleared.
	 */
	boolean needsListRefresh;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Audio116134$AudioServiceReceiver audioServiceReceiver;
	AudioService audioService;
	boolean cacheServiceConnected;
	AudioCacheService audioCacheService;
	private Audio116134$SetRingtoneReceiver ringtoneReceiver;
	private Audio116134$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * A bind starts only when both this and serviceBindPending are false; onStop unbinds if either
	 * is true and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindPending = false;

	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	boolean autoStart = false;

	/**
	 * Created on the UI thread with the activity, so the runnables posted by the track-info code
	 * run on that thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	
	boolean showingTrackInfo;
	TrackInfoTask infoTask;

	private ServiceConnection serviceConnection = new AudioServiceConnection3(this);
	private ServiceConnection playlistServiceConnection = new CacheServiceConnection4(this);
	/**
	 * Ticker driving the blinking time text while paused; started by startBlinking and stopped by
	 * stopBlinking.
	 */
	ProgressTicker progressController = new ProgressTicker(new BlinkRunnable2(this));
	/**
	 * Posted on the seek bar one second after refreshPlaybackControls while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);
	
	/**
	 * Example: title "Song", artist "A", year "1999" gives "Song (A, 1999)". A title with no other
	 * fields gives "Song". Without a title, the URI is used. Links get their URI appended after a
	 * space. The result goes through the listening_to format only when the inner text is not
	 * empty; otherwise it is empty.
	 */
	private String buildListeningText(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String infoText = title + " (";
					if (hasArtist) {
						infoText += artist;
						if (hasAlbum) 
							infoText += ", " + album;
						if (hasYear) 
							infoText += ", " + year;
					} else if (hasAlbum) {
						infoText += album;
						if (hasYear) 
							infoText += ", " + year;
					} else if (hasYear) 
						infoText += year;
					infoText += ")";
					text = infoText;
				} else text = title;
				if (item.shouldShareUri()) {
					if (text.length() > 0) text += " ";
					text += item.getUrl();
				}
			} else {
				String url = item.getUrl();
				if (url != null && url.length() > 0) text = item.getUrl();
			}
		}
		// Callers replace an empty result with the theme name before sharing.
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}
	
	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, not a live
	 * stream, and, for the ringtone type only, a device with telephony. The first failing check
	 * shows a long toast; when all pass, the item, the folder and the type go to
	 * SetRingtoneService. ringtoneType must be one of the three RingtoneManager types, or
	 * getRingtoneTypeName throws while building a toast message.
	 */
	private void setAsRingtone(int trackNumber, int ringtoneType) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackNumber) ? playlist.getItem(trackNumber) : null;
				if (item != null) {
					if (item.getSource().isLiveStream()) 
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file, with maxAge in milliseconds as an
	 * extra: onCreate passes 0 when track info is being restored and one day otherwise. The reply
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the receiver registered in onStart.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116134.PlaylistManager.action.LOAD", null, this,
				Audio116134_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Does nothing without a list view. The first call creates the adapter; later calls only swap
	 * the current playlist into the existing one. It then restores the scroll position written by
	 * saveListPosition.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) 
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116134));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Both values default to 0, so the first run starts at the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Track 0 starts only if the service wants autoplay, or if it is idle and holds a
			// different playlist; either way the flag is cleared once the service and the playlist
			// exist.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean isSyncing = playlist.matches(audioService.getPlaylist());
				if (audioService.shouldAutoPlay() || (audioService.isIdle() && !isSyncing))
					playTrack(0);
				needsListRefresh = false;
			}
		}
	}
	
	/**
	 * Fills the fields that onPrepareDialog shows. A null info, or the very object returned by
	 * TrackInfo2.empty(), which is checked by reference, gives just the item title. Any other info
	 * adds the song title after a blank line, plus a shoutcast block with status, listeners, peak,
	 * max and bitrate, one per line. Artist, album and year are always cleared, so those dialog
	 * rows stay hidden.
	 */
	void setTrackInfo(AudioItem item, TrackInfo2 info) {
		String lineSeparator = System.getProperty("line.separator");
		if (info != null && info != TrackInfo2.empty()) {
			String name = info.getSongTitle();
			trackInfoTitle = name.length() > 0 ?
					item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle() :
					item.getTitle();
			// A nonzero status counts as online; zero counts as offline.
			String status = info.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
			trackInfoShoutcast = status + lineSeparator + getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + lineSeparator + 
					getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + lineSeparator + 
					getString(R.string.metadata_max_listeners, info.getMaxListeners()) + lineSeparator + 
					getString(R.string.metadata_bitrate, info.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending task and item first, then posts a TrackStartRunnable, so the dialog
	 * switch runs later on the UI thread rather than inside the task callback.
	 */
	void showTrackInfo(AudioItem item, TrackInfo2 info) {
		infoTask = null;
		trackInfoItem = null;
		if (handler != null)
			handler.post(new TrackStartRunnable(this, item, info));
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, stores the mode
	 * name under PLAYLIST_MODE, and shows the toast if one is given. getPlaylistMode reads that
	 * preference back, so it is the source the other methods rely on.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) 
				playlist.shuffle();
		}
		Playlist playbackPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (playbackPlaylist != null) {
			playbackPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// Example: if the service holds this very playlist object, it was just shuffled
				// above and has the same order, so it is not shuffled a second time.
				if (playlist == null || !playbackPlaylist.hasSameOrder(playlist)) 
					playbackPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) 
			showToast(toastText);
	}
	
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			// Only SHUFFLE lights the indicator; every other mode shows it off.
			switch (mode) {
			case SEQUENTIAL:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Pushes the mode to the service and the playlist, stores the mode name under REPEAT_MODE,
	 * updates the icon, and shows the toast only when text is given.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) 
			audioService.setRepeatMode(mode);
		if (playlist != null) 
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}
	
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (mode) {
			case OFF:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only when playing is true and the service is
	 * playing this activity's playlist, play otherwise. Both buttons are looked up on first use
	 * and then cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean show = playing && isPlayingPlaylist();
		
		if (playButton == null) 
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (show) 
				playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null) 
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (show) 
				pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only with a bound cache service, a non-empty uri and an existing file at the path the
	 * cache service gives for it.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Saved and restored under "LastBad7Html"; hasTrackChanged compares a stream URL against it.
	 */
	volatile String lastBadHtml;

	/**
	 * Example: with lastBadHtml null, any non-null URL counts as changed, so onPrepareDialog
	 * fetches metadata; a null URL never does.
	 */
	boolean hasTrackChanged(String newUri) {
		return newUri != null && !newUri.equals(lastBadHtml);
	}

	/**
	 * Marks the position as current, hands the playlist to the service with autoplay off, and
	 * starts it with the track index. The list adapter must already be set, since the item is read
	 * from it. If the service is not yet connected, the same intent is used to bind.
	 */
	void playTrack(int position) {
		if (playlist != null) 
			playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached view makes refreshPlaybackControls set the title from the
			// service again, since it does so only while this is null.
			trackTitleView = null;
			if (!serviceConnected) {
				serviceBindPending = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}
			else refreshPlaybackControls();
		}
	}
	
	/**
	 * If the service holds another playlist object that does not match this one, it returns
	 * without touching the service. For a matching one, the current index is carried over: the
	 * service's index is kept when its item equals the service's current item; otherwise the
	 * current item is looked up here by item and then by URL. Example: the service's index 3 no
	 * longer points at its current item, which is found at 5 here, so index 5 becomes current. The
	 * service's state is copied and the playlist is handed over.
	 */
	void updatePlaybackPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist playbackPlaylist = audioService.getPlaylist();
			if (playbackPlaylist != null) {
				if (playbackPlaylist != playlist) {
					if (!playbackPlaylist.matches(playlist))
						return;
					int index;
					index = playbackPlaylist.getCurrentIndex();
					if (index == -1 || 
							!AudioItem.areEqual(playbackPlaylist.getItem(index), audioService.getCurrentItem())) {
						// locate the service's current track in the new playlist
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) 
								index = playlist.indexOfUri(item.getUrl());
						} else 
							index = -1;
					}
					if (playlist.isValidIndex(index)) 
						playlist.setCurrentIndex(index);
				}
				PlayerState state = audioService.getState();
				playlist.setPlayerState(state);
			}
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * A single Toast is reused, so repeated messages replace the shown text instead of queueing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) 
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Throws IllegalArgumentException for any type other than notification, alarm or ringtone.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	private void setTotalTimeText(String totalTime) {
		if (totalTimeView == null) 
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) totalTimeView.setText(totalTime);
	}

	final void setCurrentTimeText(String currentTime) {
		if (currentTimeView == null) 
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) 
			currentTimeView.setText(currentTime);
	}

	/**
	 * Builds a playlist holding the path and the current modes but, unlike onCreate, no resource
	 * arrays. It places it in the manager's static slot, then sends EXPAND with the resource array
	 * ids and the save flag, and shows the spinner until an EXPANDED or ERROR broadcast hides it.
	 * A null build shows a toast and only rebinds the adapter to the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116134.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio116134_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
		.setPath("Audio116134/playlist_570863_499528_116134")
		.setSource(AdvanceReason.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		if (playlist != null) {
			Audio116134_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", R.array.Audio116134_track_files);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio116134_track_titles);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio116134_track_descriptions);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio116134_track_types);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so saved state keeps the title.
		this.statusText = title;
		if (trackTitleView == null) 
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) 
			trackTitleView.setText(title);
	}
	
	/**
	 * The preference defaults to OFF, and valueOf throws on an unknown stored name, so the
	 * playlist and service fallbacks run only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) 
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null) 
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null) 
				repeatMode = audioService.getRepeatMode();
			else repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Same rule as getRepeatMode: the stored name wins, with SEQUENTIAL when nothing was stored.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) 
			playlistMode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
		if (playlistMode == null) {
			if (playlist != null) 
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null) 
				playlistMode = audioService.getPlaylistMode();
			else playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset for updateListAdapter, plus the player
	 * state and current index. Example: row 4 scrolled 12 px up gives listIndex 4 and listTop -12,
	 * and an empty list gives top 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View row = getListView().getChildAt(0);
		int top = row == null ? 0 : row.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					PlayerState currentState = playlist.getPlayerState();
					editor.putString("playerState", currentState.name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * The shared test of whether the bound service is playing this activity's playlist; receivers
	 * and controls ignore the service when it is false.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Skipped until the time view has been looked up; afterwards it forces the time text visible
	 * after stopping the ticker.
	 */
	void stopBlinking() {
		if (progressController != null && currentTimeView != null) {
			progressController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE blocks the ringtone
		// option.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Prefers the service's now-playing text, unless it is the no_track string, and appends the
	 * item URL when the item shares it. Without a service track it uses the playlist's current
	 * item, and if all of that is empty it falls back to the theme name. The service text is used
	 * even when the service is playing another playlist.
	 */
	private Intent createShareIntent() {
		String listeningText = "";
		String extraText;
		if (audioService != null && audioService.hasTrack()) {
			String currentTrackText = audioService.getNowPlayingText();
			if (currentTrackText != null && currentTrackText.length() > 0 && !currentTrackText.equals(getString(R.string.no_track)))
				listeningText = getString(R.string.listening_to, currentTrackText);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (listeningText.length() > 0) 
					listeningText += " ";
				listeningText += item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) 
			listeningText = buildListeningText(playlist.getCurrentItem());
		if (listeningText.length() == 0) 
			extraText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, listeningFolder));
		else extraText = listeningText;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
		return shareIntent;
	}
	
	/**
	 * With the refresh menu item present it shows the spinner; without it, it records the request
	 * so onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else refreshInProgress = true;
	}

	void resetProgress() {
		if (seekBar == null) 
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) 
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) 
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * The seek bar is looked up on every call and enabled only while the service plays this
	 * playlist. A track sets the maximum to the duration and the position to the service's
	 * position, or 0 when that is -1. It shows the total time, and reposts progressUpdater after
	 * 1000 ms while playing. The title is taken from the service only when trackTitleView is null,
	 * which playTrack and onStop force.
	 */
	final void refreshPlaybackControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) 
						setTrackTitle(audioService.getNowPlayingText());
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) 
						setTotalTimeText(TimeFormatter.format(duration));
					else setTotalTimeText("0:00");
					if (audioService.isPlaying()) 
						seekBar.postDelayed(progressUpdater, 1000);
				} else seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else seekBar.setEnabled(false);
		}
	}
	
	/**
	 * The playlist must be placed in the manager's static slot before the service starts, since
	 * the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116134.PlaylistManager.action.SAVE", null, this,
				Audio116134_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio116134_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startBlinking() {
		if (progressController != null) 
			progressController.start();
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play sends the current index, or 0 without a playlist. Prev and next go to the service when
	 * it is playing this playlist; otherwise they only move this playlist's current index and
	 * redraw. Shuffle toggles between its two modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS,
	 * then OFF again.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int vid = view.getId();
			if (vid == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int track = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", track);
					intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} 
			else if (vid == R.id.pause) {
				if (audioService != null) 
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} 
			else if (vid == R.id.stop) {
				if (audioService != null) 
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} 
			else if (vid == R.id.prev) {
				if (isPlayingPlaylist()) 
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} 
			else if (vid == R.id.next) {
				if (isPlayingPlaylist()) 
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} 
			else if (vid == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else 
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
			} 
			else if (vid == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id holds the list position, set in onCreateContextMenu, and the group id picks the
	 * action. Example: a long press on row 2 followed by the notification entry gives group 2, id
	 * 2, and track 2 + listOffset. Known groups return true; unknown groups and id -1 fall through
	 * to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position = item.getItemId();
		if (position != -1) {
			int groupId;
			int trackNumber;
			groupId = item.getGroupId();
			trackNumber = position + listOffset;
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) 
					setAsRingtone(trackNumber, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled) 
					setAsRingtone(trackNumber, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled) 
					setAsRingtone(trackNumber, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackNumber);
						if (audioItem != null) {
							String listeningText = buildListeningText(audioItem);
							if (listeningText.length() == 0) 
								listeningText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, listeningFolder));
							shareIntent = new Intent(Intent.ACTION_SEND);  
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);  	
						} else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (shareIntent != null) 
						startActivity(shareIntent);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackNumber);
					if (audioItem != null) {
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackNumber);
					// Downloads only cacheable, non-live items, through the bound cache service
					// or, if unbound, with a DOWNLOAD intent; groups 11 and 12 differ only in the
					// autoplay flag.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) 
							audioCacheService.download(audioItem.getUrl(), false, true);
						else {
							Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
							intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackNumber);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) 
							audioCacheService.download(audioItem.getUrl(), false, false);
						else {
							Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
							intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(trackNumber);
					if (audioItem != null) 
						audioCacheService.cancelDownload(audioItem.getUrl());
				}
				break;
			case 14:
				playTrack(trackNumber);
				break;
			case 15:
				playTrack(trackNumber);
				break;
			case 16:
				boolean play = false;
				if (audioService != null && playlist != null) {
					boolean streaming = playlist.matches(audioService.getPlaylist());
					// Pause and stop act only on the current track while the service is playing
					// this playlist; any other row is ignored.
					play = streaming && playlist.isCurrentIndex(trackNumber);
				}
				if (play) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				boolean stop = false;
				if (audioService != null && playlist != null) {
					boolean streaming = playlist.matches(audioService.getPlaylist());
					stop = streaming && playlist.isCurrentIndex(trackNumber);
				}
				if (stop) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				boolean invalidate = false;
				if (audioService != null && playlist != null) {
					boolean streaming = playlist.matches(audioService.getPlaylist());
					// Rewinds the current track on the service and resets its cached progress to
					// 0; for any other row only the cached progress is reset, and only if the
					// cache service is bound.
					if (streaming && playlist.isCurrentIndex(trackNumber)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) 
							audioCacheService.setProgress(playlist.getItemUri(trackNumber), 0);
						invalidate = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(trackNumber), 0);
						invalidate = true;
					}
				}
				if (invalidate) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackNumber);
					if (audioItem != null) {
						if (audioCacheService != null) 
							audioCacheService.deleteCachedFile(audioItem.getUrl());
						else {
							Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default: 
				return super.onContextItemSelected(item);
			}
			return true;
		} else return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the controls, wires the buttons, applies the theme and restores saved fields. If
	 * the manager is idle, an expandable playlist is loaded from file, and otherwise it is built
	 * straight from the resource arrays and shown. If the manager is busy, its reply broadcast
	 * will supply the playlist; expandability is computed only on a fresh start, and the spinner
	 * shows if it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View internalView = stub.inflate();
			if (internalView == null) 
				stub.setVisibility(View.GONE);
			else {
				TextView trackTitleView = (TextView) internalView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// If ColorParser.parse throws IllegalArgumentException, the title keeps
						// its default color.
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ignore) {
					}
				}
			}
		}
		if (playButton == null) 
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) 
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) 
			shuffleButton.setOnClickListener(this);
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) 
			repeatButton.setOnClickListener(this);
		if (listeningFolder == -1) 
			listeningFolder = ThemeHelper.getThemeIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useLogo = false;
			boolean showHomeAsUp = homeUpHelper.shouldUseHomeAsUp(this, "list");
			ThemeHelper.setupActionBar(actionBar, useLogo, showHomeAsUp);
			ThemeHelper.applyTheme(this, actionBar, listeningFolder);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) 
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116134_background_image);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) 
			backgroundFrosting.setBackgroundColor(BACKGROUND_COLOR);
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info is being restored when a fetch was pending or the dialog was showing; it
			// forces a zero max age below.
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else restoringTrackInfo = false;
		needsListRefresh = false;
		if (!Audio116134_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = 
					Playlist.isExpandable(this, R.array.Audio116134_track_types, R.array.Audio116134_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// Example: a fresh launch with no dialog passes 86,400,000 ms; a recreation while
				// the track dialog is up passes 0.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? MILLISECS_PER_DAY : 0);
			} else {
				playlist = new PlaylistExpander(this)
				.setPath("Audio116134/playlist_570863_499528_116134")
				.setResources(this, R.array.Audio116134_track_files, R.array.Audio116134_track_titles, R.array.Audio116134_track_descriptions, R.array.Audio116134_track_types)
				.setSource(AdvanceReason.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = 
						Playlist.isExpandable(this, R.array.Audio116134_track_types, R.array.Audio116134_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Audio116134_PlaylistManager.isExpanding(this)) showRefreshProgress();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityChrome.apply(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Entries use the list position as their id and the group numbers that onContextItemSelected
	 * switches on. The track info entry appears only for a non-null item, and the ringtone entry
	 * only on telephony devices.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;  
		int trackNumber = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackNumber)) {
			AudioItem audioItem = playlist.getItem(trackNumber);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) 
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The track info view is kept in trackInfoView, because onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
			.setOnCancelListener(new DismissCancelListener(this))
			.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog infoDialog = new ProgressDialog(this);
			dialog = infoDialog;
			infoDialog.setMessage(getString(R.string.getting_track_info));
			infoDialog.setIndeterminate(true);
			infoDialog.setOnCancelListener(new CancelTaskListener2(this));
			break;
		default:
			return super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so it shares the track that was current when
	 * the menu was created. The refresh item survives only when refreshNeeded is set, and a
	 * spinner requested before the menu existed is shown here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = 
						(ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any pending track info task, drops the service reference, and clears the background
	 * drawables so the image can be freed.
	 */
	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative track numbers are ignored; any other click starts playback of that track.
		int trackNumber = position + listOffset;
		if (trackNumber >= 0) 
			playTrack(trackNumber);
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) 
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so updateListAdapter restores it after the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so ThemeHelper and super also see them; repeat
		// items count as handled only when a playlist exists.
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		// Position is saved on every pause, so updateListAdapter can restore it after the activity
		// is recreated.
		saveListPosition();
		stateSaved = false;
	}

	/**
	 * For the track info dialog, each artist, album, year, shoutcast and description section shows
	 * its heading, line and text only when its text is non-empty, and hides all three otherwise. A
	 * missing title shows the track_has_no_title string. A visible description also posts a
	 * ScrollRunnable for the scroll view.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView trackTitleDialogView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (trackTitleDialogView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) 
							trackTitleDialogView.setText(trackInfoTitle);
						else trackTitleDialogView.setText(getString(R.string.track_has_no_title));
					}
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
						if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
						if (artistLineView != null) artistLineView.setVisibility(View.GONE);
						if (artistView != null) artistView.setVisibility(View.GONE);
					}
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
						if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
						if (albumLineView != null) albumLineView.setVisibility(View.GONE);
						if (albumView != null) albumView.setVisibility(View.GONE);
					}
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
						if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
						if (yearLineView != null) yearLineView.setVisibility(View.GONE);
						if (yearView != null) yearView.setVisibility(View.GONE);
					}
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
						if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
						if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
						if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
					}
					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
						if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollRunnable(this, scrollView));
							}
						}
					} else {
						if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
						if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
						if (descriptionView != null) descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// For the fetch dialog, a live stream fetches metadata only when hasTrackChanged is
			// true, and otherwise shows empty info. An asset reads info from its file descriptor,
			// and any other item reads from its URL. With no pending item, an error toast runnable
			// is posted.
			AudioItem trackItem = trackInfoItem;
			if (trackItem != null) {
				if (trackItem.getSource().isLiveStream()) {
					boolean hasChanged = hasTrackChanged(trackItem.getUrl());
					if (hasChanged) {
						trackInfoItem = trackItem;
						ItemLoadCallback callback = new ItemLoadCallback(this, trackItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
						infoTask = fetchTask;
						fetchTask.execute(trackItem.getUrl());
					} else 
						showTrackInfo(trackItem, TrackInfo2.empty());
				} else {
					trackInfoItem = trackItem;
					InfoLoadCallback callback = new InfoLoadCallback(this, trackItem);
					if (trackItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						infoTask = assetInfoTask;
						try {
							String cachedAssetName = trackItem.getUrl();
							String cachedAssetFolder = playlist != null ? playlist.getFolder() : "Audio116134/playlist_570863_499528_116134";
							// Example: folder "A/b" and URL "x.mp3" give "A/b/x.mp3"; a null or
							// empty folder gives just "x.mp3".
							String cachedAssetPath = cachedAssetFolder != null && !"".equals(cachedAssetFolder) ? cachedAssetFolder + "/" + cachedAssetName : cachedAssetName;
							assetInfoTask.execute(getAssets().openFd(cachedAssetPath));
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are dropped and the
							// info is shown from the item alone.
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) 
								handler.post(new ShowTrackInfoRunnable(this, trackItem));
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						infoTask = streamTask;
						streamTask.execute(trackItem.getUrl());
					}
				}
			} else if (handler != null) 
				handler.post(new ShowErrorToastRunnable(this));
		}
	}
	
	/**
	 * Checks the submenu entries that match the modes stored in preferences, so the menu reflects
	 * the current repeat and shuffle settings.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu shuffleModeMenu = shuffleModeMenuItem.getSubMenu();
			if (shuffleModeMenu != null) {
				int optionId = getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on; 
				MenuItem targetMenuItem = shuffleModeMenu.findItem(optionId);
				if (targetMenuItem != null) 
					targetMenuItem.setChecked(true);
			}
		}
		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu repeatModeMenu = repeatModeMenuItem.getSubMenu();
			if (repeatModeMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int optionId;
				switch (repeatMode) {
				case OFF:
					optionId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					optionId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					optionId = R.id.repeat_mode_all;
					break;
				default:
					optionId = R.id.repeat_mode_off;
					break;
				}
				MenuItem targetMenuItem = repeatModeMenu.findItem(optionId);
				if (targetMenuItem != null) 
					targetMenuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists, it rereads the manager's saved status: EXPANDED expands
	 * again, SAVED reloads with a one-day max age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus playlistStatus = Audio116134_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(MILLISECS_PER_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it once to the list view and clears it.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		AnalyticsTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is in progress; onPause resets the flag.
		stateSaved = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here must match those read in onCreate. The dialog's scroll offset is saved
	 * only while the track info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (trackInfoItem != null) 
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
				if (trackInfoScrollView != null) {
					trackInfoScrollY = trackInfoScrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds only when neither connected nor pending. Each receiver is registered once, guarded by
	 * its null field, and onStop clears them. Until the bind completes, audioService may be null,
	 * and refreshPlaybackControls then leaves the seek bar disabled.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);
		ThemeHelper.applyTheme(this, getSupportActionBar(), listeningFolder);
		podcastMode = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !serviceBindPending) {
			serviceBindPending = true;
			Intent intent = new Intent("com.lorribex.jrwassouf.audio.action.START", 
					null, this, AudioService.class);
			intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio116134$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio116134$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.lorribex.jrwassouf.Audio116134.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.lorribex.jrwassouf.Audio116134.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.lorribex.jrwassouf.Audio116134.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.lorribex.jrwassouf.Audio116134.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.lorribex.jrwassouf.Audio116134.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio116134$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}
		refreshPlaybackControls();
	}
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * sync task, unbinds, and unregisters all three receivers. The cached views are dropped so
	 * they are looked up again, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio116134_PlaylistManager.isSavingOrExpanding(this)) this.savePlaylist();
		}
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		if (serviceConnected || serviceBindPending) {
			unbindService(serviceConnection);
			serviceConnected = false;
			serviceBindPending = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AnalyticsTracker.onStop(this);
	}
	@Override
	protected void onUserLeaveHint() {
	}
}
