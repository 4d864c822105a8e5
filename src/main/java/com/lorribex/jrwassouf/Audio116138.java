/*
 * Runs the screen that lists one bundled audio playlist and controls its playback through a bound
 * AudioService. onCreate builds the views and then either builds the playlist directly or asks
 * Audio116138_PlaylistManager to load a saved list or expand a fresh one. Results come back as
 * broadcasts to the receiver classes, which call into this activity's package-private fields and
 * methods. onStart binds the service and registers three receivers, and onStop saves the playlist,
 * unbinds and unregisters them, so the callbacks act only between those calls. Repeat and shuffle
 * modes are kept in shared preferences, and each change goes to both the local playlist and the
 * service's.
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

public class Audio116138 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * These are context menu group ids: onContextItemSelected switches on the group, while the
	 * item id carries the clicked row position.
	 */
	private static final int CONTEXT_TRACK_RINGTONE = 1;
	private static final int CONTEXT_TRACK_NOTIFICATION = 2;
	private static final int CONTEXT_TRACK_ALARM = 3;
	private static final int CONTEXT_TRACK_SHARE = 4;

	private static final int CONTEXT_TRACK_INFO = 6;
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
	 * Dialog ids passed to showDialog: onCreateDialog builds each dialog and onPrepareDialog fills
	 * it each time it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static boolean initialized = true;

	/**
	 * This helper is shared by all instances and is only asked whether the action bar uses
	 * home-as-up for the "list" screen.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper.getThemeIndex.
	 */
	int themeColor = -1;

	// By default, we'll play streams, not download for later playback.
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast is reused, so quick mode changes replace its text instead of stacking several
	 * toasts.
	 */
	private Toast statusToast = null;
	/**
	 * refreshPlaybackControls and resetSeekBar find the seek bar again, and onStop sets it to
	 * null.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;

	/**
	 * This holds the last text passed to setTrackTitle. It is saved as StatusText and compared
	 * with no_track to decide whether a stop clears the title.
	 */
	String statusText;

	/**
	 * This class never assigns it except to clear it in onDestroy, so callers check it for null
	 * before use.
	 */
	AudioService audioService;
	private Audio116138$AudioServiceReceiver audioServiceReceiver;
	/**
	 * serviceBound is true once connected. serviceBindRequested stops onStart and playTrackAt from
	 * binding again while a bind is still pending. onStop unbinds and clears both when the service
	 * was bound or a bind is still pending.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * When this is bound, downloads, deletes, progress resets and isCached use it directly. When
	 * it is null, downloads and deletes fall back to startService intents.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private Audio116138$SetRingtoneReceiver setRingtoneReceiver;
	private Audio116138$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * These switches gate the context menu entries. All start true and nothing in this class
	 * changes them.
	 */
	private boolean canSetRingtone = true;
	private boolean canSetNotification = true;
	private boolean canSetAlarm = true;
	private boolean canShare = true;

	private boolean showShareAction = true;

	boolean finishing = false;

	/**
	 * The activity's own copy of the tracks. isPlaybackActive compares it with the service's
	 * playlist through matches to decide whether broadcasts and controls apply.
	 */
	Playlist playlist;

	CacheRefreshTask4 pendingOperation;

	// Handler for posting results to the UI thread.
	private final Handler uiHandler = new Handler();

	// Display rotation at creation time.
	private int lastRotation = -1;

	/**
	 * playTrackAt and onStop set this cached view to null. That makes the next
	 * refreshPlaybackControls reload the title from the service, and setTrackTitle looks the view
	 * up again.
	 */
	private TextView trackTitleView;
	private TextView timeTotalView;

	/**
	 * Both bindService calls and onStop's unbindService use this one connection.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnectionB(
			this);

	/**
	 * This is inflated once in onCreateDialog for the track info dialog. onPrepareDialog fills it
	 * each time the dialog is shown.
	 */
	private View trackInfoView;
	// Track info shown in the track info dialog, kept so it can be
	// redisplayed after orientation changes.
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * This offset is saved in onSaveInstanceState and posted back to the scroll view when the
	 * description is shown again.
	 */
	int trackInfoScrollY;

	private ServiceConnection audioCacheConnection = new CacheServiceConnectionC(this);

	/**
	 * This is the item whose info is being fetched. It is saved as GettingTrackInfo, so a
	 * recreated activity knows that a fetch was pending.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info task. showTrackInfo and an asset open failure set it to null, and onDestroy
	 * cancels it.
	 */
	TrackInfoTask loadTask;

	/**
	 * startBlinking and stopBlinking start and stop this ticker, which blinks the time while
	 * paused.
	 */
	ProgressTicker positionUpdater = new ProgressTicker(new BlinkTask(this));
	private MenuItem refreshMenuItem;
	private ImageView backgroundImage;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * This is added to each list position from clicks and menus to get the playlist index. It is
	 * private and never assigned, so it stays 0.
	 */
	private int listOffset;
	/**
	 * True when bundled track arrays can be expanded. It picks between the playlist manager path
	 * and building the playlist directly, and it survives recreation in the saved state.
	 */
	private boolean playlistExpandable;

	/**
	 * Set when showProgressAction runs before the menu exists. onCreateOptionsMenu then shows the
	 * spinner once the refresh item is found.
	 */
	private boolean progressPending;

	/**
	 * When this is false, onCreateOptionsMenu removes the refresh item and no spinner can be
	 * shown.
	 */
	private boolean needRefreshAction;

	/**
	 * The list scroll state saved with the instance. onResume applies it once and then clears it.
	 */
	private Parcelable listState;

	private PlaylistLoadTask playlistLoadTask;

	/**
	 * This is saved as ShowingTrackInfo. onPrepareDialog fills the info dialog only while it is
	 * true, and onSaveInstanceState reads the scroll offset only then.
	 */
	boolean showingTrackInfo;

	/**
	 * Builds the share text "title (album, year, shoutcast)", leaving out empty parts. For
	 * example, title "Song", album "A" and year "1999" give "Song (A, 1999)". Web links get their
	 * URI appended after a space. With no title the URI alone is used. A null item gives an empty
	 * label. A non-empty result passes through R.string.listening_to.
	 */
	private String buildTrackLabel(AudioItem item) {
		String message;
		if (item != null) {
			message = item.getTitle();
			if ((message != null) && (message.length() > 0)) {
				// Annotate the track title with album/year info
				// if we have it.
				String album = item.getAlbum();
				String year = item.getYear();
				String shoutcast = item.getShoutcast();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				boolean hasShoutcast = ((shoutcast != null) && (shoutcast
						.length() > 0));
				// The parts are joined with ", " in the order album, year, shoutcast. For example,
				// year "2001" and shoutcast "X" with no album add " (2001, X)".
				if (hasAlbum || hasYear || hasShoutcast) {
					message += " (";
					if (hasAlbum) {
						message += album;
						if (hasYear) {
							message += ", " + year;
						}
						if (hasShoutcast) {
							message += ", " + shoutcast;
						}
					} else if (hasYear) {
						message += year;
						if (hasShoutcast) {
							message += ", " + shoutcast;
						}
					} else if (hasShoutcast) {
						message += shoutcast;
					}
					message += ")";
				}
				// When shouldShareUri is true, the URL follows after a space, for example "Song
				// (A) " and then the URL.
				if (item.shouldShareUri()) {
					if (message.length() > 0) {
						message += " ";
					}
					message = message + item.getUrl();
				}
			} else {
				String uri = item.getUrl();
				if ((uri != null) && (uri.length() > 0)) {
					message = item.getUrl();
				} else {
					message = "";
				}
			}
		} else {
			message = "";
		}
		// Only non-empty text is wrapped, so callers can test length() == 0 and put the theme name
		// in its place.
		message = message.length() > 0 ? getString(R.string.listening_to, message) : "";
		return message;
	}

	/**
	 * @return true if the device has a phone radio, or if it cannot be told.
	 */
	private boolean hasTelephony() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony-capable, so the ringtone option stays
		// available in that case.
		return (telMgr == null)
				|| (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Presents explanation if this is an item we cannot use as a ringtone;
	 * otherwise asks the SetRingtoneService to set it.
	 * 
	 * @param currentIndex
	 * @param ringtoneType
	 */
	private void setAsRingtone(int currentIndex, int ringtoneType) {
		// External storage must be mounted. When it is not, the toast names the sound type through
		// getTypeLabel.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				// An invalid index leaves audioItem null, which shows the could-not-get-item toast
				// instead of throwing.
				if (playlist.isValidIndex(currentIndex)) {
					audioItem = playlist.getItem(currentIndex);
				}
				if (audioItem != null) {
					// Live streams are refused with a toast that names the requested sound type.
					if (audioItem.getSource().isLiveStream()) {
						String toastText = getString(R.string.unable_to_set_live_stream,
								getTypeLabel(ringtoneType));
						Toast.makeText(this, toastText, Toast.LENGTH_LONG)
								.show();
					} else {
						// Only the phone ringtone type needs telephony; notification and alarm
						// sounds are sent on any device.
						if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							// SetRingtoneService does the work, and its result comes back as a
							// broadcast to SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra(
									"com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM",
									audioItem);
							intent.putExtra(
									"com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String toastText = getString(R.string.unable_to_set_no_external_storage,
					getTypeLabel(ringtoneType));
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the adapter on the first call and later only gives it the current playlist, so one
	 * adapter serves every reload. It then restores the saved scroll position and may start
	 * playback once.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116138));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// listIndex and listTop come from savePlaybackPosition in onPause; the defaults of 0
			// and 0 scroll to the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// This runs at most once per request, because the flag is cleared after the check
			// whether or not playback starts. It starts track 0 when the service asks for
			// auto-play, or when the service is stopped on a different playlist.
			if (autoStartPending && (playlist != null) && (audioService != null)) {
				boolean isActivePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.shouldAutoPlay()
						|| (audioService.isStopped() && (!isActivePlaylist))) {
					playTrackAt(0);
				}
				autoStartPending = false;
			}
		}
	}

	boolean autoStartPending;

	/**
	 * isUsableTrackUrl compares stream URLs with this, and a URL equal to it gets empty track info
	 * instead of a metadata fetch. It is saved as LastBad7Html. Being volatile, writes from any
	 * thread become visible to the UI thread.
	 */
	volatile String lastHtml;

	/**
	 * Fills the track info fields from an item and, for live streams, the
	 * stream's metadata.
	 */
	void fillTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
		// TrackInfo2.empty() is compared by identity, so only that shared instance counts as no
		// metadata.
		if ((trackInfo != null) && (trackInfo != TrackInfo2.empty())) {
			String newline = System.getProperty("line.separator");
			// The song title goes below the item title after a blank line, for example "Station",
			// two line separators, then "Song".
			if (trackInfo.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline
						+ trackInfo.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The status reads online for any nonzero value. Then follow current and unique
			// listeners, peak listeners, maximum listeners and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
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
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides their rows for
		// fetched info.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * The task and pending item are cleared first, so saved state no longer records an unfinished
	 * fetch. The display is then posted to the UI thread's handler, whichever thread calls this.
	 */
	void showTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
		loadTask = null;
		trackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnableB(this, item, trackInfo));
		}
	}

	/**
	 * @return true if the given uri has already been downloaded to the cache
	 */
	boolean isCached(String uri) {
		// This needs the bound cache service to build the file path, so it returns false while
		// that service is unbound or the uri is empty.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the
	 * current track and player state when it holds the same tracks.
	 */
	void transferPlaybackState(Playlist newPlaylist) {
		// When the service has no playlist, the new one is installed without copying any position
		// or state.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist mediaPlaylist = audioService.getPlaylist();
			if (mediaPlaylist != null) {
				if (mediaPlaylist != newPlaylist) {
					// Different track lists return at once, leaving the service's playlist
					// untouched.
					if (!mediaPlaylist.matches(newPlaylist)) {
						return;
					}
					// Try to find a match to continue playing at.
					int index = mediaPlaylist.getCurrentIndex();
					if ((index == -1)
							|| !AudioItem.areEqual(mediaPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						// See if we can find the track, even if the
						// list order has been shuffled.
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or past the end leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied both for the same object and for a matching copy.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Shuffles the local playlist and then the service's. The second shuffle is skipped when
	 * hasSameOrder shows both lists already share an order. The mode is stored under
	 * PLAYLIST_MODE, which getPlaylistMode reads back.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist targetPlaylist = null;
		if (audioService != null) {
			targetPlaylist = audioService.getPlaylist();
		}
		if (targetPlaylist != null) {
			targetPlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				boolean shuffleAlreadyDone = false;
				if (playlist != null) {
					shuffleAlreadyDone = targetPlaylist.hasSameOrder(playlist);
				}
				if (!shuffleAlreadyDone) {
					targetPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		// The playlist receivers read this preference back on every load, through getPlaylistMode.
		SharedPreferences prefs = getSharedPreferences(
				"com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if ((statusMessage != null) && (statusMessage.length() > 0)) {
			showStatusToast(statusMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (shuffleIndicator != null) {
			switch (repeatMode) {
			case OFF:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Sets the repeat mode on both the service and the local playlist, then stores it under
	 * REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(
				"com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((statusMessage != null) && (statusMessage.length() > 0)) {
			showStatusToast(statusMessage);
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing and the service is on this playlist. If another playlist
		// is playing, the play button stays visible.
		boolean showingPause = playing && isPlaybackActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showingPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showingPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @return true if the specified url differs from the last bad one
	 */
	boolean isUsableTrackUrl(String url) {
		// A null URL returns false; any other URL returns true unless it equals lastHtml.
		boolean changed = false;
		if (url != null) {
			if (!url.equals(lastHtml)) {
				changed = true;
			} else {
				changed = false;
			}
		}
		return changed;
	}

	/**
	 * Start playing the track at the specified list position.
	 * 
	 * @param position
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			// The index is set on the playlist before the service receives the list, so the
			// service starts from this position.
			playlist.setCurrentIndex(position);
		}

		// Precondition: the list adapter must already exist, because the item is read through it
		// rather than from the playlist.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if ((audioItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// This clears the service's auto-play flag, which refreshList checks before starting
			// track 0.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX",
					position);
			startService(intent);
			// Setting the view to null makes the next refreshPlaybackControls reload the title
			// from the service.
			trackTitleView = null;

			// If still unbound, this binds with the play intent. The request flag stops onStart
			// from binding again and lets onStop unbind a pending bind.
			if (serviceBound == false) {
				// Bind so we can get live data back from the service.
				serviceBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackControls();
			}
		}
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
	 * Handles the playback control buttons and the mode indicators.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play sends the playlist's current index, or 0 when there is no playlist,
				// together with player type 0.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist, prev and next go to the service. Otherwise
				// only the local current index moves and the list is redrawn.
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL counts as on, so the box switches it to
				// SEQUENTIAL.
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap moves repeat one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and
				// back to OFF.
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
	 * Context menu for a track in the list of tracks.
	 * 
	 * @param item
	 *            the context menu item that was selected
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// onCreateContextMenu stores the row position as the item id. An id of -1 passes straight
		// to super.
		int currentPosition = item.getItemId();
		if (currentPosition != -1) {
			int absolutePosition = currentPosition + listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case CONTEXT_TRACK_RINGTONE:
				handled = true;
				if (canSetRingtone) {
					setAsRingtone(absolutePosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_TRACK_NOTIFICATION:
				handled = true;
				if (canSetNotification) {
					setAsRingtone(absolutePosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_TRACK_ALARM:
				handled = true;
				if (canSetAlarm) {
					setAsRingtone(absolutePosition, RingtoneManager.TYPE_ALARM);
				}
				break;

			case CONTEXT_TRACK_INFO:
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(absolutePosition);
					if (audioItem != null) {
						// Both branches do the same thing; onPrepareDialog later picks the fetch
						// by item kind.
						if (!audioItem.getSource().isLiveStream()) {
							trackInfoItem = audioItem;
							this.showDialog(DIALOG_GETTING_TRACK_INFO);
						} else {
							trackInfoItem = audioItem;
							this.showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
				break;
			case CONTEXT_START_DOWNLOAD_AND_PLAY:
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(absolutePosition);
					if (audioItem != null) {
						// Only cacheable, non-live items are downloaded. With the cache service
						// bound it is called directly; otherwise a DOWNLOAD intent carries the URL
						// and the autoplay flag.
						if (audioItem.isCacheable()) {
							if (!audioItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem
											.getUrl(), false, true);
								} else {
									Intent intent = new Intent(
											"com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
											null, this.getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.lorribex.jrwassouf.extra.FROM_URI",
											audioItem.getUrl());
									intent.putExtra(
											"com.lorribex.jrwassouf.extra.AUTOPLAY",
											true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case CONTEXT_START_DOWNLOAD_ONLY:
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(absolutePosition);
					if (audioItem != null) {
						// This is the same as the case above, except that autoplay is false, so
						// the track is only cached.
						if (audioItem.isCacheable()) {
							if (!audioItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(
											audioItem.getUrl(), false, false);
								} else {
									Intent intent = new Intent(
											"com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
											null, this.getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.lorribex.jrwassouf.extra.FROM_URI",
											audioItem.getUrl());
									intent.putExtra(
											"com.lorribex.jrwassouf.extra.AUTOPLAY",
											false);
									this.startService(intent);
								}
							}
						}
					}
				}
				break;
			case CONTEXT_CANCEL_DOWNLOAD:
				handled = true;
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist
							.getItem(absolutePosition);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;
			case CONTEXT_PLAYBACK_START:
				handled = true;
				playTrackAt(absolutePosition);
				break;
			case CONTEXT_PLAYBACK_RESUME:
				handled = true;
				playTrackAt(absolutePosition);
				break;
			case CONTEXT_PLAYBACK_PAUSE:
				handled = true;
				// Pause and stop act only on the row that is the current track of the playlist the
				// service is playing. Other rows do nothing.
				if ((audioService != null) && (playlist != null)
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(absolutePosition)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			case CONTEXT_PLAYBACK_STOP:
				handled = true;
				if ((audioService != null) && (playlist != null)
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(absolutePosition)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			case CONTEXT_SEEK_TO_ZERO:
				handled = true;
				// When the row is the current track in the service, seek-to-zero rewinds the
				// service and resets the cached progress for the URL. For any other row it only
				// resets the cached progress, which needs the cache service. The list redraws when
				// either happened.
				if ((audioService != null) && (playlist != null)) {
					boolean changed;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(absolutePosition)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(absolutePosition), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getItemUri(absolutePosition), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_DELETE_DOWNLOAD:
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(absolutePosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUrl());
						} else {
							Intent intent = new Intent(
									"com.lorribex.jrwassouf.AudioCache.action.DELETE", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI",
									audioItem.getUrl());
							this.startService(intent);
						}
					}
				}
				break;
			case CONTEXT_TRACK_SHARE:
				handled = true;
				if (canShare) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(absolutePosition);
						if (audioItem != null) {
							String message = buildTrackLabel(audioItem);
							// An empty label falls back to listening_to with the theme name, so
							// the share text is never blank.
							if (message.length() == 0) {
								message = getString(
										R.string.listening_to,
										ThemeHelper.getThemeName(this, themeColor));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			default:
				// Unknown groups return super's answer directly, skipping the handled flag.
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(-1);
			// If inflate returns null, the stub is hidden and the control lookups below find
			// nothing.
			View inflatedView = musicControls.inflate();
			if (inflatedView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView playerTitle = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (playerTitle != null) {
					try {
						// A parse failure is ignored, which leaves the layout's own text color.
						int textColor = ColorParser
								.parse("#bebebe");
						playerTitle.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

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
		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		// This is resolved only once; a value that is already set is kept.
		if (themeColor == -1) {
			themeColor = ThemeHelper.getThemeIndex(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeHelper.setupActionBar(bar, false,
					themeHelper
							.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, bar, themeColor);
		}

		// Register the list, in case user holds down on a track.
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(),
					R.drawable.audio116138_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// True when a track info fetch or dialog was in progress before the activity was
		// recreated.
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			// Restore state
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState
					.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = savedInstanceState.getParcelable(
					"GettingTrackInfo");
			// A pending fetch item or an open info dialog both count as pending.
			trackInfoPending = (trackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			statusText = savedInstanceState
					.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		autoStartPending = false;
		// See if there's already an expanded playlist.

		if (!Audio116138_PlaylistManager.isLoadingOrExpanding(this)) {
			// Let's see if we even have the raw data to expand a playlist.
			playlistExpandable = Playlist
					.isExpandable(this, R.array.Audio116138_track_types,
							R.array.Audio116138_track_files);
			// Expandable data goes to the playlist manager, and the result arrives later as a
			// broadcast. Otherwise the playlist is built here from the resource arrays and shown
			// at once.
			if (playlistExpandable) {
				// Look for an expanded playlist in the file system.
				needRefreshAction = true;
				long refreshTime;
				// A pending track info view passes a maximum age of 0 instead of one day, which is
				// 86400000 ms, or 24 * 60 * 60 * 1000.
				if (showingTrackInfo || trackInfoPending) {
					refreshTime = 0L;
				} else {
					// Accept a saved playlist up to a day old.
					refreshTime = 86400000L;
				}
				startPlaylistManager(refreshTime);
			} else {
				playlist = new PlaylistExpander(this)
						.setPath("Audio116138/playlist_570863_499528_116138")
						.setResources(
								this,
								R.array.Audio116138_track_files,
								R.array.Audio116138_track_titles,
								R.array.Audio116138_track_descriptions,
								R.array.Audio116138_track_types)
						.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// While the manager is busy, only a fresh start works out expandability again; a
			// recreated activity keeps its saved values.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this, R.array.Audio116138_track_types,
								R.array.Audio116138_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio116138_PlaylistManager.isExpanding(this)) {
				// Show progress while the playlist is still being expanded.
				showProgressAction();
			}
		}

		// The hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ActivityChrome.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			// The rotation is recorded here and not read anywhere in this class.
			lastRotation = display.getRotation();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The raw row position becomes each item's id, so onContextItemSelected can add listOffset
		// again.
		int trackPosition = info.position + listOffset;
		// Context menu for a track in the list of tracks.
		if ((playlist != null) && (playlist.isValidIndex(trackPosition))) {
			AudioItem audioItem = playlist.getItem(trackPosition);
			if (audioItem != null) {
				// Track info is offered only when the item exists.
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtones only make sense on a device with a phone.
			if (canSetRingtone && hasTelephony()) {
				menu.add(CONTEXT_TRACK_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (canSetNotification) {
				menu.add(CONTEXT_TRACK_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarm) {
				menu.add(CONTEXT_TRACK_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(CONTEXT_TRACK_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener4(this));
			dialog = progressDialog;
			break;
		case DIALOG_TRACK_INFO:
			// The view is kept in a field so onPrepareDialog can fill it each time the dialog is
			// shown.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
						new ClickFlagListener(this))
					.setOnCancelListener(
							new CancelFlagListener(this)).create();
			break;
		case DIALOG_ABOUT:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate our menu from a resource XML file.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share provider gets its intent only when the menu is built, so it
					// reflects the track playing at that moment.
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// If we have a refresh action button, show it as busy as we need.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Shows the spinner that was requested before the menu existed.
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
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();
		AudioService audio = audioService;
		// The pending info fetch is cancelled and its item cleared before the service reference is
		// dropped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Clearing the image and background drops the view's references to the loaded drawables.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int absolutePosition = position + listOffset;
		// Negative positions are ignored, but the click still goes to super.
		if (absolutePosition >= 0) {
			playTrackAt(absolutePosition);
		}
		super.onListItemClick(l, v, position, id);

	}

	/**
	 * Event handler for user pressing an option menu item.
	 * 
	 * @param item
	 * @return true if we processed the item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shuffle items leave handled false, so they also pass through
		// ThemeHelper.handleMenuItem and super. The repeat items count as handled only when a
		// playlist exists. goto_current_track always shows no_current_track.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Re-expand the playlist on demand.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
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
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		if (!handled) {
			handled = ThemeHelper.handleMenuItem(this, item)
					|| super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Keep the most recent ListView position so it can easily be recreated
	 * when we resume later.
	 */
	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		// Stores the scroll position and current track that refreshList reads back later.
		savePlaybackPosition();

		// onRetainNonConfigurationInstance sets this flag, and it is reset here on each pause.
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each info row, made of heading, divider and text, is shown only when its text is
			// non-empty. A null trackInfoView leaves the dialog unfilled.
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView title = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (title != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView label = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (label != null) {
						label.setText(trackInfoArtist);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (label != null)
						label.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				label = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (label != null) {
						label.setText(trackInfoAlbum);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (label != null)
						label.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				label = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (label != null) {
						label.setText(trackInfoYear);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (label != null)
						label.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				label = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (label != null) {
						label.setText(trackInfoShoutcast);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (label != null)
						label.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (descView != null) {
						descView.setText(trackInfoDescription);
						descView.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							// Scroll to where we were
							sv.post(new ScrollRunnable2(this, sv));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (descView != null)
						descView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// For live streams, a URL equal to lastHtml skips the metadata fetch and shows
				// empty info. Any other URL runs MetadataFetchTask.
				if (audioItem.getSource().isLiveStream()) {
					if (isUsableTrackUrl(audioItem.getUrl())) {
						trackInfoItem = audioItem;
						PlaybackListener handler = new PlaybackListener(
								this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(handler);
						loadTask = task;
						task.execute(new String[] { audioItem.getUrl() });
					} else {
						showTrackInfo(audioItem, TrackInfo2.empty());
					}
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback2 callback = new TrackInfoCallback2(
							this, audioItem);
					// Assets open from the playlist folder, so folder "F" and URL "a.mp3" open
					// "F/a.mp3". An empty folder uses the URL as it is.
					if (audioItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						loadTask = task;
						try {
							String fileName = audioItem.getUrl();
							String baseFolder = (playlist != null) ? playlist.getFolder()
									: "Audio116138/playlist_570863_499528_116138";
							if ((baseFolder != null) && (!"".equals(baseFolder))) {
								fileName = baseFolder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(
									fileName);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoTask2(this,
										audioItem));
							}
						}
					} else {
						// Items that are not assets get their info from StreamInfoTask, using the
						// URL.
						StreamInfoTask task = new StreamInfoTask(callback);
						loadTask = task;
						task.execute(new String[] { audioItem.getUrl() });
					}
				}
			} else {
				// With no pending item, TrackInfoErrorTask2 is posted instead of a fetch.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorTask2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeMenu != null) {
				int id = R.id.shuffle_mode_off;
				PlaylistMode playlistMode = getPlaylistMode();
				// Checks the item that matches the stored mode each time the menu opens, so the
				// menu follows preference changes made by the indicator taps.
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				MenuItem mode = shuffleModeMenu.findItem(id);
				if (mode != null) {
					mode.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			if (repeatModeMenu != null) {
				int id = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				MenuItem mode = repeatModeMenu.findItem(id);
				if (mode != null) {
					mode.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Audio116138_PlaylistManager
					.readStatus(this);
			// EXPANDED runs the expansion again, and SAVED reloads a list up to a day old; other
			// statuses do nothing.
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
		// This is held until onResume, which applies it to the list view once.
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

	private boolean configRetained;

	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			savedInstanceState.putParcelable(
					"GettingTrackInfo", trackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo",
				showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing. Otherwise no
		// scroll key is saved, and onCreate reads 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(
						"TrackInfoScrollY",
						trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle",
				trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum",
				trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist",
				trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear",
				trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast",
				trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressPending);

		savedInstanceState.putBoolean("NeedRefreshAction",
				needRefreshAction);

		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);

		// onCreate passes this back to setTrackTitle, so the title survives recreation.
		savedInstanceState.putString("StatusText", statusText);

	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);

		ThemeHelper.applyTheme(this, getSupportActionBar(), themeColor);

		// playerType is refreshed from preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);

		// Both flags are checked so that a bind already started by playTrackAt is not repeated.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent tmp = new Intent("com.lorribex.jrwassouf.audio.action.START",
					null, this, AudioService.class);
			tmp.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE",
					0);
			bindService(tmp, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when null. onStop unregisters each one and
		// sets it to null, so every start registers exactly one of each.
		if (audioServiceReceiver == null) {
			IntentFilter stateFilter = new IntentFilter(
					"com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
			stateFilter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
			stateFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
			stateFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio116138$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, stateFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter
					.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio116138$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter
					.addAction("com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
					.addAction("com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction("com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter
					.addAction("com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio116138$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// Let's see if playback is on.
		refreshPlaybackControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// Skips saving while the manager is already saving or expanding.
			if (!Audio116138_PlaylistManager.isSavingOrExpanding(this)) {
				// Persist whatever playlist changes are in memory.
				savePlaylist();
			}
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		// Unbinds even when the bind is still pending, and clears both flags so the next onStart
		// binds again.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// These views are found again later by setTrackTitle and refreshPlaybackControls.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();

		AnalyticsTracker.onStop(this);
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so it is still saved and compared.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private String getTypeLabel(int ringtoneType) {
		String label = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			// Any other type throws, so callers may pass only the three RingtoneManager types.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);

		}
		return label;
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
		// This needs the time view to have been looked up through setCurrentTimeText; until then
		// the ticker is left running.
		if ((positionUpdater != null) && (timeCurrentView != null)) {
			positionUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (positionUpdater != null) {
			positionUpdater.start();
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * refreshPlaybackControls posts this one second ahead while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdater2(this);

	private void showStatusToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Registers a playlist with only its path and modes as the manager's current playlist. It then
	 * asks the manager to fill it from the resource arrays and save it as
	 * Audio116138_playlist.json, and shows the spinner. The result returns as PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.lorribex.jrwassouf.Audio116138.PlaylistManager.action.EXPAND", null,
				getApplicationContext(),
				Audio116138_PlaylistManager.class);
		// This local shadows the field. The field is replaced only when the receiver handles the
		// result.
		Playlist playlist = new PlaylistExpander(this)
				.setPath("Audio116138/playlist_570863_499528_116138")
				.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Audio116138_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio116138_track_files);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio116138_track_titles);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio116138_track_descriptions);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio116138_track_types);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
					"Audio116138_playlist.json");
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// If the build fails, the list is refreshed with the existing playlist.
			refreshList(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// The stored value wins, and OFF is the default. valueOf throws if the stored name is
			// not a constant. The fallbacks below apply only when getSharedPreferences returns
			// null.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// The stored value wins, and SEQUENTIAL is the default; the playlist and service
			// fallbacks apply only without preferences.
			playlistMode = PlaylistMode.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	private void savePlaybackPosition() {
		// Stores the first visible row and its pixel offset, so row 5 scrolled up by 12 px stores
		// 5 and -12, which setSelectionFromTop replays.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (playlist != null) {
					// The player state and current track are stored only when a playlist exists.
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * @return true if the audio service is playing from this activity's
	 *         playlist
	 */
	final boolean isPlaybackActive() {
		return ((audioService != null) && (playlist != null) && (playlist
				.matches(audioService.getPlaylist())));
	}

	private Intent buildShareIntent() {
		String message = "";
		// Prefers whatever the service holds, even from another playlist. The no_track placeholder
		// is never shared.
		if ((audioService != null) && (audioService.hasTrack())) {
			String songName = audioService.getNowPlayingText();
			if ((songName != null) && (songName.length() > 0)
					&& (!songName.equals(getString(R.string.no_track)))) {
				message = getString(
						R.string.listening_to, songName);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.shouldShareUri())) {
				if (message.length() > 0) {
					message += " ";
				}
				message = message + item.getUrl();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			// Otherwise uses the local current track, if one is set.
			message = buildTrackLabel(playlist.getCurrentItem());
		}
		if ((message == null) || (message.length() == 0)) {
			message = getString(
					R.string.listening_to,
					ThemeHelper.getThemeName(this, themeColor));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		return intent;
	}

	/**
	 * Persist the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.lorribex.jrwassouf.Audio116138.PlaylistManager.action.SAVE", null, this,
				Audio116138_PlaylistManager.class);
		intent.putExtra(
				"com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
				"Audio116138_playlist.json");
		// The playlist must be placed in the manager's static state before the SAVE intent starts
		// the service.
		Audio116138_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);

	}

	private void showProgressAction() {
		// Without a menu item yet, the request is remembered and onCreateOptionsMenu completes it.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Show the progress once the menu has been created.
			progressPending = true;
		}
	}

	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void refreshPlaybackControls() {
		// The seek bar is always looked up again, replacing the field that onStop cleared.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && (isPlaybackActive())) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The seek bar maximum is the track duration, so the positions from the
					// service and from POSITION_CHANGED use the same scale.
					int maxPosition = audioService.getDuration();
					seekBar.setMax(maxPosition);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position of -1 shows 0:00; a duration of -1 shows a total of 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						String duration = TimeFormatter.format(position);
						setCurrentTimeText(duration);
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int length = audioService.getDuration();
					if (length != -1) {
						String duration = TimeFormatter.format(length);
						setTotalTimeText(duration);
					} else {
						setTotalTimeText("0:00");
					}
					// The progress runnable is scheduled one second (1000 ms) ahead only while
					// playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable,
								1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekListenerB(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The seek bar is disabled while the service is absent or playing another
				// playlist.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Start our service for loading a saved playlist that is no older than
	 * the given age.
	 */
	private void startPlaylistManager(long maxAge) {
		Intent intent = new Intent(
				"com.lorribex.jrwassouf.Audio116138.PlaylistManager.action.LOAD", null, this,
				Audio116138_PlaylistManager.class);
		intent.putExtra(
				"com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
				"Audio116138_playlist.json");
		// The manager loads Audio116138_playlist.json only if it is no older than maxAge
		// milliseconds. Otherwise it answers PLAYLIST_NOT_LOADED, and the receiver then expands a
		// new playlist.
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);

	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
