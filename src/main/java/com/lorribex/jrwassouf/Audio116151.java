/*
 * Shows a bundled playlist as a list with music controls and drives an AudioService that does the
 * playback. When the tracks are expandable, onCreate asks Audio116151_PlaylistManager to load a
 * saved playlist; otherwise it builds one directly from the track resource arrays. The manager
 * answers by broadcast to the playlist-manager receiver, which installs the result here. onStart
 * binds the audio service and registers three receivers; onStop saves the playlist, unbinds the
 * service and unregisters the receivers. Shuffle and repeat choices are persisted in shared
 * preferences and pushed into both this activity's playlist and the service's. A context menu
 * keyed by group id offers ringtone, sharing, track info, playback and cache actions.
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

public class Audio116151 extends SherlockListActivity implements View.OnClickListener {
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * When true, the next updateList call with a bound service may start track 0; updateList
	 * clears it after checking.
	 */
	boolean needsListRefresh = false;
	/**
	 * The playlist shown in the list. The playlist receiver replaces it wholesale after a load or
	 * expansion, and it is compared with the service's playlist through matches() to decide
	 * whether controls follow playback.
	 */
	Playlist playlist;

    /**
     * Theme index; -1 means it hasn't been read yet, so onCreate fetches it once.
     */
    int themeResId = -1;
	/**
	 * Set in onCreateOptionsMenu only while the refresh action is kept. It is null otherwise and
	 * after onStop's hideProgress, and then showProgress only records a pending wheel.
	 */
	private MenuItem refreshMenuItem;
	private PlayerType playerType = PlayerType.STREAM;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * Added to list-view positions to get playlist indices in click and context-menu handling.
	 */
	private int listOffset;
	private Toast toast = null; // reusable toast
	boolean serviceConnected = false; // are we hooked up to AudioService?
	/**
	 * True from a bindService call until onStop unbinds; it keeps onStart and playTrack from
	 * binding a second time.
	 */
	private boolean bindRequested = false;
	volatile String lastBadHtml; // last URL whose track info could not be read
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean pendingFlag = false;
	/**
	 * True while the track info dialog is shown; saved across recreation and checked by
	 * onPrepareDialog before it fills the dialog.
	 */
	boolean showingTrackInfo;
	private Parcelable listState; // for saving the state of the activity's list

	private static boolean firstRun = true;

	private boolean configChanging;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and restored in
	 * onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	PlaylistLoadTask playlistLoadTask;
	private CacheRefreshTaskSecond pendingLoadTask;
	/**
	 * Track whose info is being fetched. It is set by the context menu's track-info choice and
	 * cleared by postTrackInfo, by a failed asset open or by onDestroy; while set, it is saved
	 * across recreation.
	 */
	AudioItem pendingItem;
	/**
	 * The running info task, cancelled in onDestroy and cleared by postTrackInfo.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Set when showProgress ran before the refresh action existed; onCreateOptionsMenu calls
	 * showProgress again when it sees this flag.
	 */
	private boolean progressPending;
	/**
	 * Whether the refresh action stays in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the playlist goes through the manager's load, expand and save steps rather than
	 * being built straight from resources; it gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Created when the activity is constructed; it posts track-info results and error toasts to
	 * that thread's queue.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	String statusText;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	private ServiceConnection audioConnection = new AudioServiceConnection6(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection10(this);
	/**
	 * Started by the audio-service receiver while the service is paused and stopped for the other
	 * states.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new VisibilityToggler(this));

	// for keeping play time updated while activity is shown
	Runnable progressUpdater = new ProgressUpdater4(this);

	/**
	 * Set by the service connection; null before binding and after onDestroy, so most uses check
	 * it first.
	 */
	AudioService audioService;
    private Audio116151$AudioServiceReceiver audioServiceReceiver;
	boolean pendingUnbind;
	AudioCacheService audioCacheService;
	private Audio116151$PlaylistManagerReceiver playlistReceiver;
    private Audio116151$SetRingtoneReceiver setRingtoneReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

	/*
	 * Formats a description of the track for the "listening to" text.
	 */
	private String describeTrack(AudioItem track) {
		// Without a track, desc stays "" and an empty description is returned without
		// listening_to.
		String desc = "";
		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				desc = title;
				final String
						album = track.getAlbum(),
						artist = track.getArtist(),
						year = track.getYear();
				final boolean
						haveAlbum = album != null && album.length() > 0,
						haveArtist = artist != null && artist.length() > 0,
						haveYear = year != null && year.length() > 0;
				// Example: title "T", album "A", no artist and year "1999" give "T (A, 1999)";
				// only an artist "B" gives "T (B)".
				if (haveAlbum || haveArtist || haveYear) {
					desc += " (";
					if (haveAlbum) {
						desc += album;
						if (haveArtist) {
							desc += ", " + artist;
						}
						if (haveYear) {
							desc += ", " + year;
						}
					}
					else if (haveArtist) {
						desc += artist;
						if (haveYear) {
							desc += ", " + year;
						}
					}
					else if (haveYear) {
						desc += year;
					}
					desc += ")";
				}
				// Only tracks marked for URI sharing get their URL appended, after a space.
				if (track.shouldShareUri()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += track.getUrl();
				}
			}
			else {
				// Untitled tracks fall back to the bare URL, without details or the share suffix.
				String path = track.getUrl();
				if (path != null && path.length() > 0) {
					desc = track.getUrl();
				}
			}
		}
		return desc.length() > 0 ? getString(R.string.listening_to, desc) : "";
	}

	/**
	 * Handles the "Set As" choice from the context menu by making the indicated track
	 * the ringtone, notification or alarm sound.
	 *
	 * @param position the clicked position, already adjusted for the list offset.
	 * @param type the RingtoneManager type of ringtone.
	 */
	private void setRingtone(int position, int type) {
		// Without mounted external storage, nothing is sent to the service; the toast names the
		// sound type through ringtoneTypeName.
		if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
		else if (playlist != null) {
			// An out-of-range position yields null and the could-not-get-item toast rather than an
			// exception.
			AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if (item != null) {
				// Live-stream tracks are refused with a toast naming the sound type.
				boolean enabled = item.getSource().isLiveStream();
				if (enabled) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
				}
				else if (! hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
					// Only the ringtone type needs telephony; notification and alarm sounds are
					// allowed without it.
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				}
				else {
					// The item, the playlist folder and the type go to SetRingtoneService, whose
					// result broadcasts reach the set-ringtone receiver.
					Intent svc = new Intent(this, SetRingtoneService.class);
					svc.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item);
					svc.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					svc.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", type);
					startService(svc);
				}
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Asks the playlist manager to load the saved playlist, passing the
	 * maximum age it may have.
	 */
	private void loadPlaylist(long maxage) {
		// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0 when
		// restoring track info and one day (86400000 ms) otherwise; onRestart passes one day.
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116151.PlaylistManager.action.LOAD", null,
				this, Audio116151_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116151_playlist.json");
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxage);
		startService(intent);
	}

	/*
	 * Updates the list for the current playlist and selects the saved position
	 * for the list as well as the current track if need be.
	 *
	 * Called from onCreate, from expandPlaylist() when the playlist can't be built,
	 * and from PlaylistManagerReceiver.onReceive() when the playlist is loaded
	 * or expanded.
	 */
	void updateList(ListView list) {
		if (list != null) {
			// The adapter is created once; later calls swap the new playlist into the same
			// adapter.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio116151);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position that savePosition stored in the activity's own
			// preferences: the first visible row and its top offset.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int y = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, y);
			}
			if (needsListRefresh && playlist != null && audioService != null) {
				// Plays the first track when the service asks for autoplay, or when it is idle and
				// holds a playlist that doesn't match this one.
				boolean newPlaylist = ! playlist.matches(audioService.getPlaylist());
				if (audioService.shouldAutoPlay() || (audioService.isIdle() && newPlaylist)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/*
	 * Fills the track info fields from the given track and its stream metadata.
	 */
	void setTrackInfo(AudioItem track, TrackInfo2 info) {
		// TrackInfo2.empty() is compared by identity; postTrackInfo passes that same instance when
		// a URL already failed.
		if (info != null && info != TrackInfo2.empty()) {
			String newline = System.getProperty("line.separator");
			// Example: track title "Radio" and song "Song" give "Radio", a blank line, then
			// "Song".
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = track.getTitle() + newline + newline + info.getSongTitle();
			}
			else {
				trackInfoTitle = track.getTitle();
			}
			// Status 0 reads as offline and any other value as online; listener counts, peak,
			// maximum and bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = track.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on both paths, so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = track.getDescription();
	}

	/*
	 * Matches the given playlist's current track to the one the service is on,
	 * then hands the playlist to the service.
	 */
	void fixupPlaylist(Playlist list) {
		if (audioService != null && list != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// When the list is the service's own instance, only the player state is copied.
				if (current != list) {
					// A list that doesn't match the service's playlist returns at once, so the
					// service keeps its own playlist.
					if (! current.matches(list)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service playlist's index is used only if its item equals the service's
					// current item. Otherwise the track is looked up in the new list, first as an
					// item and then by URL; with no current track the index becomes -1.
					if (index == -1 || ! AudioItem.areEqual(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							index = list.indexOf(track);
							if (index == -1) {
								index = list.indexOfUri(track.getUrl());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 (track not found) leaves the list's current index as it was.
					if (list.isValidIndex(index)) {
						list.setCurrentIndex(index);
					}
				}
				// The list takes the service's player state so its rows can reflect it.
				list.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist, so a bound service with none takes
			// this list.
			audioService.setPlaylist(list);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Sets the playlist mode.
	 *
	 * This affects a number of items:
	 *
	 * 1. Playlist
	 * 2. The AudioService's playlist
	 * 3. UI icon
	 * 4. Shared preferences
	 *
	 * @param mode the playlist mode.
	 * @param message a message to show in a toaster, or null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// we set the mode in the playlist first so that the playlist will be the correct
		// mode when possibly shuffled below.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);

			// shuffle straight away if user has just set shuffle on
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playlist2 = null;
		if (audioService != null) {
			playlist2 = audioService.getPlaylist();
		}
		if (playlist2 != null) {
			playlist2.setPlaylistMode(mode);

			// shuffle the service's playlist too unless it matches ours
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? ! playlist2.hasSameOrder(playlist) : true)) {
				playlist2.shuffle();
			}
		}
		updateShuffleIcon(mode);
		// The mode is persisted under PLAYLIST_MODE, the key getPlaylistMode reads, so this choice
		// later wins over the playlists' own modes.
		SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates the shuffle icon in the UI.
	 *
	 * @param mode the playlist mode, which determines which icon is shown.
	 */
	void updateShuffleIcon(PlaylistMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
		if (image != null) {
			switch (mode) {
				case SEQUENTIAL:
					image.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					image.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					image.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the following things:
	 *
	 * 1. AudioService
	 * 2. Playlist
	 * 3. Repeat mode icon
	 * 4. Shared preferences
	 *
	 * @param mode the repeat mode
	 * @param message message to show in a toaster, or null
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// set the repeat mode in the service
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		// set the repeat mode in the most current playlist
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);

		// set the repeat mode in shared preferences
		SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				// REPEAT_MODE is the key getRepeatMode reads. The enum name is stored, so a stored
				// name must remain a RepeatMode constant for valueOf to accept it.
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat icon in the UI.
	 *
	 * @param mode the repeat mode, which determines what icon is displayed.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
		if (image != null) {
			switch (mode) {
				case OFF:
					image.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					image.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					image.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					image.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/*
	 * Shows the pause button while the service plays this playlist, and the
	 * play button otherwise.
	 */
	void updateButtons(boolean isPlaying) {
		// Even when isPlaying is true, the pause button appears only while the service holds this
		// activity's playlist.
		boolean playing = isPlaying && isServicePlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * Returns true if the track's file exists in the audio cache.
	 */
	boolean isCached(String uri) {
		// True only when a cache service is bound, the URI is non-empty and a file exists at the
		// path the cache service gives for it.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/*
	 * Returns true if and only if the URL is different from the last one seen
	 * with a bad HTML response.
	 */
	boolean isNewTrackUrl(String currentUrl) {
		// A null URL counts as not new.
		if (currentUrl != null) {
			if (! currentUrl.equals(lastBadHtml)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the track to be played for the selected row, and starts playing it.
	 *
	 * @param position the position, already adjusted for the list's offset if any
	 */
	void playTrack(int position) {
		if (playlist != null) {
			// The current index is set before the item and service checks, so the list's selection
			// changes even when nothing ends up playing.
			playlist.setCurrentIndex(position);
		}
		// Requires the list adapter that updateList creates.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if  (audioService != null) {
				// The service receives this playlist, is refreshed and has autoplay turned off
				// before the play intent carries the chosen index.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", position);
				startService(intent);
				// Clearing the cached title view makes updateControls set the title again from the
				// service.
				trackTitleView = null;
				// When the service isn't connected, the same intent is used to bind it; otherwise
				// the controls are refreshed right away.
				if (! serviceConnected) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateControls();
				}
			}
		}
	}

	/**
	 * Shows a toaster that is reused for all invocations.
	 *
	 * @param message the message to show or null if nothing should be shown
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is reused, so quick successive messages replace its text.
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
	 * Returns the name of the given RingtoneManager.TYPE_xxx constant, used in
	 * error messages.
	 *
	 * @param forType the type
	 * @return string name from string resources
	 * @throws IllegalArgumentException if forType not a known type.
	 */
	private String ringtoneTypeName(int forType) {
		String name;
		switch (forType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound); break;
			default:
				throw new IllegalArgumentException("Invalid type: " + forType);
		}
		return name;
	}

	/*
	 * Sets total time.
	 */
	private void setTotalTime(String value) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(value);
		}
	}

	/*
	 * Sets current time.
	 */
	final void setCurrentTime(String value) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(value);
		}
	}

	/*
	 * Asks the playlist manager to expand the playlist from the track resources.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116151.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio116151_PlaylistManager.class);
		// This local shadows the field. It only seeds the manager through setCurrentPlaylist; the
		// field changes when PLAYLIST_EXPANDED arrives.
		Playlist playlist = new PlaylistExpander(this)
				.setPath("Audio116151/playlist_570863_499528_116151")
				.setSource(AdvanceReason.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			Audio116151_PlaylistManager.setCurrentPlaylist(playlist);
			// The manager gets the four resource-array ids to expand from and saves to the same
			// JSON file that loadPlaylist and savePlaylist use.
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio116151_track_files);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio116151_track_titles);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio116151_track_descriptions);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio116151_track_types);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116151_playlist.json");
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The wheel stays up until the playlist receiver hides it on PLAYLIST_EXPANDED or
			// ERROR_EXPANDING.
			showProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// With nothing built, the list is redrawn with the existing playlist.
			updateList(getListView());
		}
	}

	/*
	 * Sets the title of the currently playing track.
	 *
	 * As a side effect, this function remembers the title in statusText, which
	 * can be used if setTrackTitle() is called after trackTitleView is set back
	 * to null when the activity stops.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/*
	 * Returns the repeat mode last set by the user, using the following
	 * logic:
	 *
	 * 1. If shared prefs are set, use the most recently set value.
	 * 2. If shared prefs haven't been previously initialized, use the value from
	 *    the playlist if the playlist exists.
	 * 3. if no playlist exists, use the value from the audio service.
	 * 4. If no audio service exists, return RepeatMode.OFF to turn it off.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode res = null;
		SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		// Because the preference read has a default, the fallbacks below run only when
		// getSharedPreferences returns null. A stored name that isn't a RepeatMode constant makes
		// valueOf throw.
		if (prefs != null) {
			res = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (res == null) {
			if (playlist != null) {
				res = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				res = audioService.getRepeatMode();
			}
			else {
				res = RepeatMode.OFF;
			}
		}
		return res;
	}

	/*
	 * Returns the playlist mode last set by the user, using the following
	 * logic:
	 *
	 * 1. If shared prefs are set, use the most recently set value.
	 * 2. If shared prefs haven't been previously initialized, use the value from
	 *    the playlist if the playlist exists.
	 * 3. if no playlist exists, use the value from the audio service.
	 * 4. If no audio service exists, return PlaylistMode.SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode res = null;
		SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		// As in getRepeatMode, the default makes the fallbacks run only without preferences, and
		// an unknown stored name makes valueOf throw.
		if (prefs != null) {
			res = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (res == null) {
			if (playlist != null) {
				res = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				res = audioService.getPlaylistMode();
			}
			else {
				res = PlaylistMode.SEQUENTIAL;
			}
		}
		return res;
	}

	/**
	 * Saves and records various bits of state into shared prefs.
	 */
	private void savePosition() {
		int itemIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// Storing the first child's top offset lets updateList restore the exact scroll position
		// rather than just the row; an empty list stores 0.
		int topPos = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", itemIndex);
				ed.putInt("listTop", topPos);
				if (playlist != null) {
					// The player state is stored by enum name along with the current track index.
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/*
	 * Returns true if and only if the service is currently playing the
	 * global playlist instance.
	 */
	final boolean isServicePlayingPlaylist() {
		// Uses matches() rather than ==, so a separate instance that matches the service's
		// playlist still counts.
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Returns true if and only if this device has a telephony service.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = false;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager the device is treated as having telephony; otherwise any
		// phone type except PHONE_TYPE_NONE counts.
		if (tm == null) {
			hasTelephony = true;
		}
		else {
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = true;
			}
		}
		return hasTelephony;
	}

	/**
	 * Creates an intent for sharing the current track.
	 *
	 * @return the intent
	 */
	private Intent createShareIntent() {
		String desc = "";
		// The service's now-playing text is preferred, and the no-track placeholder is never put
		// into the share text.
		if (audioService != null && audioService.hasTrack()) {
			String statusText = audioService.getNowPlayingText();
			if (statusText != null && statusText.length() > 0
					&& ! statusText.equals(getString(R.string.no_track))) {
				desc = getString(R.string.listening_to, statusText);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (track.shouldShareUri()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += track.getUrl();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Without a service track, the playlist's current item is described instead.
			desc = describeTrack(playlist.getCurrentItem());
		}
		// Falls back to a listening-to line built from the theme name.
		if (desc.length() == 0) {
			desc = getString(R.string.listening_to,
					ThemeHelper.getThemeName(this, themeResId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, desc);
		return intent;
	}

	/**
	 * Shows an indeterminate progress wheel in place of the refresh action for
	 * work happening in the background.
	 *
	 * If the refresh action isn't available yet, the wheel is shown once the
	 * options menu is created.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Cancels any spinning progress wheel indicating work in the background.
	 */
	void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Updates controls when the activity is started or the audio service connects.
	 */
	final void updateControls() {
		// Looked up on every call because onStop nulls seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean haveAudioService = audioService != null;
			// The bar stays disabled unless the service holds this activity's playlist.
			if (haveAudioService && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				boolean hasTrack = audioService.hasTrack();
				if (hasTrack) {
					// The bar's maximum is the track duration, so positions from POSITION_CHANGED
					// can be set as progress directly.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					// A position of -1 resets the bar and time to 0; a duration of -1 likewise
					// shows 0:00.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					pos = audioService.getDuration();
					if (pos != -1) {
						setTotalTime(TimeFormatter.format(pos));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// The progress updater is first posted one second later, and only while
						// the service is playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// Each call installs a fresh seek listener, then sets the buttons from the
				// service's playing flag.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
				updateButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/*
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116151.PlaylistManager.action.SAVE", null,
				this, Audio116151_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116151_playlist.json");
		// The manager saves whatever playlist it holds as current, so this instance is registered
		// before the SAVE intent starts it.
		Audio116151_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						// Play hands this playlist to the service and starts at its current index,
						// or at 0 when there is no playlist.
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
						Intent start = new Intent(audioService.getPlayAction(), null,
								this, audioService.getClass());
						start.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", playlist != null ?
								playlist.getCurrentIndex() : 0);
						start.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
						startService(start);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						Intent pause = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(pause);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent stop = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(stop);
					}
					break;
				case R.id.prev:
					// When the service isn't on this playlist, previous and next only move the
					// list's own current index and redraw the rows; nothing plays.
					if (isServicePlayingPlaylist()) {
						Intent prev = new Intent(audioService.getPreviousAction(), null,
								this, audioService.getClass());
						startService(prev);
					}
					else if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isServicePlayingPlaylist()) {
						Intent next = new Intent(audioService.getNextAction(), null,
								this, audioService.getClass());
						startService(next);
					}
					else if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					RepeatMode newMode;
					RepeatMode currentMode = getRepeatMode();
					// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
					// toast at each step.
					switch (currentMode) {
						case OFF:
							newMode = RepeatMode.ONE_TRACK;
							setRepeatMode(newMode, getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							newMode = RepeatMode.ALL_TRACKS;
							setRepeatMode(newMode, getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							newMode = RepeatMode.OFF;
							setRepeatMode(newMode, getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
					break;
			}
		}
	}

	/**
	 * Handles the context menu for audio.
	 *
	 * @param item the chosen item
	 * @return true if the item was handled
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean res = true;
		// The item id carries the list row and the group id the action, as onCreateContextMenu
		// adds them.
		int position = item.getItemId();
		switch (position) {
			// An id of -1 goes straight to the superclass.
			case -1:
				res = super.onContextItemSelected(item);
				break;
			default:
				// Example: list row 3 with listOffset 2 acts on playlist index 5.
				position += listOffset;
				switch (item.getGroupId()) {
					case 1: // Ringtone
						if (ringtoneEnabled) {
							setRingtone(position, RingtoneManager.TYPE_RINGTONE);
						}
						break;
					case 2: // Notification sound
						if (notificationEnabled) {
							setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
						}
						break;
					case 3: // Alarm sound
						if (alarmEnabled) {
							setRingtone(position, RingtoneManager.TYPE_ALARM);
						}
						break;
					case 4: // Share
						if (shareEnabled) {
							Intent shareIntent = null;
							if (playlist != null) {
								AudioItem track = playlist.getItem(position);
								if (track != null) {
									String desc = describeTrack(track);
									// Same theme-name fallback as createShareIntent when the track
									// gives no description.
									if (desc.length() == 0) {
										desc = getString(R.string.listening_to,
												ThemeHelper.getThemeName(this, themeResId));
									}
									shareIntent = new Intent(Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
									shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
								}
								else {
									Toast.makeText(this, R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG).show();
								}
							}
							else {
								Toast.makeText(this, R.string.error_no_playlist,
										Toast.LENGTH_LONG).show();
							}
							if (shareIntent != null) {
								startActivity(shareIntent);
							}
						}
						break;
					case 6: // Track info
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(position);
							if (item2 != null) {
								// The item is kept for onPrepareDialog, which starts the fetch
								// when the progress dialog is prepared.
								pendingItem = item2;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
						break;
					case 11: // Download and play
						if (playlist != null) {
							AudioItem track = playlist.getItem(position);
							// Only cacheable, non-live tracks are downloaded. With the cache
							// service bound it is called directly; otherwise a DOWNLOAD intent
							// with AUTOPLAY true starts the service.
							if (track != null && (track.isCacheable())) {
								boolean enabled = track.getSource().isLiveStream();
								if (! enabled) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(track.getUrl(), false, true);
                                    }
                                    else {
                                        Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", track.getUrl());
                                        intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
								}
							}
						}
						break;
					case 12: // Download
						if (playlist != null) {
							AudioItem track = playlist.getItem(position);
							// Same as the previous case, but with the last download argument false
							// and AUTOPLAY false.
							if (track != null && (track.isCacheable())) {
								boolean enabled = track.getSource().isLiveStream();
								if (! enabled) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(track.getUrl(), false, false);
                                    }
                                    else {
                                        Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", track.getUrl());
                                        intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
								}
							}
						}
						break;
					case 13: // Cancel download
						// Cancelling needs a bound cache service; no intent is sent otherwise.
						if (playlist != null && audioCacheService != null) {
							AudioItem track = playlist.getItem(position);
							if (track != null) {
								audioCacheService.cancelDownload(track.getUrl());
							}
						}
						break;
					case 14: // Play
						// Groups 14 and 15 both play the chosen track.
						playTrack(position);
						break;
					case 15: // Play
						playTrack(position);
						break;
					case 16: // Pause
						// only if the selected track is the one the service is on
						if (audioService != null && playlist != null) {
							// Pause acts only when the chosen row is the current track of this
							// playlist and that playlist matches the service's.
							boolean valid = playlist.matches(audioService.getPlaylist());
							if (valid) {
								valid = playlist.isCurrentIndex(position);
								if (valid) {
									audioService.refreshPlaylist();
									audioService.setAutoPlay(false);
									Intent pause = new Intent(audioService.getPauseAction(), null,
											this, audioService.getClass());
									startService(pause);
								}
							}
						}
						break;
					case 17: // Stop
						// only if the selected track is the one the service is on
						if (audioService != null && playlist != null) {
							// Stop follows the same rule as pause.
							boolean valid = playlist.matches(audioService.getPlaylist());
							if (valid) {
								valid = playlist.isCurrentIndex(position);
								if (valid) {
									audioService.refreshPlaylist();
									audioService.setAutoPlay(false);
									Intent stop = new Intent(audioService.getStopAction(), null,
											this, audioService.getClass());
									startService(stop);
								}
							}
						}
						break;
					case 18: // Reset
						// Resets the cached progress to 0. When the service is on this very track, its
						// start position is reset to 0 first.
						if (audioService != null && playlist != null) {
                            boolean isPlayingTrack;
                            boolean valid;
                            boolean deleted = false;
                            // the service is on the selected track, so release it first
                            isPlayingTrack = playlist.matches(audioService.getPlaylist());
                            if (isPlayingTrack) {
                                valid = playlist.isCurrentIndex(position);
                                if (valid) {
                                    audioService.refreshPlaylist();
                                    audioService.setAutoPlay(false);
                                    audioService.seekTo(0);
                                    if (audioCacheService != null) {
                                        audioCacheService.setProgress(playlist.getItemUri(position), 0);
                                    }
                                    deleted = true;
                                }
                            }
                            // If the service isn't on that track, only the stored progress is
                            // zeroed; without a cache service nothing changes and the rows aren't
                            // redrawn.
                            if (! deleted && audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                                deleted = true;
                            }

                            // refresh the rows so that they reflect the reset
                            if (deleted) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
						}
						break;
					case 19: // Delete saved file
						if (playlist != null) {
							AudioItem track = playlist.getItem(position);
							if (track != null) {
                                // The file is deleted through the bound cache service, or else
                                // through a DELETE intent that starts it.
                                if (audioCacheService != null) {
                                    audioCacheService.deleteCachedFile(track.getUrl());
                                }
                                else {
                                    Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", track.getUrl());
                                    startService(intent);
                                }
							}
						}
						break;
					default:
						res = super.onContextItemSelected(item);
						break;
				}
				break;
		}
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub; a null result hides the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView view = (TextView) controls.findViewById(R.id.track_title);
				if (view != null) {
					try {
						// A colour that fails to parse is ignored, leaving the layout's own
						// colour.
						view.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException iax) {
					}
				}
			}
		}
        // The buttons are cached in fields that updateButtons also fills on demand.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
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
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		if (themeResId == -1) {
			themeResId = ThemeHelper.getThemeIndex(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ThemeHelper.setupActionBar(ab, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, ab, themeResId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(),
					R.drawable.audio116151_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// Track-info state counts as restored when the dialog was showing or a fetch was pending;
		// that also makes loadPlaylist use a maximum age of 0.
		boolean restoreTrackInfoState = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			if (showingTrackInfo) {
				restoreTrackInfoState = true;
			}
			// These keys mirror those written by onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				restoreTrackInfoState = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// A saved title is put back on the view at once.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsListRefresh = false;

		// If the manager is already loading or expanding, no new request is made here; its
		// broadcast installs the playlist when it arrives.
		if (! Audio116151_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio116151_track_types,
					R.array.Audio116151_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is one day.
				long maxage = (restoreTrackInfoState ? 0 : 86400000);
				loadPlaylist(maxage);
			}
			else {
				// Non-expandable playlists are built synchronously from the resource arrays and
				// shown at once.
				playlist = new PlaylistExpander(this)
						.setPath("Audio116151/playlist_570863_499528_116151")
						.setResources(this,
								R.array.Audio116151_track_files,
								R.array.Audio116151_track_titles,
								R.array.Audio116151_track_descriptions,
								R.array.Audio116151_track_types)
						.setSource(AdvanceReason.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateList(list);
			}
		}
		else {
			// the playlist manager is still loading or expanding
			if (savedInstanceState == null) {
				// Expandability is recomputed only on a fresh start; after recreation the restored
				// flags are kept.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio116151_track_types,
						R.array.Audio116151_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion shows the wheel; a load in progress doesn't.
			if (Audio116151_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityChrome.apply(this);

		// remember the rotation the activity was created in
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The raw row is used as the item id; onContextItemSelected adds listOffset when the item
		// is chosen.
		int position = info.position;

		position += listOffset;
		// A position outside the playlist gets no menu items.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item is offered only on devices with telephony.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its fields and scroll view.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogOkListener3(this))
						.setOnCancelListener(new DialogCancelListener4(this))
						.create();
				break;
			case DIALOG_ABOUT:
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogCancelTaskListener3(this));
				dialog = progress;
				break;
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
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once, when the menu is created, from the track
					// playing at that moment.
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Without the refresh action, refreshMenuItem stays null and showProgress only records a
		// pending wheel.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Cancels a running track-info fetch and drops the pending item and the service reference.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// A negative index is ignored.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stop = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stop);
				}
				result = true;
				break;
			case R.id.refresh:
				// Refresh saves the scroll position first, then expands the playlist again from
				// resources.
				savePosition();
				expandPlaylist();
				result = true;
				break;
			case R.id.shuffle_mode_on:
				// Shuffle items leave result false, so they also reach ThemeHelper and the
				// superclass.
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items need a playlist; without one nothing changes and the item is passed
				// on.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}
		// Items not handled above are offered to ThemeHelper, then to the superclass.
		if (result || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			result = true;
		}
		return result;
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause, so updateList can restore it.
		savePosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section (artist, album, year, stream info, description) shows its heading,
			// divider and text only when its value is non-empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					// An empty title shows the no-title string.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						view.setText(trackInfoTitle);
					}
					else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) view.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				view = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) view.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				view = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) view.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) view.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				view = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so that it runs after the dialog has laid out
							// its text.
							scrollView.post(new ScrollToRunnable(this, scrollView));
						}
					}
				}
				else {
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) view.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			if (pendingItem != null) {
				// Live streams fetch stream metadata, asset tracks read the asset file, and other
				// tracks run a stream info task; each reports through a listener bound to the
				// item.
				boolean isStreaming = pendingItem.getSource().isLiveStream();
				if (isStreaming) {
					// A URL that already failed skips the fetch and shows the track with
					// TrackInfo2.empty().
					if (isNewTrackUrl(pendingItem.getUrl())) {
						final AudioItem item = pendingItem;
						PlaybackEventListener listener = new PlaybackEventListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						pendingTask = task;
						task.execute(item.getUrl());
					}
					else {
						// this URL already failed, so show the track without stream metadata
						final AudioItem item = pendingItem;
						postTrackInfo(item, TrackInfo2.empty());
					}
				}
				else {
					final AudioItem item = pendingItem;
					MetadataLoadListener listener = new MetadataLoadListener(this, item);
					boolean isAssetFolder = item.isAsset();
					if (isAssetFolder) {
						AssetInfoTask task = new AssetInfoTask(listener);
						pendingTask = task;
						try {
							String path = item.getUrl();
							String audioFolder = playlist != null ? playlist.getFolder()
									: "Audio116151/playlist_570863_499528_116151";
							// Example: folder "music" and URI "a.mp3" give "music/a.mp3". While
							// playlist still loads, the folder it is built with is used.
							if (audioFolder != null && ! "".equals(audioFolder)) {
								path = audioFolder + "/" + path;
							}
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (IOException iox) {
							// On failure the pending fetch and item are cleared, and a runnable
							// carrying the item is posted to the handler.
							iox.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable2(this, item));
							}
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(listener);
						pendingTask = task;
						task.execute(item.getUrl());
					}
				}
			}
			else {
				if (handler != null) {
					// Without a pending item, an error toast runnable is posted.
					handler.post(new ErrorToastRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu sub = shuffleItem.getSubMenu();
			if (sub != null) {
				int itemId;
				// Checks the submenu items that match the persisted shuffle and repeat modes.
				switch (getPlaylistMode()) {
					case SEQUENTIAL:
						itemId = R.id.shuffle_mode_off;
						break;
					case SHUFFLE:
						itemId = R.id.shuffle_mode_on;
						break;
					default:
						itemId = R.id.shuffle_mode_on;
						break;
				}
				MenuItem subItem = sub.findItem(itemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		// The same variable is reused for the repeat submenu.
		shuffleItem = menu.findItem(R.id.repeat_mode);
		if (shuffleItem != null) {
			SubMenu sub = shuffleItem.getSubMenu();
			if (sub != null) {
				int itemId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						itemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						itemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem subItem = sub.findItem(itemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// expand or reload the playlist depending on what the playlist manager did last
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			// The manager's last status decides: EXPANDED expands again, SAVED reloads with a
			// one-day maximum age, and any other status does nothing.
			PlaylistStatus status = Audio116151_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied and cleared in onResume.
		listState = savedInstanceState.getParcelable("listState");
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

	/*
	 * Notes that the activity is being recreated for a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in the field, as onResume expects.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The live scroll offset is saved only while the dialog shows; otherwise no offset
				// is written and onCreate restores 0.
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);
		ThemeHelper.applyTheme(this, getSupportActionBar(), themeResId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only when neither connected nor already requested; onStop resets both flags.
		if (! serviceConnected && ! bindRequested) {
			bindRequested = true;
			Intent service = new Intent("com.lorribex.jrwassouf.audio.action.START", null,
					this, AudioService.class);
			service.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
			bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered once per start, since onStop unregisters it and
		// nulls the field.
		if (audioServiceReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio116151$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio116151$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio116151$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Controls are refreshed now, and again as service broadcasts arrive.
		updateControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves only manager-backed playlists, and only when the manager isn't already saving or
		// expanding.
		if (playlistExpandable &&
				! Audio116151_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
		}
		// Unbinds even when only a bind request is outstanding, then resets both flags so onStart
		// can bind again.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The views are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		// Hides any wheel and forgets a pending one.
		hideProgress();
		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/*
	 * Called when the track info for the track info dialog has been gathered,
	 * or couldn't be. Clears the pending fetch and posts the result to the
	 * UI thread.
	 */
	void postTrackInfo(AudioItem trackAtStart, TrackInfo2 trackInfo) {
		// Clearing pendingItem here means a later recreation won't restart the fetch, since
		// onSaveInstanceState only saves a non-null item.
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PreparePlaybackRunnable(this, trackAtStart, trackInfo));
		}
	}
}
