/*
 * Keeps three copies of one playlist in step: the activity's playlist field, the bound service's
 * playlist and the manager's static current playlist. Playlist.matches decides whether the service
 * is playing this screen's list before views or controls react to it. onCreate either requests a
 * load, builds the list from resource arrays, or leaves a running manager job alone, and
 * playlistManagerReceiver installs later results. Shuffle and repeat choices live in a named
 * preferences file and override each list's own modes, while scroll position and player state go
 * to the activity's own preferences. Track info for a row is fetched by a background task started
 * in onPrepareDialog, and the info fields survive recreation through the saved instance state.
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

/**
 * List activity for one playlist, with transport buttons, shuffle and repeat indicators and a
 * per-track context menu. Playback runs in AudioService, which is bound in onStart and unbound in
 * onStop. Loading, expanding and saving the playlist go through Audio116178_PlaylistManager:
 * requests go out as service intents and results come back as broadcasts.
 */
public class Audio116178 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Named preferences file holding the shuffle and repeat choices under the two keys below. List
	 * scroll position and player state go to getPreferences(0) instead, which is a separate
	 * per-activity file.
	 */
	static final String PREFS_FILENAME = "com.lorribex.jrwassouf.AudioActivity";
	static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

	/**
	 * Context menu group ids. onCreateContextMenu adds items with one of these as group and the
	 * row position as item id, and onContextItemSelected switches on the group and turns the id
	 * back into a playlist index.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_OR_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY_FROM_CACHE = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_REWIND = 18;
	private static final int MENU_GROUP_REMOVE_FROM_CACHE = 19;

	/**
	 * Ids passed to showDialog and resolved by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * -1 means not yet resolved; onCreate then reads it from ThemeHelper, and onStart reapplies
	 * it.
	 */
	int themeIndex = -1;
	private static boolean firstRun = true;

	PlaylistLoadTask pendingTask;

	private Audio116178$AudioServiceReceiver audioServiceReceiver;
	private Audio116178$PlaylistManagerReceiver playlistManagerReceiver;
	private PlayerType playerType = PlayerType.STREAM;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The list this screen shows. It stays null until onCreate builds it or a manager broadcast
	 * installs one, and it may be the same object as the service's playlist once it has been
	 * handed over.
	 */
	Playlist playlist;

	/**
	 * Single reused toast, so rapid mode toggles replace its text instead of queueing several
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * Null until the service connection supplies it; onDestroy clears it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean isBound;
	boolean serviceConnected = false;
	/**
	 * Set when a bind is started, so onStart and playTrack do not bind twice. onStop unbinds and
	 * clears it whether or not a connection was made.
	 */
	private boolean bindRequested = false;

	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean playlistExpandable;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * The options menu's refresh item, or null when the menu is not built yet or has no refresh
	 * action. When it is null, showProgress sets progressWhenReady instead, and
	 * onCreateOptionsMenu replays the spinner once the item exists. The flag is also saved across
	 * recreation.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	private boolean progressWhenReady;
	/**
	 * When set, the next updateListAdapter call may start track 0, and the call then clears it.
	 */
	boolean needsPlaylistRefresh;
	private boolean configRetained;
	/**
	 * List view state written in onSaveInstanceState, picked up in onRestoreInstanceState and
	 * applied once in onResume, which then clears it.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to form playlist indices in the click and context menu handlers.
	 */
	private int listOffset;
	boolean pendingPlay = false;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	/**
	 * Created on the thread that builds the activity, so runnables posted through postTrackInfo
	 * run on that thread's looper.
	 */
	private final Handler uiHandler = new Handler();

	private int lastRotation = -1;

	private View trackInfoView;
	/**
	 * Track info dialog state. applyStreamMetadata writes these fields, onSaveInstanceState saves
	 * them and onCreate restores them, so the dialog can be refilled after recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	AudioItem gettingTrackInfoItem;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;
	/**
	 * Persisted under the key LastBad7Html. isValidUrl rejects exactly this URL, so a live stream
	 * with it gets empty info without a new fetch.
	 */
	volatile String lastFailedUrl;
	/**
	 * Last text passed to setTrackTitle. It is saved and restored with the instance state, and the
	 * receiver compares it with no_track to decide whether to blank the title.
	 */
	String statusText;

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnectionV2(
			this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionV2(
			this);

	/**
	 * Ticker driven by stopTimeBlink and startTimeBlink; its runnable is built around this
	 * activity.
	 */
	ProgressTicker timeBlinker = new ProgressTicker(new BlinkRunnableV2(this));

	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnableV2(this);

	/**
	 * Builds the "listening to" text for sharing. The title is followed by artist, album and year
	 * in brackets, comma-separated, with missing parts skipped: title "Song", artist "A" and year
	 * "1999" give "Song (A, 1999)". Untitled items use the URL alone. A null item gives an empty
	 * description, not wrapped in the listening_to format.
	 */
	private String describeItem(AudioItem audioItem) {
		String itemDescription = "";
		
		if (audioItem != null) {
			itemDescription = audioItem.getTitle();
			if (itemDescription != null && itemDescription.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if (hasArtist || hasAlbum || hasYear) {
					itemDescription = itemDescription + " (";
					if (hasArtist) {
						itemDescription = itemDescription + artist;
						if (hasAlbum)
							itemDescription = itemDescription + ", " + album;
						if (hasYear)
							itemDescription = itemDescription + ", " + year;										
					}
					else if (hasAlbum) {
						itemDescription = itemDescription + album;
						if (hasYear)
							itemDescription = itemDescription + ", " + year;										
					}
					else if (hasYear) {
						itemDescription = itemDescription + year;
					}

					itemDescription = itemDescription + ")";
				}
				// Only titled items append their URL, separated by a space, when the item allows
				// URI sharing; untitled items already consist of the URL.
				if (audioItem.shouldShareUri()) {
					if (itemDescription.length() > 0)
						itemDescription = itemDescription + " ";
					itemDescription = itemDescription + audioItem.getUrl();
				}
			}
			else {
				String url = audioItem.getUrl();
				if (url != null && url.length() > 0) {
					itemDescription = audioItem.getUrl();
				}
				else {
					itemDescription = "";
				}
			}
		}

		// An empty description stays empty so callers can substitute the theme name; any other
		// text is wrapped in the listening_to format.
		return itemDescription.length() > 0 ? getString(R.string.listening_to, itemDescription) : "";
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index in range, item
	 * not a live stream, and for ringtones a phone radio. Each failed check shows a toast and
	 * nothing is started. Otherwise SetRingtoneService receives the item, the playlist folder and
	 * the ringtone type.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored JSON playlist. onRestart passes 86,400,000 ms
	 * (1000 * 60 * 60 * 24, one day) as the maximum age. onCreate passes the same value, or 0
	 * while a track-info dialog is being restored.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116178.PlaylistManager.action.LOAD", null, this,
				Audio116178_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116178_playlist.json");
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use, otherwise points the existing one at the current playlist,
	 * then restores the scroll position saved by saveListPosition. The listView argument is only
	 * checked for null; scrolling goes through getListView().
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116178));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// A pending refresh starts track 0 when the service is idle, or when it is stopped
			// while holding a different playlist. && binds tighter than ||, so an idle service
			// starts playback even when it already holds this list.
			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean sameAsService = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isStopped() && !sameAsService) {
					playTrack(0);
				}
				// The flag is cleared even when nothing was played, so each request is checked
				// once.
				needsPlaylistRefresh = false;
			}
		}
	}

	/**
	 * Fills the track-info fields from live stream metadata. A null result, or the object returned
	 * by TrackInfo2.empty() (compared by reference), leaves only the item's title and an empty
	 * stream section. Otherwise the stream's song title follows the item title after a blank line.
	 * The stream section lists status (non-zero reads as online), listener counts and bitrate.
	 * Artist, album and year are always cleared, and the description always comes from the item.
	 */
	void applyStreamMetadata(AudioItem item, TrackInfo2 info) {
		if (info != null && info != TrackInfo2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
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
	 * Clears the pending task and item before posting, so onSaveInstanceState no longer saves
	 * GettingTrackInfo and onPrepareDialog has no item left to refetch. The runnable then receives
	 * the item and the result on uiHandler's thread.
	 */
	void postTrackInfo(AudioItem item, TrackInfo2 info) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnableV2(this, item, info));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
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
	 * Applies the mode to this activity's list and to the service's list. The local list is
	 * reshuffled on every switch to SHUFFLE. The service's list is reshuffled only when there is
	 * no local list or when its order differs from the local one. The mode is then persisted and a
	 * non-empty message is toasted; menu callers pass null to stay silent.
	 */
	private void setShuffleMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences preferences = getSharedPreferences(PREFS_FILENAME, 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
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
	 * Same pattern as setShuffleMode without reordering: the service and the local list get the
	 * mode, then the indicator and the preferences follow.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = getSharedPreferences(PREFS_FILENAME, 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The pause button shows only while playing and while the service's list matches this one;
	 * otherwise the play button shows. Each button is looked up when its cached field is null.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty and the file the service
	 * maps it to exists on disk.
	 */
	boolean isCachedFile(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	// True unless the URL is the one that last failed to give track info.
	boolean isValidUrl(String url) {
		return url != null && !url.equals(lastFailedUrl);
	}

	/**
	 * Starts playback of the item at index. The adapter must already be set, since the item is
	 * read through getListAdapter(). Nothing is sent when the item or the service is missing. The
	 * whole playlist is handed to the service first, then the play action carries the index.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes the next updateSeekBar rewrite the title from
			// the service's now-playing text.
			trackTitleView = null;
			// Binding happens only when not connected, and the intent that started the service is
			// reused for the bind.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands the loaded playlist to the service, keeping the service's current track.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (servicePlaylist != newPlaylist) {
					// A service list describing another playlist is left alone, and the new list
					// is not handed over.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service list's index is trusted only when it points at the item actually
					// playing. Otherwise the playing item is looked up in the new list by
					// equality, then by URI, and -1 from both leaves the new list's own index.
					// Example: service index 4 holds item A while B plays; if B is found at 2 in
					// the new list, 2 becomes current.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's player state, so it carries the current
				// playback state from the start.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no list, in which case the service gets the new
			// one directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are named; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Registers a newly built playlist (path, modes and owner, no resource arrays) as the
	 * manager's current playlist. It then asks the manager to expand it from the four resource
	 * arrays and save it to the JSON file. playlistManagerReceiver hides the spinner shown here on
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder yields null, a toast is shown
	 * and the adapter is refreshed with the existing list.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116178.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio116178_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
				.setPath("Audio116178/playlist_570863_499528_116178")
				.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			// Set before startService, so the static slot already holds this list when the intent
			// is handled.
			Audio116178_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio116178_track_files);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio116178_track_titles);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio116178_track_descriptions);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio116178_track_types);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116178_playlist.json");
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * statusText is updated even when the view cannot be found, so the saved title stays right.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Preferences win: the stored REPEAT_MODE name is used, or OFF when none is stored. A stored
	 * name that is not a RepeatMode constant throws IllegalArgumentException. The playlist,
	 * service and OFF fallbacks apply only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences(PREFS_FILENAME, 0);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same rule as getRepeatMode, with SEQUENTIAL as the stored default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences preferences = getSharedPreferences(PREFS_FILENAME, 0);
		if (preferences != null) {
			playlistMode = PlaylistMode.valueOf(preferences.getString(PLAYLIST_MODE_KEY,
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Records the first visible row and its pixel offset, which updateListAdapter reads back
	 * through setSelectionFromTop. It also records the list's player state and current index.
	 * Example: row 12 scrolled 30 px off the top stores listIndex 12 and listTop -30; with no rows
	 * shown, listTop is 0.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service's playlist matches this one. The receivers use this
	 * to ignore broadcasts about other playlists.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Calls start() on the ticker and forces the time visible, but only once currentTimeView has
	 * been looked up; before that the call does nothing.
	 */
	void stopTimeBlink() {
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE reports no phone radio.
	 */
	private boolean isTelephonyAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text comes from the first source that applies. The first is the service's now-playing
	 * text (skipping no_track), plus the current item's URL when sharing is allowed. The next is
	 * the local list's current item through describeItem, and the last is listening_to with the
	 * theme name. The service branch runs whenever the service has a track, even for another
	 * screen's playlist.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Without a refresh item yet, the request is remembered in progressWhenReady and replayed from
	 * onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Always looks the seek bar up again, since onStop drops the cached one. The bar is enabled
	 * only while the service holds this list; otherwise it is just disabled. Position and duration
	 * of -1 show as 0:00. A new listener is attached on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is filled only when the view cache was cleared, as playTrack and
					// onStop do, so a title set by a broadcast is not overwritten on every
					// refresh.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerV2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The SAVE intent names only the file, so the list to save is placed in the manager's static
	 * slot before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116178.PlaylistManager.action.SAVE", null, this,
				Audio116178_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116178_playlist.json");
		Audio116178_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Calls stop() on the ticker without touching the time view's visibility.
	 */
	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.stop();
		}
	}

	/**
	 * Both modes are read from preferences, so the indicators show the persisted choices rather
	 * than the list's own modes.
	 */
	void updateIndicators() {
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

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Play hands the current playlist to the service again and starts at the
					// list's current index, or at 0 when there is no list.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null)
						trackIndex = playlist.getCurrentIndex();
					intent.putExtra(
							"com.lorribex.jrwassouf.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// Prev and Next go to the service only when it holds this list. Otherwise they
				// only move the local list's cursor and redraw the rows, without starting
				// playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new
				// mode.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL counts as shuffled, so a tap switches it to
				// SEQUENTIAL.
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// Item ids are list row positions, and listOffset turns them into playlist indices before
		// dispatch on the group id. Unknown groups and items with id -1 go to the superclass.
		int targetIndex = item.getItemId();
		if (targetIndex != -1) {
			targetIndex += listOffset;
			switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(targetIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationSoundEnabled) {
					setAsRingtone(targetIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_ALARM_SOUND:
				if (alarmSoundEnabled) {
					setAsRingtone(targetIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem item2 = playlist.getItem(targetIndex);
						if (item2 != null) {
							String itemDescription = describeItem(item2);
							// An item with no usable title or URL falls back to the theme name, as
							// createShareIntent does.
							if (itemDescription.length() == 0) {
								itemDescription = getString(
										R.string.listening_to,
										ThemeHelper.getThemeName(this,
												themeIndex));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");

							shareIntent.putExtra(Intent.EXTRA_TEXT,
									itemDescription);
						} else {
							Toast
									.makeText(
											this,
											R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(targetIndex);
					if (item2 != null) {
						gettingTrackInfoItem = item2;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD_OR_PLAY:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(targetIndex);
					if (item2 != null) {
						// Only cacheable, non-live items download. With a bound cache service the
						// call is direct. Otherwise a DOWNLOAD intent carries the URL and the
						// autoplay flag, which is true here and false for the plain download
						// group.
						if (item2.isCacheable()
								&& !item2.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.getUrl(),
										false, true);
							} else {
								Intent intent = new Intent(
										"com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent
										.putExtra(
												"com.lorribex.jrwassouf.extra.FROM_URI",
												item2.getUrl());
								intent
										.putExtra(
												"com.lorribex.jrwassouf.extra.AUTOPLAY",
												true);
								startService(intent);
							}
						}
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(targetIndex);
					if (item2 != null) {
						if (item2.isCacheable()
								&& !item2.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.getUrl(),
										false, false);
							} else {
								Intent intent = new Intent(
										"com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent
										.putExtra(
												"com.lorribex.jrwassouf.extra.FROM_URI",
												item2.getUrl());
								intent
										.putExtra(
												"com.lorribex.jrwassouf.extra.AUTOPLAY",
												false);
								startService(intent);
							}
						}
					}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem item2 = playlist.getItem(targetIndex);
						if (item2 != null)
							audioCacheService.cancelDownload(item2.getUrl());
					}
				}
				break;
			case MENU_GROUP_PLAY_FROM_CACHE:
				playTrack(targetIndex);
				break;
			case MENU_GROUP_PLAY:
				playTrack(targetIndex);
				break;
			case MENU_GROUP_PAUSE:
				// Pause and Stop act only on the row that is the current track of the list the
				// service holds; other rows are ignored.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(targetIndex)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(targetIndex)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case MENU_GROUP_REWIND:
				if (audioService != null && playlist != null) {
					boolean refreshList = false;
					// Rewinding the playing track seeks to 0 and, with a bound cache service,
					// resets its cached progress. For any other row only the cached progress is
					// reset, which needs the cache service. Rows are redrawn only when one of
					// these happened.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(targetIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist
									.getItemUri(targetIndex), 0);
						refreshList = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist
								.getItemUri(targetIndex), 0);
						refreshList = true;
					}
					if (refreshList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_GROUP_REMOVE_FROM_CACHE:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(targetIndex);
					if (item2 != null) {
						// Deletion goes directly to a bound cache service, otherwise through a
						// DELETE intent carrying the URL.
						if (audioCacheService != null) {
							audioCacheService
									.deleteCachedFile(item2.getUrl());
						} else {
							Intent intent = new Intent(
									"com.lorribex.jrwassouf.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent
									.putExtra(
											"com.lorribex.jrwassouf.extra.FROM_URI",
											item2.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls come from a ViewStub; NO_ID as the inflated id keeps the inflated root's
		// own id, and the button lookups below find views inside it.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (textView != null) {
					// ColorParser may reject the string with IllegalArgumentException, in which
					// case the title keeps its layout colour.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, homeUpHelper
					.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(),
					R.drawable.audio116178_background_image);
		}
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			// setBackgroundColor takes ARGB, so the 0x7f top byte draws the frosting at about half
			// opacity over the background image.
			view.setBackgroundColor(0x7f333333);
		}

		// showingDialog marks a restored pending track-info fetch. Together with showingTrackInfo
		// it makes the load below use a maximum age of 0.
		boolean showingDialog = false;
		// Restores what onSaveInstanceState wrote under the same keys; on a fresh start these
		// fields keep their defaults.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			this.lastFailedUrl = savedInstanceState.getString("LastBad7Html");
			String text = "got mLastBad7Html: " + this.lastFailedUrl;
			this.gettingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (this.gettingTrackInfoItem != null)
				showingDialog = true;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			
			this.progressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		this.needsPlaylistRefresh = false;

		// If the manager is idle, expandable playlists are loaded from the JSON file and others
		// are built now. If it is busy, no new request is made: the playlist stays null and only
		// the refresh action and spinner state are set up.
		if (!Audio116178_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio116178_track_types,
					R.array.Audio116178_track_files);

			if (playlistExpandable) {
				// Show refresh icon in menu
				needRefreshAction = true;

				long milliSecs;
				if (showingTrackInfo || showingDialog) {
					milliSecs = 0; // Just load playlist
				} else {
					milliSecs = 1000 * 60 * 60 * 24; // One day max age
				}

				startPlaylistLoad(milliSecs);
			} else {
				// A non-expandable playlist is built synchronously from the four resource arrays
				// with the persisted modes and shown straight away.
				playlist = new PlaylistExpander(this)
						.setPath("Audio116178/playlist_570863_499528_116178")
						.setResources(this, R.array.Audio116178_track_files,
								R.array.Audio116178_track_titles,
								R.array.Audio116178_track_descriptions,
								R.array.Audio116178_track_types).setSource(
								AdvanceReason.AUTOMATIC).setPlaylistMode(
								this.getPlaylistMode()).setRepeatMode(
								this.getRepeatMode()).setOwner(this.getClass().getName()).build();

				updateListAdapter(listView);
			}
		} else {
			// After recreation, playlistExpandable and needRefreshAction already came from the
			// saved state, so they are recomputed only on a fresh start.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio116178_track_types,
						R.array.Audio116178_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio116178_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActivityChrome.apply(this);

		WindowManager wm = (WindowManager) 
				getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Entries carry the raw list position as item id, and onContextItemSelected adds
		// listOffset again. Nothing is added for rows outside the playlist. The track info entry
		// needs a non-null item, and the ringtone entry also needs a phone radio.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int id = info.position;
		id += listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(id)) {
				AudioItem item = playlist.getItem(id);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneEnabled && isTelephonyAvailable()) {
					menu.add(MENU_GROUP_RINGTONE, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}

				if (notificationSoundEnabled) {
					menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}

				if (alarmSoundEnabled) {
					menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}

				if (shareEnabled) {
					menu.add(MENU_GROUP_SHARE, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, null).create();
			break;

		case DIALOG_GET_TRACK_INFO: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it describes what was
					// playing at that moment.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when a refresh action is needed, and a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressWhenReady) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		// Cancels a running track-info task, passing true to allow interruption, and drops the
		// pending item.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int targetIndex = position;
		targetIndex += listOffset;
		// Negative indices are skipped, but the click is still passed to the superclass.
		if (targetIndex >= 0) {
			playTrack(targetIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stop, refresh, share and goto_current_track mark the item handled. Shuffle items leave
		// processed false, and repeat items do so when there is no playlist, so those are still
		// offered to ThemeHelper and then the superclass.
		boolean processed = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			processed = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first so the adapter refreshed after expansion returns
			// to the same rows.
			saveListPosition();
			expandPlaylist();
			processed = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			processed = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			processed = true;
			break;
		}
		
		return processed || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);

		super.onPause();
		// Saving here keeps the scroll position and player state current if the activity is later
		// killed in the background; configRetained is reset until onRetainNonConfigurationInstance
		// sets it again.
		saveListPosition();
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs each time a managed dialog is shown. For TRACK_INFO it copies the saved fields into
		// the view, and for GET_TRACK_INFO it starts the matching background fetch.
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Each section's heading, divider and text are shown only for a non-empty value; an
			// empty title shows track_has_no_title instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			AudioItem itemToUse = gettingTrackInfoItem;
			if (itemToUse != null) {
				// Live streams go to MetadataFetchTask unless their URL is the one rejected by
				// isValidUrl, in which case empty info is posted at once.
				boolean maybeStream = itemToUse.getSource()
						.isLiveStream();
				if (maybeStream) {
					if (isValidUrl(itemToUse.getUrl())) {
						gettingTrackInfoItem = itemToUse;
						Audio116178TrackListener track = new Audio116178TrackListener(this,
								itemToUse);
						MetadataFetchTask task = new MetadataFetchTask(track);

						trackInfoTask = task;
						task.execute(itemToUse.getUrl());
					} else {
						postTrackInfo(itemToUse, TrackInfo2.empty());
					}
				} else {
					gettingTrackInfoItem = itemToUse;
					Audio116178TrackInfoListener listener = new Audio116178TrackInfoListener(this,
							itemToUse);
					// Assets are opened as file descriptors under the playlist folder, or under
					// the fixed default folder without a playlist. Example: URL track.mp3 with
					// folder F becomes F/track.mp3, while an empty folder leaves the URL as is.
					if (itemToUse.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try {
							String path = itemToUse.getUrl();
							String folder = this.playlist != null ? this.playlist.getFolder()
									: "Audio116178/playlist_570863_499528_116178";
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							task
									.execute(getAssets()
											.openFd(path));
						} catch (IOException e) {
							// If the asset cannot be opened, the task is dropped and empty info is
							// posted instead.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							postTrackInfo(itemToUse, TrackInfo2.empty());
						}
					} else {
						// Any other item is read by StreamInfoTask from its URL.
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(itemToUse.getUrl());
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry matching the persisted mode each time the menu opens; an
		// unknown repeat mode checks Off.
		MenuItem parent = menu.findItem(R.id.shuffle_mode);
		if (parent != null) {
			SubMenu subMenu = parent.getSubMenu();
			if (subMenu != null) {
				PlaylistMode playlistMode = getPlaylistMode();
				MenuItem item = subMenu
						.findItem(playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		parent = menu.findItem(R.id.repeat_mode);
		if (parent != null) {
			SubMenu subMenu = parent.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					break;

				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;

				default:
					break;
				}
				MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Expandable playlists are refreshed on return. An EXPANDED status expands again from
		// resources, and a SAVED status reloads from the file with a one-day maximum age. Any
		// other status leaves the list as is.
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();

			PlaylistStatus playlistStatus = Audio116178_PlaylistManager
					.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				startPlaylistLoad(1000 * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is applied later in onResume, after onCreate has had the chance to set an
		// adapter.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AnalyticsTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (gettingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		outState.putString("LastBad7Html", this.lastFailedUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is written only while the info dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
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

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.onStart(this);

		ThemeHelper.applyTheme(this, getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds with the START action and player type 0. BIND_AUTO_CREATE creates the service if
		// it is not running.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			// Bind to the service
			Intent intent = new Intent("com.lorribex.jrwassouf.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}

		// Receivers are created and registered only when absent. onStop unregisters and nulls
		// them, so each start registers one of each.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio116178$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.lorribex.jrwassouf.Audio116178.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.lorribex.jrwassouf.Audio116178.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.lorribex.jrwassouf.Audio116178.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.lorribex.jrwassouf.Audio116178.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.lorribex.jrwassouf.Audio116178.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio116178$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}

		// Runs at once, but the bar stays disabled until the service is bound and holds this list.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The list is saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable
				&& !Audio116178_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Unbinds whenever a bind was requested, even if the connection never arrived, and clears
		// both flags so the next onStart binds again.
		if (serviceConnected || bindRequested) {
			// Unbind
			unbindService(serviceConnection);
			serviceConnected = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so the next updateSeekBar looks them up again and rewrites the
		// title.
		trackTitleView = null;
		seekBar = null;

		hideProgress();

		AnalyticsTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {

		AudioService audioService = this.audioService;
	}

}
