/*
 * Drives the AudioService from a list of tracks. Taps, transport buttons and context-menu entries
 * become started-service intents, usually after this screen's playlist has been handed to the
 * service. Shuffle and repeat modes are kept in the AudioActivity shared preferences and copied
 * onto both this screen's playlist and the service's. isPlayingThisPlaylist decides whether prev
 * and next go to the service or only move the local cursor, and it also gates the seek bar and the
 * service receiver. Track info is fetched by a background task behind a progress dialog and then
 * shown in a second dialog; its fields survive recreation through the saved instance state.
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

/**
 * List screen for one playlist, with transport controls. It binds to AudioService and registers
 * its receivers in onStart, and releases both in onStop. The playlist is either built straight
 * from the resource arrays or loaded and expanded by Audio116148_PlaylistManager, which reports
 * back by broadcast.
 */
public class Audio116148 extends SherlockListActivity implements View.OnClickListener {
	private static boolean autoPlayEnabled = true;

	/**
	 * Added to each list position to get a playlist index, both for row clicks and for
	 * context-menu items.
	 */
	private int listOffset;

	// Dialogs
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
	 * each id.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;
	/**
	 * Package-visible so it can be set outside this class. Together with serviceBindRequested it
	 * decides whether onStop unbinds.
	 */
	boolean serviceBound = false;
	/**
	 * True from the bindService call until onStop. It stops onStart from binding again while a
	 * connection is still pending.
	 */
	private boolean serviceBindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	boolean indicatorVisible = false;
	private static HomeUpHelper helper = new HomeUpHelper();
	private final Handler handler = new Handler();
	private int lastRotation = -1;

	/**
	 * Used by every bindService call here and by the single unbindService in onStop.
	 */
	private ServiceConnection serviceConnection = new Audio116148PlayerServiceConnection(this);

