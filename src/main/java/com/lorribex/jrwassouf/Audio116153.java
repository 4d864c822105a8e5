/*
 * Shows one bundled playlist as a list with player controls and drives a bound AudioService and a
 * playlist-manager service through intents. onCreate builds the controls, then either builds the
 * playlist directly from resource arrays or, when it is expandable, asks the manager to load or
 * expand it; the receivers install the result through syncPlaylistWithService and populateList.
 * onStart binds the player and registers three receivers, and onStop saves the playlist, unbinds
 * and unregisters them, so service-driven updates arrive only between those calls. Shuffle and
 * repeat modes live in shared preferences and are pushed to both the local list and the service's
 * list. Context and options menus route per-track actions such as ringtone, share, download,
 * progress reset and the track-info dialogs.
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

public class Audio116153 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();

	/**
	 * Whether the options menu keeps the refresh item; set for expandable playlists and carried
	 * across recreation in the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu replays
	 * it once the item is found.
	 */
	private boolean progressPending;

	/**
	 * Whether the playlist comes from the manager (load, expand, save) rather than straight from
	 * resource arrays; decides what onRestart and onStop do.
	 */
	private boolean playlistExpandable;

	/**
	 * True while the track-info dialog is up; saved and restored so a recreated activity can show
	 * the same fields.
	 */
	boolean showingTrackInfo;

	// Values needed to save/restore track info dialog.
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched for dialog 3; saved as GettingTrackInfo and cleared
	 * by postTrackInfo or on a failed asset open.
	 */
	AudioItem pendingItem;

	TrackInfoTask loadTask;
	/**
	 * Compared with a live stream's URL by isNewHtml to decide whether to fetch metadata again;
	 * volatile because it may be read outside the main thread.
	 */
	volatile String lastHtml;

	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, stored in onSaveInstanceState while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;

	/**
	 * Null when the options menu has not been built or the refresh item was removed; showProgress
	 * and hideProgress check it.
	 */
	private MenuItem refreshMenuItem;
	private CacheSyncTask4 refreshTask;
	boolean finishing = false;

	private Audio116153$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio116153$AudioServiceReceiver audioServiceReceiver;
	private Audio116153$SetRingtoneReceiver ringtoneReceiver;
	private PlayerType streamType = PlayerType.STREAM;
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareActionEnabled = true;
	/**
	 * Added to each list position to get a playlist index, in the click, context-menu build and
	 * context-menu handling paths.
	 */
	private int indexOffset;

	/**
	 * bindPending is set as soon as bindService is called so onStart does not bind twice while the
	 * connection is still pending; onStop unbinds when either flag is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * When set, populateList may start track 0 on the service and then clears it.
	 */
	boolean listPending;
	boolean cacheServiceBound;

	AudioService audioService;
	AudioCacheService cacheService;
	Playlist playlist;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;

	private Toast toast = null;

	private static boolean keepPlaylistLoaded = true;

	/**
	 * List scroll state saved in onSaveInstanceState or onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable savedListState;
	private boolean retainingConfig;

	/**
	 * Created during activity construction, so posted runnables run on that thread's looper, the
	 * UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * -1 means no theme has been chosen yet; onCreate fills it from ThemeHelper only in that case.
	 */
	int themeId = -1;

	private int displayRotation = -1;

	private ServiceConnection playerConnection = new AudioServiceConnectionSecond(this);
	private ServiceConnection playlistConnection = new CacheServiceConnectionSecond(this);
	ProgressTicker progressTicker = new ProgressTicker(new VisibilityToggler2(this));
	Runnable progressRunnable = new ProgressUpdater23(this);

	/**
	 * Keys in the shared preferences file that both the get and set methods for the modes use.
	 */
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

	/**
	 * Asks the manager service to write the current playlist to its JSON file; the result comes
	 * back as PLAYLIST_SAVED to the playlist receiver.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.lorribex.jrwassouf.Audio116153.PlaylistManager.action.SAVE", null,
				Audio116153.this, Audio116153_PlaylistManager.class);
		i.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116153_playlist.json");
		// The intent carries only the file name, so the playlist is handed over through the
		// manager's static setter before the service is started.
		Audio116153_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The view is looked up lazily because the field may still be unset; if the layout has no such
	 * view, the text is dropped.
	 */
	final void setCurrentTime(final String value) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(value);
	}

	private void setTotalTime(final String value) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(value);
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The play path gives the service this playlist and refreshes it before sending the play
	 * intent, so TRACK_INDEX refers to this list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService == null)
					return;

				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();

				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Plays the playlist's current index, or index 0 when there is no playlist.
				intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
				startService(intent);
			} else if (id == R.id.pause) {
				if (audioService == null)
					return;

				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} else if (id == R.id.stop) {
				if (audioService == null)
					return;

				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (id == R.id.prev) {
				// When the service is playing this list the service moves tracks; otherwise only
				// the local current index moves and the rows redraw, with nothing played.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between its two modes; any mode other than SEQUENTIAL is treated
				// as on and switched off.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming each new mode.
				final RepeatMode repeatMode = getRepeatMode();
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
			}
		}
	}

	/**
	 * The menu item id holds the list position that onCreateContextMenu passed to menu.add, and
	 * the group id picks the action; groups 1 to 4 and 6 are the ones built in this class.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int index = item.getItemId();
		// An INVALID_POSITION id cannot map to a track, so it goes straight to the superclass.
		if (index != AdapterView.INVALID_POSITION) {
			final int adjustedIndex = indexOffset + index;
			switch (item.getGroupId()) {
			case 4:
				if (shareAllowed) {
					Intent i = null;
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(adjustedIndex);
						if (selectedItem != null) {
							String message = describeItem(selectedItem);
							// describeItem returns an empty string when the item has no title and
							// no URL, so the share text then falls back to the theme name.
							if (message.length() == 0)
								message = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
							i = new Intent(android.content.Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(android.content.Intent.EXTRA_TEXT, message);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (i != null)
						startActivity(i);
				}
				break;
			case 1:
				if (ringtoneAllowed)
					setAsRingtone(adjustedIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationAllowed)
					setAsRingtone(adjustedIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmAllowed)
					setAsRingtone(adjustedIndex, RingtoneManager.TYPE_ALARM);
				break;

			case 14:
				playTrack(adjustedIndex);
				break;
			case 15:
				playTrack(adjustedIndex);
				break;
			case 16:
				// Groups 16 and 17 act only when the service plays this list and the chosen row is
				// its current track; autoplay is turned off before the pause or stop intent is
				// sent.
				if (audioService != null && playlist != null) {
					final boolean wasPlayingThisPlaylist = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedIndex);
					if (wasPlayingThisPlaylist) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					final boolean wasPlayingThisPlaylist = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedIndex);
					if (wasPlayingThisPlaylist) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					final boolean wasPlayingThisPlaylist = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedIndex);
					// Resets the track's progress to 0: when it is the service's current track the
					// player also seeks to 0, otherwise only the cached progress is reset. The
					// rows redraw only if something changed.
					boolean changed = false;
					if (wasPlayingThisPlaylist) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setProgress(playlist.getItemUri(adjustedIndex), 0);
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(adjustedIndex), 0);
						changed = true;
					}
					if (changed) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(adjustedIndex);
					if (selectedItem != null) {
						// With the cache service bound the delete is called directly; otherwise
						// the same request goes through an intent that starts the cache service.
						if (cacheService != null)
							cacheService.deleteCachedFile(selectedItem.getUrl());
						else {
							final Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", selectedItem.getUrl());
							startService(intent);
						}
					}
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(adjustedIndex);
					if (selectedItem != null) {
						final boolean isShoutcast = selectedItem.getSource().isLiveStream();

						// Now show the status dialog.
						pendingItem = selectedItem;
						// Dialog 3 is the progress dialog; onPrepareDialog reads pendingItem to
						// start the fetch for this item.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					final AudioItem selectedItem2 = playlist.getItem(adjustedIndex);
					// Downloads only cacheable items that are not live streams; group 11 passes
					// autoplay true, both as the third argument and as the AUTOPLAY extra, while
					// group 12 passes false.
					if (selectedItem2 != null && selectedItem2.isCacheable() && !selectedItem2.getSource().isLiveStream()) {
						if (cacheService != null)
							cacheService.download(selectedItem2.getUrl(), false, true);
						else {
							final Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", selectedItem2.getUrl());
							intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem selectedItem2 = playlist.getItem(adjustedIndex);
					if (selectedItem2 != null && selectedItem2.isCacheable() && !selectedItem2.getSource().isLiveStream()) {
						if (cacheService != null)
							cacheService.download(selectedItem2.getUrl(), false, false);
						else {
							final Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", selectedItem2.getUrl());
							intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancel a download for offline listening.
				if (playlist != null && cacheService != null) {
					final AudioItem item3 = playlist.getItem(adjustedIndex);
					if (item3 != null) {
						cacheService.cancelDownload(item3.getUrl());
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly and skip setting handled to
				// true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflates the player controls into the stub; an inflated id of -1 (View.NO_ID) lets the
		// inflated layout keep its own root id.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(-1);
			final View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) view.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// If ColorParser rejects the value, the title keeps its layout colour.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
				}
			}
		}

		// The play and pause buttons are cached in fields because updatePlayPause toggles their
		// visibility on every state change.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton button;

		button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// A theme index already set keeps its value.
		if (themeId == -1)
			themeId = ThemeHelper.getThemeIndex(this);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116153_background_image);
		}

		final View ds = findViewById(R.id.background_frosting);
		if (ds != null) {
			ds.setBackgroundColor(0x7f333333);
		}

		// Initialize values.
		boolean restoredTrackInfo = false;
		// Restore previously created activity state.
		if (savedInstanceState != null) {
			// restoredTrackInfo is true when a fetch was pending or the dialog was showing, and it
			// changes the load age below.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			final String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoredTrackInfo = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Reset on every create, so a start request can only come from a later set of this flag.
		listPending = false;

		// If the playlist is in the process of being loaded in the
		// background, then don't reload it.
		if (Audio116153_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio116153_track_types, R.array.Audio116153_track_files);

			if (Audio116153_PlaylistManager.isExpanding(this))
				showProgress();
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio116153_track_types,
					R.array.Audio116153_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes 0 instead of one day (24*60*60*1000 = 86,400,000 ms) as the maximum age
				// of the saved playlist when track info was showing or pending.
				final long maxAgeInMillis = showingTrackInfo || restoredTrackInfo ? 0 : 24 * 60 * 60 * 1000;
				loadPlaylist(maxAgeInMillis);
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays, so
				// the list fills here and no manager broadcast is involved.
				playlist = new PlaylistExpander(this).setPath("Audio116153/playlist_570863_499528_116153")
						.setResources(this, R.array.Audio116153_track_files, R.array.Audio116153_track_titles,
								R.array.Audio116153_track_descriptions, R.array.Audio116153_track_types)
						.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				populateList(listView);
			}
		}

		// Use the music stream for this activity so the media volume buttons
		// work.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ActivityChrome.apply(this);

		// Stores the rotation at creation time.
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu items below carry the raw position as their id; onContextItemSelected adds
		// indexOffset again, so both sides get the same playlist index.
		final int index = indexOffset + info.position;

		// Disable all this for invalid playlist positions.
		if (playlist == null || !playlist.isValidIndex(index))
			return;

		final AudioItem selectedItem = playlist.getItem(index);
		if (selectedItem != null) {
			menu.setHeaderTitle(selectedItem.getTitle());
			// The track-info entry is offered only when the playlist returns an item for this
			// index.
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		} else
			menu.setHeaderTitle(R.string.audio_context_menu_title);

		// The ringtone entry needs isGsmPhone to be true; notification, alarm and share depend
		// only on their flags.
		if (ringtoneAllowed && isGsmPhone())
			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		if (notificationAllowed)
			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		if (alarmAllowed)
			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		if (shareAllowed)
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog ids: 0 is the about box, 2 shows track info, and 3 is the progress dialog shown
		// while info is fetched.
		switch (id) {
		case 0:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case 2:
			// trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ActivityDismissOnClickListener(this))
					.setOnCancelListener(new ActivityDismissOnCancelListener(this)).create();
			break;
		case 3:
			final ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new ActivityCancelLoadingListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// With sharing on, the share action provider gets a ready-made intent from
		// createShareIntent; otherwise the share item is removed.
		if (shareActionEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					final Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a progress request made
		// before the menu existed is replayed here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showProgress();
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

		final AudioService service = audioService;

		// Cancels the running metadata task with interrupt and drops references to the pending
		// item, the service and the background image.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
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
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative index, possible only with a negative offset, is not played.
		final int adjustedIndex = indexOffset + position;
		if (adjustedIndex >= 0)
			playTrack(adjustedIndex);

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
			// Refresh saves the list position and player state before re-expanding, so
			// populateList can restore the scroll afterwards.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so after changing mode the item is also passed to
		// ThemeHelper.handleMenuItem and then to the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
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
				final AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// Unhandled items go to ThemeHelper first, and only if it declines to the superclass.
		return handled ? handled : ThemeHelper.handleMenuItem(this, item) ? true : super
				.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);

		super.onPause();

		// Saves the list scroll and playlist state on every pause, so they are in preferences even
		// if the process is killed afterwards.
		savePlaybackPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 fills the title, then each of artist, album, year, stream status and
		// description; a section whose value is null or empty has its heading, rule and text set
		// to GONE.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;

				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				// Set everything to "Gone" if there's no artist, including the
				// header and line.
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so that it runs once the dialog has been laid out.
							scrollView.post(new ActivityScrollToEndRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch. Live streams use MetadataFetchTask only when their URL
			// differs from lastHtml and otherwise post empty info; other items use an asset task
			// or a stream task.
			final AudioItem selectedItem = pendingItem;
			if (selectedItem != null) {
				final boolean isShoutcast = selectedItem.getSource().isLiveStream();
				if (isShoutcast) {
					if (isNewHtml(selectedItem.getUrl())) {
						pendingItem = selectedItem;
						final ActivityItemPlaybackCallback callback = new ActivityItemPlaybackCallback(this, selectedItem);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						loadTask = task;
						task.execute(new String[] { selectedItem.getUrl() });
					} else {
						// We already have values, so just show those.
						postTrackInfo(selectedItem, TrackInfo2.empty());
					}
				} else {
					pendingItem = selectedItem;
					final ActivityTrackInfoHandler trackInfoCallback = new ActivityTrackInfoHandler(this, selectedItem);
					if (selectedItem.isAsset()) {
						// Asset-based tasks.
						final AssetInfoTask task;
						task = new AssetInfoTask(trackInfoCallback);
						loadTask = task;
						try {
							String trackUri = selectedItem.getUrl();
							// The asset path is the folder joined to the item URL, so folder "F"
							// and URL "a.mp3" open "F/a.mp3"; a null or empty folder leaves the
							// URL alone.
							final String basePath = playlist != null ? playlist.getFolder() : "Audio116153/playlist_570863_499528_116153";
							if (basePath != null && !"".equals(basePath)) {
								trackUri = basePath + "/" + trackUri;
							}

							task.execute(new AssetFileDescriptor[] { getAssets().openFd(trackUri) });
						} catch (IOException e) {
							e.printStackTrace();

							loadTask = null;
							pendingItem = null;
							if (uiHandler != null)
								uiHandler.post(new ActivityShowTrackInfoRunnable(Audio116153.this, selectedItem));
						}
						// Stream-based tasks.
					} else {
						final StreamInfoTask task;
						task = new StreamInfoTask(trackInfoCallback);
						loadTask = task;
						task.execute(new String[] { selectedItem.getUrl() });
					}
				}
			} else {
				// Opening dialog 3 with no pending item posts the error runnable.
				if (uiHandler != null)
					uiHandler.post(new ActivityTrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the menu entry that matches the stored modes; an unrecognised repeat mode checks
		// the off entry.
		final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			final SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				final PlaylistMode shuffleMode = getShuffleMode();
				MenuItem item;
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					item = shuffleMenu.findItem(R.id.shuffle_mode_off);
				} else
					item = shuffleMenu.findItem(R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}

		final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			final SubMenu repeatMenu = repeatMenuItem.getSubMenu();
			if (repeatMenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				int id;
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
				final MenuItem item = repeatMenu.findItem(id);
				if (item != null)
					item.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only for expandable playlists: an EXPANDED status re-expands, a SAVED status reloads
		// with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			final PlaylistStatus status = Audio116153_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept in a field and applied in onResume, after the list has been populated.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the saved list position.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		AnalyticsTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Cleared again in onPause.
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Also kept in the field, so onResume can restore the same state if the activity resumes
		// without being recreated.
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);

		if (pendingItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the dialog is showing; otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.onStart(this);

		ThemeHelper.applyTheme(this, getSupportActionBar(), themeId);

		// Reread on every start, so a preference change made elsewhere applies on return.
		streamType = PodcastPreferences.getPlayerType(this);

		// If the service isn't already bound, bind it now.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.lorribex.jrwassouf.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Set up to receive UI events from the Audio service.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio116153$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio116153$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.lorribex.jrwassouf.Audio116153.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorribex.jrwassouf.Audio116153.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorribex.jrwassouf.Audio116153.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorribex.jrwassouf.Audio116153.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorribex.jrwassouf.Audio116153.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio116153$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);

		}

		// Brings the seek bar and times up to date with whatever the service is doing now.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist for next time.
		if (playlistExpandable) {
			if (!Audio116153_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}

		// Cancel the refresh task if it's still running.
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// Unbinds even if the bind is still pending, then clears both flags so the next onStart
		// binds again.
		if (serviceBound || bindPending) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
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

		// Dropped so the next setTrackTitle and refreshPlaybackUi look the views up again.
		trackTitleView = null;
		seekBar = null;

		// Clears the refresh spinner and any pending request for it.
		hideProgress();

		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	/**
	 * Builds the share text for an item. For example, title "T", album "A" and year "Y" give "T
	 * (A, Y)". With no title the URI is used alone, and a non-empty result is wrapped in
	 * listening_to.
	 */
	private String describeItem(AudioItem selectedItem) {
		String text = "";
		if (selectedItem != null) {
			text = selectedItem.getTitle();
			if (text == null || text.length() <= 0) {
				text = selectedItem.getUrl();
				if (text != null && text.length() > 0) {
					text = selectedItem.getUrl();
				} else
					text = "";
			} else {
				final String album = selectedItem.getAlbum();
				final String artist = selectedItem.getArtist();
				final String year = selectedItem.getYear();

				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					text += " (";
					if (hasAlbum) {
						text += album;

						if (hasArtist) {
							text += ", " + artist;
						}
						if (hasYear)
							text += ", " + year;
					} else if (hasArtist) {
						text += artist;
						if (hasYear)
							text += ", " + year;
					} else if (hasYear)
						text += year;

					text += ")";
				}
				// The URI is appended after the metadata when the item allows it, so "T (A, Y)"
				// becomes "T (A, Y) " followed by the URL.
				if (selectedItem.shouldShareUri()) {
					if (text.length() > 0)
						text += " ";
					text += selectedItem.getUrl();
				}
			}
		}
		text = text.length() > 0 ? getString(R.string.listening_to, text) : "";
		return text;
	}

	/**
	 * Prefers the service's now-playing text (skipped when it equals no_track) plus the current
	 * item's URI when shareable; otherwise it describes the playlist's current item, and with
	 * nothing found it names the theme.
	 */
	private Intent createShareIntent() {
		String text = "";

		// Prefer what the service is playing over the selected item.
		if (audioService != null && audioService.hasTrack()) {
			String track = audioService.getNowPlayingText();
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, track);
			}

			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0)
					text += " ";
				text += item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0)
			text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return i;
	}

	private boolean isGsmPhone() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// True when there is no TelephonyManager or the phone type is not PHONE_TYPE_NONE, so only
		// a device reporting no phone radio gives false.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The manager's answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the
	 * playlist receiver.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		final Intent intent = new Intent("com.lorribex.jrwassouf.Audio116153.PlaylistManager.action.LOAD", null, this,
				Audio116153_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116153_playlist.json");
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(intent);
	}

	private void playTrack(int index) {
		// The local current index is set even when the service is missing, so the rows still show
		// the choice.
		if (playlist != null)
			playlist.setCurrentIndex(index);

		// The item comes from the list adapter at the same index; if there is none, nothing is
		// sent to the service.
		final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item == null)
			return;

		if (audioService == null)
			return;

		// The service gets this playlist and refreshes before the play intent, with autoplay off,
		// so TRACK_INDEX refers to this list.
		audioService.setPlaylist(playlist);
		audioService.refreshPlaylist();
		audioService.setAutoPlay(false);
		final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", index);
		startService(intent);
		// Cleared so refreshPlaybackUi, which sets the title only when this field is null, takes
		// the title from the service.
		trackTitleView = null;
		// If the service is not bound yet, the same intent is used to bind; otherwise the UI is
		// refreshed at once.
		if (!serviceBound) {
			bindPending = true;
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshPlaybackUi();
		}
	}

	void populateList(final ListView listView) {
		if (listView != null) {

			// The first call creates the adapter; later calls swap the playlist into the existing
			// one.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116153));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Restores the first visible row and its top offset saved by savePlaybackPosition,
				// both 0 when none were saved.
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// With a pending start, track 0 plays when the service is preparing, or when it is
			// paused on another list; the flag is cleared either way.
			if (listPending && playlist != null && audioService != null) {
				final boolean wasPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());

				if (audioService.isPreparing() || (audioService.isPaused() && !wasPlayingThisPlaylist)) {
					playTrack(0);
				}
				listPending = false;
			}
		}
	}

	/**
	 * Hands the given playlist to the service, keeping the service's current
	 * track and player state when it plays the same list.
	 */
	void syncPlaylistWithService(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this same object, no index fixing is needed and
				// only the player state is copied.
				if (servicePlaylist != newPlaylist) {
					// A different list that does not match is left alone and not handed to the
					// service.
					if (!servicePlaylist.matches(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// The index is recomputed when the service list has none or its item there
					// differs from the service's current item: first by item, then by URL. An
					// index of -1 fails isValidIndex and leaves the new list's index as it was.
					if (index == -1
							|| !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						final AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1)
								index = newPlaylist.indexOfUri(current.getUrl());
						} else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Copies the player state, so the rows can show which track is playing or paused.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist, in which case the new list is simply
			// installed.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Saves the list scroll position and the playlist state to the activity
	 * preferences.
	 */
	private void savePlaybackPosition() {
		// The top offset of the first visible child keeps a partly scrolled row in place; an empty
		// list stores 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before the activity goes
				// further.
				editor.commit();
			}
		}
	}

	/**
	 * Needs mounted external storage and a valid index; live streams are refused, and
	 * TYPE_RINGTONE is refused when isGsmPhone is false. The result arrives later as a broadcast
	 * to the ringtone receiver.
	 */
	private void setAsRingtone(int index, int type) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(index))
					selectedItem = playlist.getItem(index);

				if (selectedItem != null) {
					// A live stream can't be set as a ringtone.
					final boolean isShoutcast = selectedItem.getSource().isLiveStream();
					if (isShoutcast) {
						final String t = getRingtoneTypeName(type);
						final String message = getString(R.string.unable_to_set_live_stream, t);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						return;
					} else if (!isGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", selectedItem);
					intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			final String t = getRingtoneTypeName(type);
			final String message = getString(R.string.unable_to_set_no_external_storage, t);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Accepts only the ringtone, notification and alarm types and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getRingtoneTypeName(int type) {
		String t = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			t = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			t = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			t = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return t;
	}

	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		// Reads the shared preferences file under PLAYLIST_MODE_KEY, with SEQUENTIAL when nothing
		// is stored.
		final SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			mode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name()));
		// This fallback runs only when no preferences object was returned: first the local
		// playlist's mode, then the service's, then SEQUENTIAL.
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * The local list is reshuffled on every switch to SHUFFLE. The service's list is reshuffled
	 * only when its order differs from the local list's.
	 */
	private void setShuffleMode(final PlaylistMode shuffleMode, final String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist realPlaylist = null;
		if (audioService != null)
			realPlaylist = audioService.getPlaylist();
		if (realPlaylist != null) {
			realPlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					// The service's list is left alone when its order already equals the freshly
					// shuffled local list.
					if (!realPlaylist.hasSameOrder(playlist))
						realPlaylist.shuffle();
				} else
					realPlaylist.shuffle();
			}
		}

		updateShuffleIndicator(shuffleMode);

		final SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored so getShuffleMode and later loads of the playlist pick up the same mode.
				editor.putString(PLAYLIST_MODE_KEY, shuffleMode.name());
				editor.commit();
			}
		}

		// Menu callers pass null, so only the indicator-box path shows a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same lookup as getShuffleMode, under REPEAT_MODE_KEY, with OFF as the default and fallback.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Applies the mode to the service and the local playlist, updates the indicator, stores it,
	 * and toasts the message when one is given.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);

		final SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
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
	 * An unrecognised mode shows the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		final ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (repeatMode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * An unrecognised mode shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(final PlaylistMode shuffleMode) {
		final ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	void updatePlayPause(final boolean playing) {
		// Show the pause button only while this playlist is playing.
		final boolean showPause = playing && isPlayingThisPlaylist();
		// Exactly one of play and pause is visible after this method.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	final boolean isPlayingThisPlaylist() {
		// True only with a bound service and a local playlist that matches the service's list.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	boolean isNewHtml(final String html) {
		// A null URL is never new; any other value is new unless it equals lastHtml.
		return html != null && !html.equals(lastHtml);
	}

	boolean isCached(final String uri) {
		// Cached means the cache service is bound, the URI is non-empty, and the file at the cache
		// service's path exists.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	final void setTrackTitle(final String value) {
		// Stored even when the view is missing, because the Stopped handling, the now-playing
		// handling and the saved state all read statusText.
		statusText = value;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(value);

	}

	void postTrackInfo(final AudioItem item, final TrackInfo2 trackInfo) {
		// Cleared before posting, so a save during the wait does not record a fetch as still in
		// progress.
		loadTask = null;
		pendingItem = null;
		if (uiHandler != null)
			uiHandler.post(new PreparePlaybackRunnableSecond(this, item, trackInfo));
	}

	void showMetadata(final AudioItem item, final TrackInfo2 trackInfo) {
		// Set the fields shown by the track info dialog.
		if (trackInfo != null && trackInfo != TrackInfo2.empty()) {
			final String lineSeparator = System.getProperty("line.separator");

			// With real info and a song title, the title is the item title, two line separators,
			// then the song title.
			if (trackInfo.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackInfo.getSongTitle();
			else
				trackInfoTitle = item.getTitle();

			// Builds the stream block as online or offline (any non-zero status counts as online),
			// then current and unique listeners, peak, maximum and bitrate, one per line.
			trackInfoShoutcast = ((trackInfo.getStatus() != 0) ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ lineSeparator
					+ getString(R.string.metadata_current_listeners, trackInfo.getCurrentListeners(),
							trackInfo.getUniqueListeners())
					+ lineSeparator
					+ getString(R.string.metadata_peak_listeners, trackInfo.getPeakListeners())
					+ lineSeparator
					+ getString(R.string.metadata_max_listeners, trackInfo.getMaxListeners())
					+ lineSeparator
					+ getString(R.string.metadata_bitrate, trackInfo.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();

			trackInfoShoutcast = "";
		}
		// Blanked so onPrepareDialog hides these sections; the description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();

	}

	private void showProgress() {
		// Without the menu item the request is remembered in progressPending and replayed by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else
			progressPending = true;
	}

	final void hideProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * Builds a playlist skeleton with the path and modes, hands it to the manager, and passes the
	 * resource ids and file name so the manager fills and saves it. The result arrives as
	 * PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.lorribex.jrwassouf.Audio116153.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio116153_PlaylistManager.class);

		final Playlist newList = new PlaylistExpander(this).setPath("Audio116153/playlist_570863_499528_116153")
				.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (newList != null) {
			Audio116153_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", R.array.Audio116153_track_files);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio116153_track_titles);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio116153_track_descriptions);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio116153_track_types);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116153_playlist.json");
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			// If the skeleton cannot be built, the existing list is repopulated instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a quick second message replaces the first rather than
			// queueing behind it.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	final void refreshPlaybackUi() {
		// Looked up on every call, because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null)
			return;

		// The seek bar is disabled when there is no service or it plays another list.
		if (audioService == null || !isPlayingThisPlaylist()) {
			seekBar.setEnabled(false);
			return;
		}

		seekBar.setEnabled(true);
		if (audioService.hasTrack()) {
			seekBar.setMax(audioService.getDuration());
			// The title comes from the service only when the title view field is null, as after
			// playTrack or onStop.
			if (trackTitleView == null)
				setTrackTitle(audioService.getNowPlayingText());
			final int currentPosition = audioService.getPosition();
			// A position or duration of -1 is shown as 0:00.
			if (currentPosition != -1) {
				seekBar.setProgress(currentPosition);
				setCurrentTime(TimeFormatter.format(currentPosition));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			final int duration = audioService.getDuration();
			if (duration != -1) {
				setTotalTime(TimeFormatter.format(duration));
			} else {
				setTotalTime("0:00");
			}
			// The next progress update is posted one second (1000 ms) later, and only while the
			// service is playing.
			if (audioService.isPlaying())
				seekBar.postDelayed(progressRunnable, 1000);
		} else {
			seekBar.setProgress(0);
		}
		// A new listener is attached on every call; the play/pause buttons then follow the
		// service's playing flag.
		seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerSecond(this));
		updatePlayPause(audioService.isPlaying());

	}

}
