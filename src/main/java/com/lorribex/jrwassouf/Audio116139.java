/*
 * Shows one playlist as a list with playback controls and per-track context actions, and keeps
 * those controls in step with a bound AudioService. In onCreate the playlist is either built
 * directly from the track resource arrays or, when those arrays are expandable, requested from
 * Audio116139_PlaylistManager, whose broadcasts deliver it later. Shuffle and repeat modes live in
 * a named preferences file under PLAYLIST_MODE and REPEAT_MODE, and both mode setters apply them
 * to the local playlist and to the service's playlist. Most playback actions reach the service
 * only when isPlaybackActive finds it holds a playlist matching this one. Track info is fetched by
 * a background task picked in onPrepareDialog, and its text fields survive recreation through the
 * saved instance state.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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

/**
 * List screen for this playlist. It binds to AudioService and registers its receivers in onStart,
 * and undoes both in onStop. The playlist arrives through
 * Audio116139_PlaylistManager broadcasts, or is built directly from the track resource arrays.
 */
public class Audio116139 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Context menu group ids. The menu item id carries the list row, so the group id alone selects
	 * the action in onContextItemSelected.
	 */
	private static final int CONTEXT_TRACK_RINGTONE = 1;
	private static final int CONTEXT_TRACK_NOTIFICATION = 2;
	private static final int CONTEXT_TRACK_ALARM = 3;
	private static final int CONTEXT_TRACK_SHARE = 4;
	private static final int CONTEXT_TRACK_INFO = 6;
	/**
	 * The download and playback group ids, 11 to 19, are matched in onContextItemSelected
	 * alongside the track ids above; each menu item's id carries the row, not the action.
	 */
	private static final int CONTEXT_START_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_START_DOWNLOAD_ONLY = 12;
	private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_PLAYBACK_START = 14;
	private static final int CONTEXT_PLAYBACK_RESUME = 15;
	private static final int CONTEXT_PLAYBACK_PAUSE = 16;
	private static final int CONTEXT_PLAYBACK_STOP = 17;
	private static final int CONTEXT_SEEK_TO_ZERO = 18;
	private static final int CONTEXT_DELETE_DOWNLOAD = 19;

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
	 * refreshes the info and progress dialogs every time they are shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Static, so one helper is shared by every instance; onCreate asks it whether the "list"
	 * screen uses home-as-up.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();

	/**
	 * -1 means the theme index is not resolved yet. onCreate resolves it only once, and the result
	 * is used for action bar theming and for the fallback share text.
	 */
	int themeColor = -1;

	private Toast statusToast = null;
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * Last text passed to setTrackTitle. It is saved as "StatusText" and shown again in onCreate
	 * after recreation.
	 */
	String statusText;

	AudioService audioService;
	private Audio116139$AudioServiceReceiver audioServiceReceiver;
	/**
	 * serviceBound is false until a connection reports the bind. serviceBindRequested records that
	 * bindService was already called, so onStart does not bind twice and onStop still unbinds
	 * before the connection callback arrives.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private Audio116139$PlaylistManagerReceiver playlistManagerReceiver;

	boolean finishing = false;

	/**
	 * Local playlist. It stays null until onCreate builds it or a manager broadcast supplies it,
	 * so nearly every method checks it for null first.
	 */
	Playlist playlist;

	/**
	 * Created with the activity's thread, so runnables posted here run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	private TextView trackTitleView;
	private TextView timeTotalView;

	/**
	 * Connections passed to bindService; only audioConnection is bound and unbound in this class.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection3(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection7(this);

	private View trackInfoView;
	// Track info shown in the track info dialog, kept so it can be redisplayed after orientation
	// changes.
	String itemTitle;
	String itemArtist;
	String itemAlbum;
	String itemGenre;
	String itemComment;
	String itemUrl;
	/**
	 * Vertical scroll of the info dialog, read from its scroll view in onSaveInstanceState and
	 * restored from "TrackInfoScrollY".
	 */
	int trackInfoScrollY;
	/**
	 * Set while the track info dialog is showing; onPrepareDialog fills that dialog only when this
	 * is true, and it is saved as "ShowingTrackInfo".
	 */
	boolean dialogVisible;

	/**
	 * Item whose info is being fetched. It is non-null from the context action until showTrackInfo
	 * or a failure clears it, and onSaveInstanceState stores it only in that window.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask loadTask;

	/**
	 * The stream URL whose status page last failed; its track info is shown without fetching.
	 */
	volatile String errorMessage;

	/**
	 * startBlinking and stopBlinking start and stop this ticker. progressRunnable is posted on the
	 * seek bar one second after refreshPlaybackControls while the service is playing.
	 */
	ProgressTicker positionUpdater = new ProgressTicker(new BlinkTaskAlt(this));
	Runnable progressRunnable = new ProgressUpdaterAlt(this);
	private MenuItem refreshMenuItem;
	private ImageView backgroundImage;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * True when the track arrays must go through the playlist manager. It gates saving in onStop
	 * and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * applies it later.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item, and so whether the spinner has a
	 * place to show.
	 */
	private boolean needRefreshAction;
	/**
	 * List scroll state, taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	boolean resumeAfterConnect;

	/**
	 * Builds the share text "title (album, year)", leaving out empty parts, with a web link's URI
	 * after a space. With no title the URI alone is used.
	 */
	private String buildTrackLabel(AudioItem item) {
		// Starts empty, so a null item yields "" and the caller can fall back to other text.
		String message = "";
		if (item != null) {
			message = item.getTitle();
			if ((message != null) && (message.length() > 0)) {
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				// With title "Song", album "A" and year "1999" this gives "Song (A, 1999)"; with
				// only the year it gives "Song (1999)"; with neither, just "Song".
				if (hasAlbum && hasYear) {
					message += " (" + album + ", " + year + ")";
				} else if (hasAlbum || hasYear) {
					message += " (" + (hasAlbum ? album : year) + ")";
				}
				if (item.shouldShareUri()) {
					message += " " + item.getUrl();
				}
			} else {
				message = (item.getUrl() != null) ? item.getUrl() : "";
			}
		}
		// Only a non-empty label is wrapped in the listening_to format; an empty result stays "",
		// which buildShareIntent tests for before using its fallback text.
		return (message.length() > 0) ? getString(R.string.listening_to, message) : "";
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only a manager that reports
	 * PHONE_TYPE_NONE means no phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (telMgr == null)
				|| (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Presents explanation if this is an item we cannot use as a ringtone; otherwise asks the
	 * SetRingtoneService to set it.
	 */
	private void setAsRingtone(int currentIndex, int ringtoneType) {
		// The checks run in order: storage mounted, playlist present, index valid with a non-null
		// item, item not a live stream. Each failure shows its own toast and stops.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (!playlist.isValidIndex(currentIndex) || (playlist.getItem(currentIndex) == null)) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
		} else if (playlist.getItem(currentIndex).getSource().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
					getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		} else if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
			Intent intent = new Intent(this, SetRingtoneService.class);
			intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM",
					playlist.getItem(currentIndex));
			intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER",
					playlist.getFolder());
			intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE",
					ringtoneType);
			startService(intent);
		} else {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the playlist, then
	 * restores the scroll position that saveListPosition stored.
	 */
	void refreshList(ListView listView) {
		// A null list view leaves both the adapter and the scroll position alone.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116139));
			} else {
				((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
			}
			// getPreferences is the activity's own preferences file, not the named file used for
			// the modes. With nothing stored, the list goes to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			getListView().setSelectionFromTop(prefs.getInt("listIndex", 0),
					prefs.getInt("listTop", 0));
		}
	}

	/**
	 * Fills the track info fields from an item and, for live streams, the stream's status.
	 */
	void applyTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
		// The title starts from the item, and the song line and stream statistics are added only
		// for non-empty stream info.
		itemTitle = item.getTitle();
		itemComment = "";
		// The empty TrackInfo2 is compared by identity, so showTrackInfo(item, TrackInfo2.empty())
		// shows only the title and URL.
		if ((trackInfo != null) && (trackInfo != TrackInfo2.empty())) {
			String newline = System.getProperty("line.separator");
			if (trackInfo.getSongTitle().length() > 0) {
				// With title "Station" and song "Tune" the dialog title becomes "Station", a blank
				// line, then "Tune".
				itemTitle += newline + newline + trackInfo.getSongTitle();
			}
			itemComment = new StringBuilder()
					.append(trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(trackInfo.getCurrentListeners()),
							Integer.valueOf(trackInfo.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(trackInfo.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(trackInfo.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(trackInfo.getBitrate())))
					.toString();
		}
		// These are cleared each time, so in the dialog only title, comment and URL rows can be
		// visible; showInfoRow hides empty rows.
		itemArtist = "";
		itemAlbum = "";
		itemGenre = "";
		itemUrl = item.getUrl();
	}

	/**
	 * Clears the in-progress markers, then posts the dialog work to the UI thread.
	 */
	void showTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
		// Clearing trackInfoItem here keeps onSaveInstanceState from storing it, so a recreated
		// activity does not start the fetch again.
		loadTask = null;
		trackInfoItem = null;
		// The dialog work is queued on the UI handler rather than run inside the caller.
		uiHandler.post(new PlayItemTask(this, item, trackInfo));
	}

	/**
	 * @return true if the given uri has already been downloaded to the cache
	 */
	boolean isCached(String uri) {
		// The order of the checks means getFilePath is called only with a bound cache service and
		// a non-empty URI.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the current track and player
	 * state when it holds the same tracks.
	 */
	void transferPlaybackState(Playlist newPlaylist) {
		// With no service or no new playlist nothing is handed over.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist mediaPlaylist = audioService.getPlaylist();
			if (mediaPlaylist != null) {
				// If the service plays a playlist that matches neither the old nor the new one, it
				// is left untouched and the new playlist is not installed.
				if (!mediaPlaylist.matches(playlist) && !mediaPlaylist.matches(newPlaylist)) {
					return;
				}
				int index = mediaPlaylist.getCurrentIndex();
				AudioItem item = audioService.getCurrentItem();
				// The service's index is kept only when it still points at the service's current
				// item. Otherwise the new playlist is searched for that item, first by equality
				// and then by URL. Example: the service is at index 3, and its item there was
				// moved to row 5 of the new list, so the search returns 5.
				if ((index == -1)
						|| !AudioItem.areEqual(mediaPlaylist.getItem(index), item)) {
					index = -1;
					if (item != null) {
						index = newPlaylist.indexOf(item);
						if (index == -1) {
							index = newPlaylist.indexOfUri(item.getUrl());
						}
					}
				}
				// An index of -1, or one past the end of the new list, leaves the new playlist's
				// own current index unchanged.
				if (newPlaylist.isValidIndex(index)) {
					newPlaylist.setCurrentIndex(index);
				}
				// The player state is copied so the new playlist reports the same playing or
				// paused state as the service.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// When the service had no playlist at all, the new one is simply installed.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setImageResource(playlistMode == PlaylistMode.SHUFFLE
					? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
		}
	}

	/**
	 * Uses the same named file that getRepeatMode and getPlaylistMode read. commit writes
	 * synchronously before returning.
	 */
	private void savePreference(String key, String value) {
		getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * Shuffles this playlist, then the service's playlist unless the two are the same playlist,
	 * and persists the mode under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String statusMessage) {
		// The local playlist is updated first, so hasSameOrder below compares against its new,
		// shuffled order.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist targetPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (targetPlaylist != null) {
			targetPlaylist.setPlaylistMode(playlistMode);
			// When the service holds the very list just shuffled, or one already in the same
			// order, it is not shuffled a second time.
			if ((playlistMode == PlaylistMode.SHUFFLE)
					&& ((playlist == null) || !targetPlaylist.hasSameOrder(playlist))) {
				targetPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		savePreference("PLAYLIST_MODE", playlistMode.name());
		// The options menu passes null, and a null or empty message shows no toast.
		showStatusToast(statusMessage);
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// OFF and any other value both show the off icon.
			repeatIndicator.setImageResource(repeatMode == RepeatMode.ONE_TRACK
					? R.drawable.ic_indicator_repeat_one : repeatMode == RepeatMode.ALL_TRACKS
					? R.drawable.ic_indicator_repeat_all : R.drawable.ic_indicator_repeat_off);
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Applies the mode to both the service and this playlist and persists it under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
		// The service and the local playlist are set separately; either may be absent.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		savePreference("REPEAT_MODE", repeatMode.name());
		showStatusToast(statusMessage);
	}

	/**
	 * The pause button shows only while playing from this activity's playlist, and the play button
	 * otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Exactly one of the two buttons is visible. Example: playing is true but the service
		// plays another playlist, so the play button shows.
		boolean showingPause = playing && isPlaybackActive();
		if (playButton != null) {
			playButton.setVisibility(showingPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showingPause ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Start playing the track at the specified list position.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			// The index is set on the local playlist first, so the service receives the playlist
			// already pointing at the chosen row.
			playlist.setCurrentIndex(position);
		}
		// Needs a list adapter to exist; the item is read from the adapter, not from the playlist.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if ((audioItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			// The service's own class and play action are used, with the row sent as TRACK_INDEX.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes refreshPlaybackControls set the title from the
			// service's now-playing text.
			trackTitleView = null;
			// If not yet bound, the same intent is used to bind, and the controls refresh later;
			// otherwise they are refreshed right away.
			if (serviceBound == false) {
				serviceBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackControls();
			}
		}
	}

	/**
	 * Callers must check that audioService is non-null, since its class names the target. The
	 * value -2 means that neither TRACK_INDEX nor PLAYER_TYPE is sent.
	 */
	private void startAudioService(String action, int trackIndex) {
		Intent intent = new Intent(action, null, this, audioService.getClass());
		if (trackIndex != -2) {
			intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
		}
		startService(intent);
	}

	/**
	 * Handles the playback control buttons and the mode indicators. Prev and next go to the
	 * service only while it plays this playlist; otherwise they move this playlist's cursor.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Play hands the local playlist to the service and plays its current index, or index 0
		// when there is no playlist.
		if ((id == R.id.play) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			startAudioService(audioService.getPlayAction(),
					(playlist != null) ? playlist.getCurrentIndex() : 0);
		} else if ((id == R.id.pause) && (audioService != null)) {
			startAudioService(audioService.getPauseAction(), -2);
		} else if ((id == R.id.stop) && (audioService != null)) {
			startAudioService(audioService.getStopAction(), -2);
		} else if ((id == R.id.prev) || (id == R.id.next)) {
			// isPlaybackActive also guarantees that audioService is non-null here.
			if (isPlaybackActive()) {
				startAudioService((id == R.id.prev) ? audioService.getPreviousAction()
						: audioService.getNextAction(), -2);
			} else if (playlist != null) {
				if (id == R.id.prev) {
					playlist.previous();
				} else {
					playlist.next(AdvanceReason.MANUAL);
				}
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
			switch (getRepeatMode()) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			default:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
		}
	}

	/**
	 * Starts the cache service on the item's URI when it is not bound.
	 */
	private void startCacheService(String action, AudioItem audioItem, Boolean autoplay) {
		// Started with the application context, so the intent does not name this activity.
		Intent intent = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
		intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
		// A null autoplay sends no AUTOPLAY extra, which is how the delete action is started.
		if (autoplay != null) {
			intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", autoplay.booleanValue());
		}
		startService(intent);
	}

	/**
	 * Context menu for a track in the list of tracks. The item id is the list row.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu stored the list row as the item id.
		int position = item.getItemId();
		// audioItem is null for an invalid row, and each action checks it before use.
		AudioItem audioItem = ((playlist != null) && playlist.isValidIndex(position))
				? playlist.getItem(position) : null;
		// isCurrent also implies audioService is non-null, which the pause, stop and seek branches
		// rely on.
		boolean isCurrent = (audioService != null) && (playlist != null)
				&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
		switch (item.getGroupId()) {
		case CONTEXT_TRACK_RINGTONE:
			setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case CONTEXT_TRACK_NOTIFICATION:
			setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case CONTEXT_TRACK_ALARM:
			setAsRingtone(position, RingtoneManager.TYPE_ALARM);
			break;
		case CONTEXT_TRACK_INFO:
			if (audioItem != null) {
				trackInfoItem = audioItem;
				showDialog(DIALOG_GETTING_TRACK_INFO);
			}
			break;
		case CONTEXT_START_DOWNLOAD_AND_PLAY:
		case CONTEXT_START_DOWNLOAD_ONLY:
			boolean autoplay = (item.getGroupId() == CONTEXT_START_DOWNLOAD_AND_PLAY);
			// Only cacheable items that are not live streams are downloaded. A bound cache service
			// is called directly; otherwise the download intent starts it.
			if ((audioItem != null) && audioItem.isCacheable()
					&& !audioItem.getSource().isLiveStream()) {
				if (audioCacheService != null) {
					audioCacheService.download(audioItem.getUrl(), false, autoplay);
				} else {
					startCacheService("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
							audioItem, Boolean.valueOf(autoplay));
				}
			}
			break;
		case CONTEXT_CANCEL_DOWNLOAD:
			if ((audioItem != null) && (audioCacheService != null)) {
				audioCacheService.cancelDownload(audioItem.getUrl());
			}
			break;
		case CONTEXT_PLAYBACK_START:
		case CONTEXT_PLAYBACK_RESUME:
			playTrackAt(position);
			break;
		case CONTEXT_PLAYBACK_PAUSE:
		case CONTEXT_PLAYBACK_STOP:
			// Pause and stop act only when the service plays this playlist and the row is its
			// current track.
			if (isCurrent) {
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				startAudioService((item.getGroupId() == CONTEXT_PLAYBACK_PAUSE)
						? audioService.getPauseAction() : audioService.getStopAction(), -2);
			}
			break;
		case CONTEXT_SEEK_TO_ZERO:
			if (isCurrent) {
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				audioService.seekTo(0);
			}
			// The cached progress for the row is reset to 0 even when the row is not playing, as
			// long as both services are bound.
			if ((audioService != null) && (playlist != null) && (audioCacheService != null)) {
				audioCacheService.setProgress(playlist.getItemUri(position), 0);
			}
			// The list is redrawn only when something above may have changed.
			if ((isCurrent || (audioCacheService != null)) && (getListAdapter() != null)) {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
			break;
		case CONTEXT_DELETE_DOWNLOAD:
			if (audioItem != null) {
				if (audioCacheService != null) {
					// A bound cache service deletes at once; otherwise the delete action starts
					// the service without an AUTOPLAY extra.
					audioCacheService.deleteCachedFile(audioItem.getUrl());
				} else {
					startCacheService("com.lorribex.jrwassouf.AudioCache.action.DELETE", audioItem,
							null);
				}
			}
			break;
		case CONTEXT_TRACK_SHARE:
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (audioItem == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The text comes from buildTrackLabel, so it has the same title, album, year and
				// URI rules.
				intent.putExtra(Intent.EXTRA_TEXT, buildTrackLabel(audioItem));
				startActivity(intent);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * A view missing from the layout is skipped, so layouts without some controls still work.
	 */
	private void listen(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls stub is inflated once. With the inflated id set to View.NO_ID, the inflated
		// view keeps the id from its own layout.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(-1);
			TextView playerTitle = (TextView) musicControls.inflate().findViewById(R.id.track_title);
			if (playerTitle != null) {
				playerTitle.setTextColor(ColorParser.parse("#bebebe"));
			}
		}
		playButton = (ImageButton) findViewById(R.id.play);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		listen(R.id.play);
		listen(R.id.pause);
		listen(R.id.prev);
		listen(R.id.next);
		listen(R.id.indicator_shuffle_box);
		listen(R.id.indicator_repeat_box);

		// A value already set is kept, so the theme index is looked up only once per instance.
		if (themeColor == -1) {
			themeColor = ThemeHelper.getThemeIndex(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeHelper.setupActionBar(bar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, bar, themeColor);
		}

		// Register the list, in case user holds down on a track.
		ListView listView = getListView();
		// Long-pressing a row calls onCreateContextMenu with that row's position.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(),
					R.drawable.audio116139_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// True when the saved state shows a track info fetch or dialog. It changes the maximum age
		// passed to the playlist manager below.
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			dialogVisible = savedInstanceState.getBoolean("ShowingTrackInfo");
			errorMessage = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = (trackInfoItem != null) || dialogVisible;
			itemTitle = savedInstanceState.getString("TrackInfoTitle");
			itemArtist = savedInstanceState.getString("TrackInfoArtist");
			itemAlbum = savedInstanceState.getString("TrackInfoAlbum");
			itemGenre = savedInstanceState.getString("TrackInfoGenre");
			itemComment = savedInstanceState.getString("TrackInfoComment");
			itemUrl = savedInstanceState.getString("TrackInfoUrl");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored status text is shown right away, before the service reconnects.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is not busy, this activity decides how to get the playlist. When it is
		// busy, the manager's broadcasts deliver the playlist instead.
		if (!Audio116139_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio116139_track_types,
					R.array.Audio116139_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accept a saved playlist up to a day old, or none when the track info is being
				// restored.
				startPlaylistManager(trackInfoPending ? 0L : 86400000L);
			} else {
				// For a playlist that is not expandable, the playlist is built synchronously from
				// the resource arrays with the stored modes, and the list is filled at once.
				playlist = new PlaylistExpander(this)
						.setPath("Audio116139/playlist_570863_499528_116139")
						.setResources(this, R.array.Audio116139_track_files,
								R.array.Audio116139_track_titles,
								R.array.Audio116139_track_descriptions,
								R.array.Audio116139_track_types)
						.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// Only a fresh start recomputes expandability here; after recreation the restored
			// values are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio116139_track_types,
						R.array.Audio116139_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner appears only during expansion, not during a plain load.
			if (Audio116139_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityChrome.apply(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each item's id is the row, which onContextItemSelected reads back with getItemId.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if ((playlist != null) && (playlist.isValidIndex(position))) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The info entry is offered only when the row has an item; the others are added
				// for any valid row.
				menu.add(CONTEXT_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtones only make sense on a device with a phone.
			if (hasTelephony()) {
				menu.add(CONTEXT_TRACK_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
			}
			menu.add(CONTEXT_TRACK_NOTIFICATION, position, 0,
					R.string.audio_context_menu_notification_sound);
			menu.add(CONTEXT_TRACK_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(CONTEXT_TRACK_SHARE, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to CancelTaskListenerAlt2.
			progressDialog.setOnCancelListener(new CancelTaskListenerAlt2(this));
			return progressDialog;
		case DIALOG_TRACK_INFO:
			// Kept in a field because onPrepareDialog and onSaveInstanceState read the dialog's
			// views through it.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info_audio116139, null);
			return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickFlagListenerAlt(this))
					.setOnCancelListener(new CancelFlagListenerAlt(this)).create();
		case DIALOG_ABOUT:
			return AboutDialogBuilder.createAboutDialog(this);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		MenuItem shareItem = menu.findItem(R.id.share);
		if (shareItem != null) {
			// The share provider gets an intent built when the menu is created, so it reflects the
			// track at that moment.
			ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
			if (provider != null) {
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is applied now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a running info fetch and drops references held by the activity.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the row through the same path as the context menu's start entry.
		playTrackAt(position);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items also pass through ThemeHelper and super. goto_current_track always shows
	 * no_current_track.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items marked unhandled also pass through ThemeHelper and then super.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startAudioService(audioService.getStopAction(), -2);
			}
			break;
		case R.id.refresh:
			// The list position is saved first, so refreshList can restore it once the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			setRepeatMode(RepeatMode.OFF, null);
			break;
		case R.id.repeat_mode_single:
			setRepeatMode(RepeatMode.ONE_TRACK, null);
			break;
		case R.id.repeat_mode_all:
			setRepeatMode(RepeatMode.ALL_TRACKS, null);
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}
		return handled || ThemeHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the scroll position and the playlist's player state and current track each time
		// the screen leaves the foreground.
		saveListPosition();
	}

	/**
	 * Shows a row of the track info dialog with its heading and divider, or hides all three when
	 * the text is empty.
	 */
	private void showInfoRow(int headingId, int lineId, int textId, String text) {
		// Null and empty text both hide the row. trackInfoView must already be inflated, which
		// onCreateDialog does before the dialog is prepared.
		int visibility = ((text != null) && (text.length() > 0)) ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView label = (TextView) trackInfoView.findViewById(textId);
		label.setText(text);
		label.setVisibility(visibility);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The dialog is filled only when dialogVisible is set and the inflated view is kept, and
		// each row is shown only if its text is not empty.
		if ((id == DIALOG_TRACK_INFO) && dialogVisible && (trackInfoView != null)) {
			TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
			title.setText(((itemTitle != null) && (itemTitle.length() > 0)) ? itemTitle
					: getString(R.string.track_has_no_title));
			showInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, itemArtist);
			showInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, itemAlbum);
			showInfoRow(R.id.genre_heading, R.id.genre_line, R.id.genre_text, itemGenre);
			showInfoRow(R.id.comment_heading, R.id.comment_line, R.id.comment_text, itemComment);
			showInfoRow(R.id.url_heading, R.id.url_line, R.id.url_text, itemUrl);
			ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			// The scroll runnable is posted on the scroll view, so it runs after this preparation
			// returns.
			sv.post(new ScrollRunnableAlt(this, sv));
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Live streams are fetched unless the URL equals errorMessage, in which case empty info
			// is shown at once. Assets are opened from the APK, and other items are read by URL.
			AudioItem audioItem = trackInfoItem;
			// With no item to fetch, an error runnable is posted instead of starting a task.
			if (audioItem == null) {
				uiHandler.post(new TrackInfoErrorTaskAlt(this));
			} else if (audioItem.getSource().isLiveStream()) {
				// A URL equal to errorMessage skips the network and shows empty info.
				if (!audioItem.getUrl().equals(errorMessage)) {
					MetadataFetchTask task = new MetadataFetchTask(new PlaybackListenerAlt(this, audioItem));
					loadTask = task;
					task.execute(audioItem.getUrl());
				} else {
					showTrackInfo(audioItem, TrackInfo2.empty());
				}
			} else {
				TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, audioItem);
				if (audioItem.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(callback);
					loadTask = task;
					try {
						String fileName = audioItem.getUrl();
						// The asset path joins the playlist folder and the item's file name.
						// Example: folder "F" and URL "a.mp3" give "F/a.mp3". A null or empty
						// folder leaves the URL as it is.
						String baseFolder = (playlist != null) ? playlist.getFolder()
								: "Audio116139/playlist_570863_499528_116139";
						if ((baseFolder != null) && (!"".equals(baseFolder))) {
							fileName = baseFolder + "/" + fileName;
						}
						AssetFileDescriptor afd = getAssets().openFd(fileName);
						task.execute(afd);
					} catch (IOException e) {
						loadTask = null;
						trackInfoItem = null;
						uiHandler.post(new ShowTrackInfoTaskAlt(this, audioItem));
					}
				} else {
					StreamInfoTask task = new StreamInfoTask(callback);
					loadTask = task;
					task.execute(audioItem.getUrl());
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the modes stored in preferences.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if ((shuffleModeItem != null) && (shuffleModeItem.getSubMenu() != null)) {
			// Reads the stored mode, so the checked entry matches preferences even if the service
			// changed it.
			MenuItem mode = shuffleModeItem.getSubMenu().findItem(
					getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
							: R.id.shuffle_mode_on);
			if (mode != null) {
				mode.setChecked(true);
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if ((repeatModeItem != null) && (repeatModeItem.getSubMenu() != null)) {
			RepeatMode repeatMode = getRepeatMode();
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			MenuItem mode = repeatModeMenu.findItem(repeatMode == RepeatMode.ONE_TRACK
					? R.id.repeat_mode_single : repeatMode == RepeatMode.ALL_TRACKS
					? R.id.repeat_mode_all : R.id.repeat_mode_off);
			if (mode != null) {
				mode.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are reloaded: an EXPANDED status expands again, SAVED reloads a
	 * saved file up to a day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Non-expandable playlists are built in onCreate and are not reloaded on restart.
		if (playlistExpandable) {
			PlaylistStatus status = Audio116139_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistManager(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it once the list has its adapter.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list state is stored both in the field and in the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// Stored only while a fetch is in progress, because showTrackInfo clears it once results
		// arrive.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", errorMessage);
		savedInstanceState.putBoolean("ShowingTrackInfo", dialogVisible);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last value stays in the field.
		if (dialogVisible && (trackInfoView != null)) {
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
		}
		savedInstanceState.putString("TrackInfoTitle", itemTitle);
		savedInstanceState.putString("TrackInfoArtist", itemArtist);
		savedInstanceState.putString("TrackInfoAlbum", itemAlbum);
		savedInstanceState.putString("TrackInfoGenre", itemGenre);
		savedInstanceState.putString("TrackInfoComment", itemComment);
		savedInstanceState.putString("TrackInfoUrl", itemUrl);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ThemeHelper.applyTheme(this, getSupportActionBar(), themeColor);
		// Binds at most once per start; onStop unbinds and clears both flags.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent tmp = new Intent("com.lorribex.jrwassouf.audio.action.START", null, this,
					AudioService.class);
			tmp.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
			bindService(tmp, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when none is held, and onStop unregisters it and clears
		// the field.
		if (audioServiceReceiver == null) {
			IntentFilter stateFilter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
			stateFilter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
			stateFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
			stateFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio116139$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, stateFilter);
		}
		if (playlistManagerReceiver == null) {
			String prefix = "com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.";
			IntentFilter playlistFilter = new IntentFilter(prefix + "PLAYLIST_LOADED");
			playlistFilter.addAction(prefix + "PLAYLIST_NOT_LOADED");
			playlistFilter.addAction(prefix + "PLAYLIST_SAVED");
			playlistFilter.addAction(prefix + "PLAYLIST_EXPANDED");
			playlistFilter.addAction(prefix + "ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio116139$PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, playlistFilter);
		}
		// Also runs when the service is not bound yet; the seek bar then stays disabled until a
		// later refresh.
		refreshPlaybackControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The in-memory playlist is saved only while the playlist manager is not busy.
		if (playlistExpandable && !Audio116139_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next lookups find them again.
		trackTitleView = null;
		seekBar = null;
		// Also clears any pending spinner request.
		hideProgressAction();
	}

	final void setTrackTitle(String title) {
		// Kept even when the view is missing, so it is saved as StatusText.
		statusText = title;
		// The view is looked up only when not cached; a layout without it keeps the text in
		// statusText only.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Only the three RingtoneManager types used by the context menu are accepted; any other value
	 * throws IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	final void setCurrentTimeText(String label) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(label);
		}
	}

	private void setTotalTimeText(String label) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(label);
		}
	}

	/**
	 * Stops the blinking of the paused time display and shows it again.
	 */
	void stopBlinking() {
		// Runs only when the time view has been found; the view is made visible again because
		// blinking may have left it hidden.
		if (timeCurrentView != null) {
			positionUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		positionUpdater.start();
	}

	void resetSeekBar() {
		// Resets both the bar and the "0:00" label, even when the bar is missing.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	private void showStatusToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// One toast is reused, so a new status replaces the text of the one already showing.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			statusToast.setText(message);
			statusToast.show();
		}
	}

	/**
	 * Hands the manager an empty playlist with only path, modes and owner; the track resource ids
	 * travel in the intent. The result comes back as PLAYLIST_EXPANDED and is saved.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116139.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio116139_PlaylistManager.class);
		// The playlist is passed through the manager's static slot, not the intent, and it holds
		// no tracks until the manager expands it.
		Audio116139_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(this)
				.setPath("Audio116139/playlist_570863_499528_116139")
				.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build());
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio116139_track_files);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio116139_track_titles);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio116139_track_descriptions);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio116139_track_types);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
				"Audio116139_playlist.json");
		// Saving after expansion stores the result under the same file name that LOAD reads.
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// Shows the spinner now, or remembers it until the menu exists.
		showProgressAction();
	}

	/**
	 * Defaults to OFF when nothing is stored.
	 */
	final RepeatMode getRepeatMode() {
		// A stored name must match a RepeatMode constant, because valueOf throws for any other
		// string.
		return RepeatMode.valueOf(getSharedPreferences("com.lorribex.jrwassouf.AudioActivity",
				MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Defaults to SEQUENTIAL when nothing is stored.
	 */
	final PlaylistMode getPlaylistMode() {
		// A stored name must match a PlaylistMode constant, because valueOf throws for any other
		// string.
		return PlaylistMode.valueOf(getSharedPreferences("com.lorribex.jrwassouf.AudioActivity",
				MODE_PRIVATE).getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
	}

	/**
	 * Stores the first visible row and its pixel offset for setSelectionFromTop.
	 */
	private void saveListPosition() {
		// Child 0 is the first visible row. Example: row 12 scrolled 30 pixels off the top stores
		// listIndex 12 and listTop -30, which setSelectionFromTop restores.
		View view = getListView().getChildAt(0);
		SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
		edit.putInt("listIndex", getListView().getFirstVisiblePosition());
		edit.putInt("listTop", (view == null) ? 0 : view.getTop());
		if (playlist != null) {
			// The player state and current track are stored as well, only when a playlist exists.
			edit.putString("playerState", playlist.getPlayerState().name());
			edit.putInt("currentTrack", playlist.getCurrentIndex());
		}
		edit.commit();
	}

	/**
	 * @return true if the audio service is playing from this activity's playlist
	 */
	final boolean isPlaybackActive() {
		// The playlists are compared with matches, not by identity.
		return (audioService != null) && (playlist != null)
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Prefers the service's now-playing text, skipping the no_track placeholder, and adds a web
	 * link URI. With no service track it describes the playlist's current item, and falls back to
	 * naming the app.
	 */
	private Intent buildShareIntent() {
		String message = "";
		if ((audioService != null) && (audioService.hasTrack())) {
			String songName = audioService.getNowPlayingText();
			// Empty text and the no_track placeholder are skipped.
			if ((songName != null) && (songName.length() > 0)
					&& (!songName.equals(getString(R.string.no_track)))) {
				message = getString(R.string.listening_to, songName);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.shouldShareUri())) {
				// Example: text "X" and a URI "u" give the listening_to text for "X", a space,
				// then "u"; with no text the URI alone is used.
				message = (message.length() > 0) ? message + " " + item.getUrl() : item.getUrl();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			message = buildTrackLabel(playlist.getCurrentItem());
		}
		// When nothing else produced text, the share falls back to the theme name.
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeColor));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	/**
	 * Persist the current playlist, handed over through the manager's static slot.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116139.PlaylistManager.action.SAVE",
				null, this, Audio116139_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
				"Audio116139_playlist.json");
		// The slot must be set before the service starts, because the SAVE intent carries no
		// playlist.
		Audio116139_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Before the menu exists the request is only remembered; onCreateOptionsMenu applies it.
	 */
	private void showProgressAction() {
		// Once the item exists the spinner is applied and the pending flag cleared; otherwise only
		// the flag is set.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without the menu item, so a later onCreateOptionsMenu shows no spinner.
		progressPending = false;
	}

	/**
	 * Looks the seek bar up again on every call. It is enabled only while the service plays this
	 * playlist.
	 */
	final void refreshPlaybackControls() {
		// The lookup is repeated on every call, because onStop drops the cached seek bar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (isPlaybackActive()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					seekBar.setProgress(audioService.getPosition());
					setCurrentTimeText(TimeFormatter.format(audioService.getPosition()));
					setTotalTimeText(TimeFormatter.format(audioService.getDuration()));
					if (audioService.isPlaying()) {
						// The next progress update is scheduled one second out only while the
						// service is playing.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new seek listener replaces the previous one on each refresh.
				seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// While the service plays another playlist or none, the bar stays disabled and the
				// buttons are left as they are.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Start our service for loading a saved playlist that is no older than the given age.
	 */
	private void startPlaylistManager(long maxAge) {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116139.PlaylistManager.action.LOAD",
				null, this, Audio116139_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
				"Audio116139_playlist.json");
		// onCreate passes 0 when track info is being restored and a day otherwise; onRestart
		// always passes a day.
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
}