	private Audio116148$AudioServiceReceiver audioServiceReceiver;
	private Audio116148$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The service receiver starts this ticker on Paused and stops it on Stopped, Preparing and
	 * Playing, each time setting indicatorView back to VISIBLE.
	 */
	ProgressTicker blinkTicker = new ProgressTicker(new BlinkIndicatorTask(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar, and only while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTask2(this);
	/**
	 * Keeps the refresh menu item; it is saved and restored so the menu looks the same after
	 * recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the spinner is requested before the options menu exists. onCreateOptionsMenu then
	 * shows the spinner and clears the flag.
	 */
	private boolean progressStartPending;
	private boolean retainingConfig;
	/**
	 * Scroll state taken from the bundle. onResume applies it once and then sets it to null.
	 */
	private Parcelable listState;

	private MenuItem refreshMenuItem;
	private CacheSyncTask3 fetchTask;
	AudioService audioService;
	AudioCacheService cacheService;
	Playlist playlist;
	PlaylistLoadTask playlistLoader;
	/** Progress bar */
	SeekBar seekBar;
	/**
	 * Last text passed to setTrackTitle. It is saved in the bundle and written back to the title
	 * in onCreate.
	 */
	String statusText;

	/**
	 * Current-time text, found lazily by setTimeText.
	 */
	TextView indicatorView;
	private TextView timeTotalView;

	/** Track info */
	AudioItem pendingItem;
	/**
	 * infoTask is the running info fetch and pendingItem is its item. pendingItem is parcelled
	 * into the saved state, so a recreated screen fetches the info again.
	 */
	TrackInfoTask infoTask;
	boolean infoDialogShowing;
	int infoScrollY;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoComment;
	String infoDescription;
	/**
	 * Compared by hasNewHtml. Because it is volatile, a write from another thread is seen by the
	 * next read.
	 */
	volatile String failedTrackName;
	private boolean playlistExpandable;
	/**
	 * When set, the next refreshList may start track 0. onCreate clears it, and refreshList clears
	 * it once it has acted.
	 */
	boolean scrollToCurrentPending;
	/**
	 * Stays -1 until onCreate reads the theme index from ThemeHelper.
	 */
	int themeId = -1;
	private View trackInfoView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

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
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is given this screen's playlist before play, so pressing play
					// moves the service to this list even if it was playing another one.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction());
					intent.setClass(this, audioService.getClass());
					// With no playlist the service is asked for index 0.
					intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction());
					intent.setClass(this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction());
					intent.setClass(this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this list, prev is sent to the service. Otherwise
				// only the local cursor moves and the rows redraw, and playback is left as it is.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction());
					intent.setClass(this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction());
					intent.setClass(this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL turns shuffle off, so the toggle always ends in
				// one of the two known modes.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap moves the repeat mode one step: OFF to ONE_TRACK, ONE_TRACK to
				// ALL_TRACKS, ALL_TRACKS to OFF.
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

	///// Audio playlist
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent;
		// onCreateContextMenu stores the row position as the item id and the action as the group
		// id; -1 means the item carries no row.
		int trackIndex = item.getItemId();
		boolean processed = false;
		if (trackIndex != -1) {
			processed = true;
			// Example: with listOffset 0, a long-press on the third row gives trackIndex 2, which
			// is then looked up in the playlist.
			trackIndex += listOffset;
			switch (item.getGroupId()) {
				case 1:
					// set ringtone
					if (ringtoneEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					// set notification sound
					if (notificationEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					// set alarm sound
					if (alarmEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// share
					if (shareEnabled) {
						intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null) {
								String nowPlayingText = this.getNowPlayingText(audioItem);
								// An item with neither a title nor a URL gives empty text, so the
								// listening_to line with the theme name is shared instead.
								if (nowPlayingText.length() == 0) {
									nowPlayingText = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					// show info
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							pendingItem = audioItem;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				case 11:
					// download and play
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(trackIndex);
						// Only cacheable, non-live items are downloaded. With the cache service
						// bound the call goes to it directly; otherwise a DOWNLOAD intent starts
						// it, with AUTOPLAY true for download-and-play.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUrl(), false, true);
							} else {
								final Intent notificationIntent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								notificationIntent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
								notificationIntent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
								startService(notificationIntent);
							}
						}
					}
					break;
				case 12:
					// download only
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUrl(), false, false);
							} else {
								final Intent notificationIntent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								notificationIntent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
								notificationIntent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
								startService(notificationIntent);
							}
						}
					}
					break;
				case 13:
					// cancel download
					if (playlist != null) {
						if (cacheService != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null) {
								cacheService.cancelDownload(audioItem.getUrl());
							}
						}
					}
					break;
				case 14:
					this.playTrack(trackIndex);
					break;
				case 15:
					playTrack(trackIndex);
					break;
				case 16:
					if (audioService != null && playlist != null) {
						final Playlist currentPlaylist = playlist;
						// see if the item is the current track of the service's playlist
						boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(trackIndex);
						// Pausing acts only when this screen's playlist matches the service's and
						// the row is its current index; any other row is ignored.
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							intent = new Intent(audioService.getPauseAction());
							intent.setClass(this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						final Playlist currentPlaylist = playlist;
						// see if the item is the current track of the service's playlist
						boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(trackIndex);
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							intent = new Intent(audioService.getStopAction());
							intent.setClass(this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean needUpdate = false;
						final Playlist currentPlaylist = playlist;
						// see if the item is the current track of the service's playlist
						boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(trackIndex);
						// For the service's current track the service also seeks to 0 and the
						// cached progress is reset. For any other row only the cached progress is
						// reset, and only when a cache service is bound.
						if (isCurrentTrack) {
							needUpdate = true;
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
							}
						} else {
							if (cacheService != null) {
								needUpdate = true;
								cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
							}
						}
						// The rows redraw only when a progress value was actually reset.
						if (needUpdate) {
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// delete
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							// Deletion goes through the bound cache service when there is one,
							// otherwise through a DELETE intent that starts it with the item's
							// URL.
							if (cacheService != null) {
								cacheService.deleteCachedFile(audioItem.getUrl());
							} else {
								final Intent notificationIntent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								notificationIntent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
								startService(notificationIntent);
							}
						}
					}
					break;
				default:
					processed = false;
					break;
			}
		}
		// A -1 item id and any group not listed fall through to the base class, which decides the
		// return value.
		if (!processed) {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	///// Lifecycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView textView = (TextView) inflated.findViewById(R.id.track_title);
				if (textView != null) {
					// If ColorParser.parse throws IllegalArgumentException, the title keeps the
					// color from its layout.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default color
					}
				}
			}
		}
		// Play and pause are cached in fields because updatePlayPauseButtons shows and hides them
		// later; the other controls only need this activity as their click listener.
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
		final View indicatorView = findViewById(R.id.indicator_shuffle_box);
		if (indicatorView != null) {
			indicatorView.setOnClickListener(this);
		}
		final View repeatIndicatorView = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorView != null) {
			repeatIndicatorView.setOnClickListener(this);
		}
		if (this.themeId == -1) {
			this.themeId = ThemeHelper.getThemeIndex(this);
		}
		// set up the support action bar
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeHelper.setupActionBar(bar, false, helper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, bar, themeId);
		}
		ListView listView = getListView();
		this.registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116148_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		// haveRestored records that a track-info fetch was in progress when the state was saved;
		// it makes the load below use a maxAge of 0.
		boolean haveRestored = false;
		if (savedInstanceState != null) {
			infoDialogShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			failedTrackName = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				haveRestored = true;
			}
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoComment = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}
			this.progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		this.scrollToCurrentPending = false;
		// When the manager is neither loading nor expanding, an expandable list is requested with
		// maxAge passed through, and a plain list is built from the resource arrays and shown at
		// once.
		if (!Audio116148_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio116148_track_types, R.array.Audio116148_track_files);
			if (this.playlistExpandable) {
				// show the refresh button
				this.needRefreshAction = true;
				long maxAge = 86400000; // one day
				if (infoDialogShowing || haveRestored) {
					// if we're restoring the track info dialog, don't wait
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// build the playlist from the resources directly
				this.playlist = new PlaylistExpander(this).setPath("Audio116148/playlist_570863_499528_116148").setResources(this, R.array.Audio116148_track_files, R.array.Audio116148_track_titles, R.array.Audio116148_track_descriptions, R.array.Audio116148_track_types)
						.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
				// set the list adapter
				this.refreshList(listView);
			}
		} else {
			// the playlist manager is already working; its receiver will deliver the playlist
			if (savedInstanceState == null) {
				// Only on a fresh start. After recreation the restored needRefreshAction and
				// playlistExpandable values are kept.
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio116148_track_types, R.array.Audio116148_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// During an expand the spinner is requested now. Before the menu exists this only sets
			// progressStartPending, and onCreateOptionsMenu shows the spinner later.
			if (Audio116148_PlaylistManager.isExpanding(this)) {
				this.showProgressIndicator();
			}
		}
		// The hardware volume keys then adjust music volume while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityChrome.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The items below store info.position, not trackIndex, as their id. onContextItemSelected
		// adds listOffset itself, so the offset is applied only once.
		int trackIndex = info.position + listOffset;
		
		// Rows outside the playlist get only the base class's items and no header.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// show info
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only when isNotCellular returns true. Notification, alarm
			// and share depend only on their own flags.
			if (ringtoneEnabled && isNotCellular()) {
				// set ringtone
				if (ringtoneEnabled) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				// set notification sound
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				// set alarm sound
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				// share
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		final LayoutInflater inflater;
		ProgressDialog progressDialog;
		// These are managed dialogs. Each id is created once and reused until removeDialog, and
		// onPrepareDialog fills it every time it is shown.
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				inflater = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog can fill the fields and
				// onSaveInstanceState can read the scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListener(this)).setOnCancelListener(
						new LoadCancelListener(this)).create();
				break;
			case DIALOG_GET_TRACK_INFO:
				progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new LoadCancelTaskListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets the intent built now. Its text describes the track playing when
		// the menu was created.
		if (showShareAction) {
			item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for an expandable list. A spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressStartPending) {
				showProgressIndicator();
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
		AudioService service = audioService;
		if (infoTask != null) {
			// cancel the task
			infoTask.cancel(true);
			// forget the task
			infoTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		// Both drawables are cleared and the field is set to null, so the view no longer refers to
		// the loaded background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
  
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// A tap starts the row's track at once; negative indexes are ignored, and the base class
		// still sees every click.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Called when the user selects a menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		// Handle the menu choices
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction());
					intent.setClass(this, audioService.getClass());
					startService(intent);
				}
				processed = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before the expand. refreshList reads it back when
				// the expanded list arrives through the playlist manager receiver.
				processed = true;
				// save the current list position
				this.saveListPosition();
				this.expandPlaylist();
				break;
			case R.id.share:
				processed = true;
				final Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				break;
			case R.id.shuffle_mode_on:
				this.setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat entries count as handled only when a playlist is loaded.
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
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
		}
		// An item not handled above is offered to ThemeHelper first and then to the base class.
		return processed || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Called by the UI thread when the activity is being backgrounded.
	 */
	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		// The saved index and offset are what refreshList restores after a reload or recreation.
		saveListPosition();
		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// The title always shows, with track_has_no_title when it is empty. Artist, album,
			// year, stream comment and description each show their heading, rule and text only
			// when non-empty, and all three are hidden otherwise.
			if (infoDialogShowing && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						textView.setText(infoTitle);
					} else {
						textView.setText(this.getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoComment != null && infoComment.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoComment);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView trackInfoScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (trackInfoScrollView != null) {
							// Posting defers the scroll runnable until the view has handled its
							// pending work, such as laying out the new description.
							trackInfoScrollView.post(new Audio116148ScrollToEndRunnable(this, trackInfoScrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			// Picks a fetch by source. A live stream is fetched only when its URL differs from
			// failedTrackName, otherwise empty info is shown at once. An asset is read by AssetInfoTask
			// from a file descriptor, and anything else by StreamInfoTask. The task is kept in
			// infoTask so onDestroy can cancel it.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// it's a stream, fetch its status page
					if (this.hasNewHtml(item.getUrl())) {
						this.pendingItem = item;
						TrackLoadListener callback = new TrackLoadListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						this.infoTask = task;
						task.execute(item.getUrl());
					} else {
						this.showTrackInfo(item, TrackInfo2.empty());
					}
				} else {
					// it's a file, read its metadata
					this.pendingItem = item;
					TrackInfoListener infoHandler = new TrackInfoListener(this, item);
					if (item.isAsset()) {
						// it's an asset file, use our special task to get the information
						AssetInfoTask assetTask = new AssetInfoTask(infoHandler);
						this.infoTask = assetTask;
						try {
							String url = item.getUrl();
							// the asset task needs the complete path
							String trackFolder = playlist != null ? playlist.getFolder() : "Audio116148/playlist_570863_499528_116148";
							// Example: URL a.mp3 with folder F is opened as F/a.mp3. A null or
							// empty folder leaves the URL unchanged.
							if (trackFolder != null && !"".equals(trackFolder)) {
								url = trackFolder + "/" + url;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(url);
							assetTask.execute(afd);
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared so nothing
							// is saved as pending, and TrackStartRunnable2 is posted for the item.
							e.printStackTrace();
							this.infoTask = null;
							this.pendingItem = null;
							if (handler != null) {
								handler.post(new TrackStartRunnable2(this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(infoHandler);
						this.infoTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				// Without a pending item nothing is fetched; TrackInfoErrorRunnable2 is posted to
				// run after this preparation returns.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlaylistMode mode = this.getPlaylistMode();
				// Any mode other than SEQUENTIAL checks shuffle_mode_on, in line with the tap
				// toggle in onClick.
				item = subMenu.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode currentMode = this.getRepeatMode();
				int menuItemId;
				switch (currentMode) {
					case OFF:
						menuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuItemId = R.id.repeat_mode_all;
						break;
					// A mode outside the three known ones checks the off entry.
					default:
						menuItemId = R.id.repeat_mode_off;
						break;
				}
				item = subMenu.findItem(menuItemId);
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
		// Only an expandable list is reconciled. An EXPANDED status re-runs the expand, a SAVED
		// status reloads the file with a 86400000 ms age limit, and any other status does nothing.
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Audio116148_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Held until onResume, when the list has its adapter, and applied there once.
		listState = savedState.getParcelable("listState");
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
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in listState, so a screen that resumes without being recreated reapplies this
		// position in onResume.
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// A null pendingItem is left out. onCreate then reads null and does not treat the fetch as
		// restored.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", failedTrackName);
		outState.putBoolean("ShowingTrackInfo", infoDialogShowing);
		// The offset is read from the dialog only while it shows. Otherwise no offset is saved,
		// and onCreate restores 0.
		if (infoDialogShowing && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				infoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoComment);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressStartPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);
		ThemeHelper.applyTheme(this, getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binding is requested once; later onStart calls skip it until onStop clears both flags.
		if (!this.serviceBound && !this.serviceBindRequested) {
			this.serviceBindRequested = true;
			final Intent service = new Intent("com.lorribex.jrwassouf.audio.action.START", null, this, AudioService.class);
			service.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
			bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
			// An intent matches only if every category it carries is in the filter, so broadcasts
			// with no categories still reach the receiver.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio116148$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.Audio116148.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorribex.jrwassouf.Audio116148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorribex.jrwassouf.Audio116148.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorribex.jrwassouf.Audio116148.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorribex.jrwassouf.Audio116148.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio116148$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// With no service yet, updateSeekBar only disables the bar; the rest waits until a service
		// is available.
		this.updateSeekBar();
	}

	/**
	 * Called by the UI thread when the activity is being stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The save is skipped while the manager is already saving or expanding.
		if (playlistExpandable && !Audio116148_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}
		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask = null;
		}
		// Unbinds whenever a bind was requested, even if the connection never completed, and
		// clears both flags so onStart binds again.
		if (serviceBound || this.serviceBindRequested) {
			this.unbindService(serviceConnection);
			serviceBound = false;
			this.serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// With trackTitleView null, the next updateSeekBar resets the title from the service;
		// seekBar is looked up again on demand.
		this.trackTitleView = null;
		this.seekBar = null;
		// Also clears progressStartPending, so a spinner requested before the stop is not shown
		// after a restart.
		this.hideProgressIndicator();
		AnalyticsTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}
	
	/**
	 * Builds a share line such as "Song (A, B)" for title "Song", artist "A", album "B". The URI
	 * is appended after a space when the item allows sharing it. Without a title the URI alone is
	 * used. The result is wrapped in listening_to only when it is not empty.
	 */
	private String getNowPlayingText(AudioItem item) {
		String allText = "";
		if (item != null) {
			String mainText = item.getTitle();
			if (mainText != null && mainText.length() > 0) {
				allText = mainText;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				final boolean haveArtist = artist != null && artist.length() > 0;
				final boolean haveAlbum = album != null && album.length() > 0;
				final boolean haveYear = year != null && year.length() > 0;
				// Example: title Song with no artist, album B and year Y gives Song (B, Y). Only a
				// year gives Song (Y). With none of the three no parentheses are added.
				if (haveArtist || haveAlbum || haveYear) {
					allText += " (";
					if (haveArtist) {
						allText += artist;
						if (haveAlbum) {
							allText += ", " + album;
						}
						if (haveYear) {
							allText += ", " + year;
						}
					} else if (haveAlbum) {
						allText += album;
						if (haveYear) {
							allText += ", " + year;
						}
					} else if (haveYear) {
						allText += year;
					}
					allText += ")";
				}
				if (item.shouldShareUri()) {
					if (allText.length() > 0) {
						allText += " ";
					}
					allText += item.getUrl();
				}
			} else {
				// no title, fall back to the url
				String url = item.getUrl();
				if (url != null && url.length() > 0) {
					allText = item.getUrl();
				}
			}
		}
		return allText.length() > 0 ? this.getString(R.string.listening_to, allText) : "";
	}

	private void setRingtone(int selectedIndex, int ringtoneType) {
		// Needs mounted external storage, a playlist, a valid index and a non-live item. Each
		// failed check shows its own toast and sends nothing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem item = playlist.isValidIndex(selectedIndex) ? playlist.getItem(selectedIndex) : null;
				if (item != null) {
					if (!item.getSource().isLiveStream()) {
						final boolean isMobile = isNotCellular();
						// A ringtone is set only when isNotCellular returns true; notification and
						// alarm sounds skip that test.
						final boolean canSetRingtone = isMobile || ringtoneType != RingtoneManager.TYPE_RINGTONE;
						if (canSetRingtone) {
							// The work is handed to SetRingtoneService with the item, the
							// playlist's folder and the RingtoneManager type.
							final Intent service = new Intent(this, SetRingtoneService.class);
							service.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item);
							service.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							service.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(service);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAge) {
		final Intent service = new Intent("com.lorribex.jrwassouf.Audio116148.PlaylistManager.action.LOAD", null, this, Audio116148_PlaylistManager.class);
		service.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116148_playlist.json");
		// maxAge goes to the manager unchanged. onCreate passes 0 when track info is being
		// restored and 86400000 otherwise, and onRestart passes 86400000.
		service.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(service);
	}

	void refreshList(ListView view) {
		if (view != null) {
			// The adapter is created on the first call and only given the new playlist afterwards,
			// so reloads keep the same adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116148));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}		
			// restore the saved list position
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			// The position stored by saveListPosition is reapplied after every refresh. With
			// nothing stored, the list goes to row 0 at offset 0.
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int scrollPos = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, scrollPos);
			}
			// Example: with scrollToCurrentPending set and the service idle, track 0 starts. A
			// service stopped on a matching playlist starts nothing. The flag is cleared in both
			// cases, but only when a playlist and a service exist.
			if (this.scrollToCurrentPending && playlist != null && audioService != null) {
				boolean currentTrackIsInPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !currentTrackIsInPlaylist)) {
					// start from the first track
					playTrack(0);
				}
				this.scrollToCurrentPending = false;
			}
		}
	}

	/** Fills the track info fields from the item and the stream's status. */
	void applyTrackInfo(AudioItem item, TrackInfo2 info) {
		// empty() is compared by identity, so only that shared instance, or null, counts as having
		// no stream info.
		if (info != null && info != TrackInfo2.empty()) {
			String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// Example: item title T and stream song S give T, two line separators, then S.
				infoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				infoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online. The lines follow in
			// the order status, current and unique listeners, peak, max, bitrate.
			infoComment = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(separator)
					.append(getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(separator)
					.append(getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(separator)
					.append(getString(R.string.metadata_bitrate, info.getBitrate()))
					.toString();
		} else {
			infoTitle = item.getTitle();
			infoComment = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those rows; the
		// description always comes from the item.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}

	/** Hands a newly loaded playlist to the service, keeping its current track where possible. */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Passing the service's own object skips the index repair. A playlist that does
				// not match the service's one returns early and is not handed over at all.
				if (servicePlaylist != newPlaylist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept when its item still equals the service's current
					// item. Otherwise the current item is looked up in the new list, first as an
					// object and then by URL.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// Example: the service list's index is 2 but the current item X is
							// elsewhere; X is found at 3 in the new list, so the new list's index
							// becomes 3.
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a playlist, whether it was
				// the same object or a matching one.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist; it then simply takes the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/** Whether the given track has been downloaded to the cache. */
	boolean isCached(String uri) {
		// Null or empty URIs, or no bound cache service, give false. Otherwise the answer is
		// whether the cache file for the URI exists on disk.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	void showTrackInfo(final AudioItem item, final TrackInfo2 info) {
		// Clearing both fields ends the fetch, so a later onSaveInstanceState stores no pending
		// item and recreation does not fetch again.
		this.infoTask = null;
		this.pendingItem = null;
		// Posted, because onPrepareDialog calls this while the progress dialog is being shown.
		handler.post(new Runnable() {
			public void run() {
				removeDialog(DIALOG_GET_TRACK_INFO);
				applyTrackInfo(item, info);
				// The flag is set before showDialog because onPrepareDialog fills the fields only
				// while it is true.
				infoDialogShowing = true;
				showDialog(DIALOG_TRACK_INFO);
			}
		});
	}

	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	private void setShuffleMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			// Switching to SHUFFLE reshuffles the local list every time, even if it was already
			// shuffled.
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		AudioService service = audioService;
		Playlist current = null;
		if (service != null) {
			current = service.getPlaylist();
		}
		// The service's playlist gets the same mode even when it belongs to another screen.
		if (current != null) {
			current.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// only re-shuffle the service's playlist if it's different
				boolean shuffle = playlist != null ? !current.hasSameOrder(playlist) : true;
				if (shuffle) {
					current.shuffle();
				}
			}
		}
		// always update the indicator
		updateShuffleIndicator(mode);
		// Stored under PLAYLIST_MODE, which getPlaylistMode reads back. commit writes
		// synchronously before the toast.
		SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// save the shuffle mode to the prefs
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	private void setRepeatMode(RepeatMode mode, String toastText) {
		// Unlike shuffle, repeat is set on the service itself rather than on its playlist. It is
		// then set on the local list and stored under REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// save the repeat mode to the prefs
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// When both buttons are found, exactly one shows: pause only while playing this screen's
		// own list, play in every other case.
		boolean showPause = playing && this.isPlayingThisPlaylist();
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

	boolean hasNewHtml(String url) {
		// Null is never new. Otherwise a URL counts as new when it differs from failedTrackName.
		return url != null && !url.equals(failedTrackName);
	}

	/* package local */void playTrack(int item) {
		// The cursor moves first, so the service receives the list already pointing at the chosen
		// track.
		if (playlist != null) {
			playlist.setCurrentIndex(item);
		}
		// Needs the list adapter that refreshList sets up; the item is read through the adapter,
		// not the playlist, and with no service nothing is sent.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(item);
		if (audioItem != null) {
			if (audioService != null) {
				AudioService service = audioService;
				service.setPlaylist(playlist);
				service.refreshPlaylist();
				service.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction());
				intent.setClass(this, audioService.getClass());
				intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", item);
				startService(intent);
				// don't have any track title yet
				trackTitleView = null;
				// If not yet bound, the same play intent is used to bind. Once bound, the seek bar
				// is refreshed at once.
				if (!this.serviceBound) {
					this.serviceBindRequested = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// One Toast is created and reused, so quick repeated changes replace its text instead
			// of queueing new toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = this.getString(R.string.alarm_sound);
				break;
			default:
				// Only the three RingtoneManager types used in this class have names; any other
				// value throws.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setTotalTime(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	final void setTimeText(String currentTime) {
		// Cached in indicatorView, the same field the service receiver makes visible when the
		// blinking stops.
		if (indicatorView == null) {
			indicatorView = (TextView) findViewById(R.id.time_current);
		}
		if (indicatorView != null) {
			indicatorView.setText(currentTime);
		}
	}

	final void expandPlaylist() {
		final Intent intent = new Intent("com.lorribex.jrwassouf.Audio116148.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio116148_PlaylistManager.class);
		// The list built from the path is set as the manager's current playlist before the EXPAND
		// request. The playlist manager receiver later reads its result through
		// getCurrentPlaylist.
		Playlist plist = new PlaylistExpander(this).setPath("Audio116148/playlist_570863_499528_116148")
			.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (plist != null) {
			Audio116148_PlaylistManager.setCurrentPlaylist(plist);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", R.array.Audio116148_track_files);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio116148_track_titles);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio116148_track_descriptions);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio116148_track_types);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116148_playlist.json");
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// refresh with current
			this.refreshList(this.getListView());
		}
	}

	final void setTrackTitle(String titleText) {
		// statusText is updated even when the view is not found, so the text is still saved and
		// restored.
		this.statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// A missing key gives OFF. valueOf throws IllegalArgumentException if the stored name
			// is not a RepeatMode constant.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else {
				AudioService service = audioService;
				if (service != null) {
					mode = service.getRepeatMode();
				} else {
					mode = RepeatMode.OFF;
				}
			}
		}
		return mode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// A missing key gives SEQUENTIAL. valueOf throws IllegalArgumentException if the
			// stored name is not a PlaylistMode constant.
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				AudioService service = audioService;
				if (service != null) {
					mode = service.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}
  
	private void saveListPosition() {
		final int index = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		// top is the first visible row's distance from the list's top edge, negative when that row
		// is partly scrolled off, and 0 when the list has no rows.
		final int top = (v == null) ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				// The player state and current index are stored only when a playlist is loaded.
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
  }
  
	final boolean isPlayingThisPlaylist() {
		boolean ret = false;
		if (audioService != null) {
			if (this.playlist != null) {
				ret = playlist.matches(audioService.getPlaylist());
			}
		}
		return ret;
	}

	private boolean isNotCellular() {
		TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean isMobile = phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return isMobile;
	}

	private Intent createShareIntent() {
		String nowPlayingText = "";
		// When the service has a track, the text is its now-playing line, unless that is no_track,
		// plus the URL when the item allows sharing it. Otherwise the local current item is
		// described by getNowPlayingText.
		if (audioService != null && audioService.hasTrack()) {
			final String title =  audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += item.getUrl();
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					AudioItem item = playlist.getCurrentItem();
					nowPlayingText = getNowPlayingText(item);
				}
			}
		}
		// An empty result falls back to listening_to with the theme name.
		if (nowPlayingText.length() == 0) {
			nowPlayingText = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	private void showProgressIndicator() {
		// Before the menu exists the request is stored in progressStartPending, and
		// onCreateOptionsMenu honours it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressStartPending = false;
		} else {
			progressStartPending = true;
		}
	}
	
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also cancels a stored request, so a later menu creation shows no spinner.
		progressStartPending = false;
	}

	/**
	 * Set the time seek bar value to the current spot in the playing track
	 */
	final void updateSeekBar() {
		// Looked up on every call because onStop clears the field. The bar is enabled only for
		// this list. A position or duration of -1 shows as 0:00. While playing, progressUpdater is
		// posted after 1000 ms.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeText("0:00");
					}
					final int totalSeconds = audioService.getDuration();
					if (totalSeconds != -1) {
						setTotalTime(TimeFormatter.format(totalSeconds));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// start the position updater posting every second
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					// With no track, the bar goes to 0 but the time texts are left unchanged.
					seekBar.setProgress(0);
				}
				// set the listener after the progress so our own updates are not reported
				seekBar.setOnSeekBarChangeListener(new Audio116148SeekListener(this));
				// The play and pause buttons follow the service's playing flag each time the bar
				// is refreshed for this list.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		final Intent mintent = new Intent("com.lorribex.jrwassouf.Audio116148.PlaylistManager.action.SAVE", null, this, Audio116148_PlaylistManager.class);
		mintent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116148_playlist.json");
		// The playlist reaches the manager through the static current-playlist slot, not the
		// intent. The filename matches the one used by loadPlaylist and expandPlaylist.
		Audio116148_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(mintent);
	}
	
}
