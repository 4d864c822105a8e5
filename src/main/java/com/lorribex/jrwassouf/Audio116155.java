/*
 * A list screen that shows a playlist of tracks and controls playback through a bound audio
 * service. onCreate builds the controls and either asks a playlist manager service to load a saved
 * playlist or builds one directly from resource arrays. onStart binds the audio service and
 * registers three broadcast receivers, and onStop undoes both. The receivers and the user's
 * actions meet in shared fields such as playlist, audioService, seekBar and statusText, and in
 * shared preferences that hold the repeat and shuffle modes and the list position. Context menu
 * actions set tones, share tracks, show track info and drive a cache service for downloads. Track
 * info is gathered by async tasks and shown in two managed dialogs.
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

public class Audio116155 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * -1 means the theme is not read yet; onCreate fills it from ThemeHelper, and onStart
	 * reapplies it.
	 */
	int themeId = -1;

	/**
	 * Named preferences file holding the repeat and shuffle mode names. getRepeatMode and
	 * getPlaylistMode read it, and setRepeatMode and setShuffleMode write it.
	 */
	private final static String prefsName = "com.lorribex.jrwassouf.AudioActivity";
	private final static String prefRepeatMode = "REPEAT_MODE";
	private final static String prefPlaylistMode = "PLAYLIST_MODE";
	/**
	 * File name sent to the playlist manager with every save, load and expand request.
	 */
	private final static String playlistFilename = "Audio116155_playlist.json";

	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACKINFO = 2;
	private static final int DIALOG_GETTING_TRACKINFO = 3;

	private ImageView backgroundImage;
	boolean showingTrackInfo;
	/**
	 * Only ever set to false in this class, in onCreate and in refreshList. While it is true,
	 * refreshList may start track 0.
	 */
	boolean needsInitialScroll;
	/**
	 * The playlist this screen shows. PlaylistManagerReceiver replaces it when a load or expansion
	 * finishes, and isPlayingFromPlaylist compares it with the service's playlist.
	 */
	Playlist playlist;
	private final Handler handler = new Handler();
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Holds the playlist manager receiver. The audio service receiver is audioServiceReceiver2.
	 */
	private Audio116155$PlaylistManagerReceiver audioServiceReceiver;
	private boolean playlistExpandable;
	/**
	 * Decides whether the options menu keeps the refresh item. It is saved with the instance state
	 * and is true for an expandable playlist.
	 */
	private boolean needRefreshAction;
	private AudioCacheSyncTask playlistTask;
	private MenuItem refreshMenuItem;
	private Parcelable listState;
	private ImageButton playButton, pauseButton;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	private static boolean enabled = true;
	private Toast toast = null;
	private boolean shareActionEnabled = true;
	/**
	 * Set when the spinner is asked for before the refresh menu item exists. onCreateOptionsMenu
	 * shows the spinner once the item is created.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Added to list positions to turn them into playlist indices. Nothing in this class assigns
	 * it, so it stays 0.
	 */
	private int listOffset;
	private int displayRotation = -1;

	boolean serviceBound = false;
	private boolean serviceStarted = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	boolean busy = false;

	AudioService audioService;
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(
			this);

	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private ServiceConnection cacheConnection = new CacheServiceConnection11(
			this);

	/**
	 * Ticks the blink of the current time while playback is paused; startTimeBlink and
	 * stopTimeBlink control it.
	 */
	ProgressTicker progressTimer = new ProgressTicker(
			new BlinkRunnable5(this));
	/**
	 * refreshSeekBar posts this on the seek bar one second after drawing, while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable4(this);

	private static final int RINGTONE_MENU_GROUP = 1;
	private static final int NOTIFICATION_MENU_GROUP = 2;
	private static final int ALARM_MENU_GROUP = 3;
	private static final int SHARE_MENU_GROUP = 4;
	private static final int TRACKINFO_MENU_GROUP = 6;
	private static final int DOWNLOAD_AND_PLAY_MENU_GROUP = 11;
	private static final int DOWNLOAD_MENU_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_MENU_GROUP = 13;
	private static final int START_PLAYBACK_MENU_GROUP = 14;
	private static final int RESUME_PLAYBACK_MENU_GROUP = 15;
	private static final int PAUSE_MENU_GROUP = 16;
	private static final int STOP_MENU_GROUP = 17;
	private static final int RESET_POSITION_MENU_GROUP = 18;
	private static final int DELETE_CACHED_FILE_MENU_GROUP = 19;

	private static final String CURRENT_PLAYLIST_ITEM_HISTORY_FILENAME = "share_history.xml";

	/**
	 * Scroll offset of the track info dialog, kept across recreation of the activity.
	 */
	int trackInfoScrollY;

	/**
	 * Any track info that we load gets stored in the following variables.
	 * trackInfoTask contains the async task that obtains the track info
	 * for us, if it's still running.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
	               trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Saved and restored with the instance state. hasNewHtml compares a live stream's URL against
	 * it.
	 */
	volatile String lastPageHtml;
	private boolean retainingConfig;
	/**
	 * The last text given to setTrackTitleText. The receivers compare it with the no_track string
	 * before blanking the title.
	 */
	String statusText;
	private TextView trackTitleView;
	SeekBar seekBar;
	private TextView timeTotal;
	TextView timeCurrent;
	PlaylistLoadTask expandingPlaylist;

	private View trackInfoView;
	private Audio116155$AudioServiceReceiver audioServiceReceiver2;
	private Audio116155$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Inflates the music controls, wires the click listeners, restores the saved state and then
	 * obtains a playlist. An expandable playlist is requested from the manager service, and any
	 * other playlist is built at once from resource arrays. Nothing is requested while the manager
	 * is already loading or expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {

			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, which lets the inflated root keep the id given in its own layout.
			stub.setInflatedId(-1);
			View root = stub.inflate();
			if (root == null) {
				stub.setVisibility(View.GONE);
			} else {

				// If the color cannot be parsed, the title keeps its default color.
				try {
					TextView trackTitle = (TextView) root
							.findViewById(R.id.track_title);
					if (trackTitle != null)
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
				} catch (IllegalArgumentException e) {
				}
			}
		}

		// Each lookup is guarded because a layout may leave a control out. Every control that is
		// found sends its clicks to onClick.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);

		if (themeId == -1)
			themeId = ThemeHelper.getThemeIndex(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false,
					homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);

		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadInto(backgroundImage, getResources(),
					R.drawable.audio116155_background_image);

		View frosting = findViewById(R.id.background_frosting);
		// 0x7f333333 is dark gray 0x33 with alpha 0x7f, that is 127 of 255, so the frosting is
		// about half transparent.
		if (frosting != null)
			frosting.setBackgroundColor(0x7f333333);

		boolean shouldLoadTrackInfo = false;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			this.lastPageHtml = savedInstanceState.getString("LastBad7Html");

			this.trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Track info has to be fetched again if a fetch was pending (its item was saved) or
			// the info dialog was showing.
			shouldLoadTrackInfo = (this.trackInfoItem != null) ? true
					: this.showingTrackInfo;

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
					0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				setTrackTitleText(statusText);

			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		needsInitialScroll = false;
		// While the manager is busy, no new request is sent; its result arrives later through
		// PlaylistManagerReceiver.
		if (!Audio116155_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio116155_track_types,
					R.array.Audio116155_track_files);

			if (playlistExpandable) {

				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, is passed as the maximum age of
				// the saved file. 0 is passed instead when track info was showing or about to
				// load.
				loadPlaylist(
						(!showingTrackInfo && !shouldLoadTrackInfo) ? (24 * 60 * 60 * 1000)
								: 0);
			} else {

				// A playlist that cannot be expanded is built synchronously from the resource
				// arrays and listed right away.
				playlist = new PlaylistExpander(this)
						.setPath("Audio116155/playlist_570863_499528_116155")
						.setResources(this, R.array.Audio116155_track_files,
								R.array.Audio116155_track_titles,
								R.array.Audio116155_track_descriptions,
								R.array.Audio116155_track_types)
						.setSource(AdvanceReason.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			// After a recreation the restored flags stand. On a first start they are worked out
			// again.
			if (savedInstanceState == null) {

				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio116155_track_types,
						R.array.Audio116155_track_files);

				needRefreshAction = playlistExpandable;
			}
			// A running expansion shows the spinner now, or once the menu exists.
			if (Audio116155_PlaylistManager.isExpanding(this))
				showRefreshSpinner();

		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ActivityChrome.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
			this.displayRotation = display.getRotation();

	}

	/**
	 * Binds the audio service if it is neither bound nor started, registers any receiver that is
	 * not yet registered, and redraws the seek bar for a service that is already bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.onStart(this);
		ThemeHelper.applyTheme(this, getSupportActionBar(), themeId);

		this.playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceStarted) {

			// The flag is set before binding, so a second onStart does not bind again until onStop
			// clears both flags.
			this.serviceStarted = true;
			Intent bindIntent = new Intent(
					"com.lorribex.jrwassouf.audio.action.START", null, this,
					AudioService.class);
			bindIntent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (this.audioServiceReceiver2 == null) {
			// These actions reach Audio116155$AudioServiceReceiver. It only acts while this
			// screen's playlist is the service's.
			IntentFilter filter = new IntentFilter(
					"com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver2 = new Audio116155$AudioServiceReceiver(
					this);
			if (this.audioServiceReceiver2 != null)
				this.registerReceiver(this.audioServiceReceiver2, filter);
		}

		if (this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio116155$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null)
				this.registerReceiver(this.setRingtoneReceiver, filter);
		}

		if (this.audioServiceReceiver == null) {
			// Load, expand and error results from the playlist manager reach
			// Audio116155$PlaylistManagerReceiver.
			IntentFilter filter = new IntentFilter(
					"com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio116155$PlaylistManagerReceiver(
					this);
			if (this.audioServiceReceiver != null)
				this.registerReceiver(this.audioServiceReceiver, filter);
		}

		refreshSeekBar();
	}

	/**
	 * Saves an expandable playlist, cancels the sync task, unbinds the service, unregisters all
	 * three receivers and drops the cached views. onStart redoes this work on the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding, so a second save is not started next
		// to one that is running.
		if (playlistExpandable
				&& !Audio116155_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (this.playlistTask != null) {
			this.playlistTask.cancel(true);
			this.playlistTask = null;
		}

		if (this.serviceBound || this.serviceStarted) {
			// One unbind covers both flags, and clearing both flags lets the next onStart bind
			// again.
			unbindService(this.audioServiceConnection);
			serviceBound = serviceStarted = false;
		}

		if (this.audioServiceReceiver2 != null) {
			this.unregisterReceiver(this.audioServiceReceiver2);
			this.audioServiceReceiver2 = null;
		}

		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		// Dropping these views makes the next setter or refreshSeekBar look them up again.
		this.trackTitleView = null;
		this.seekBar = null;

		// Also clears startProgressWhenReady, so a stopped screen does not show a stale spinner
		// later.
		this.hideRefreshSpinner();

		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Looks up the current time view on first use and caches it. If the layout has no such view,
	 * the text is dropped without an error.
	 */
	final void setCurrentTimeText(String format) {

		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(format);
		}
	}

	private void setTotalTimeText(String format) {

		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(format);
		}
	}

	/**
	 * statusText is updated even when the title view is missing, so the text still survives in the
	 * saved instance state.
	 */
	final void setTrackTitleText(String formatted) {

		this.statusText = formatted;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(formatted);
		}
	}

	/**
	 * Creates the adapter on the first call, and after that only gives the existing adapter the
	 * current playlist. It then restores the scroll position saved by saveListPosition. While
	 * needsInitialScroll is set, it starts track 0 when the service is stopped or holds a track
	 * from another playlist.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (this.getListAdapter() == null) {

				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio116155);
				this.setListAdapter(adapter);
			} else {

				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Both values default to 0, which scrolls to the top when nothing was saved.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// The flag is cleared only when the playlist and the service both exist. Otherwise the
			// check waits for a later call.
			if (needsInitialScroll && playlist != null && audioService != null) {

				boolean isInPlaylist = playlist.matches(audioService.getPlaylist());

				if (audioService.isStopped()
						|| (audioService.hasTrack() && !isInPlaylist)) {

					this.playTrack(0);
				}

				needsInitialScroll = false;
			}
		}
	}

	@Override
	protected void onListItemClick(ListView parent, View v, int position, long id) {

		// A list position plus listOffset gives the playlist index. Negative results are ignored.
		int index = position + listOffset;

		if (index >= 0) {
			this.playTrack(index);
		}

		super.onListItemClick(parent, v, position, id);
	}

	/**
	 * Moves the playlist to the given index, hands the playlist to the service and sends it a play
	 * intent carrying the index. The title and seek bar are then redrawn, or the service is bound
	 * first if it is not yet bound.
	 */
	void playTrack(int position) {

		if (playlist != null) {
			// The index moves even when the adapter has no item there or no service is bound, so
			// the list can show a selection with nothing playing.
			playlist.setCurrentIndex(position);
		}

		// The position is used as an adapter position directly, so it assumes that list positions
		// and playlist indices line up.
		AudioItem track = (AudioItem) getListAdapter().getItem(position);
		if (track == null || audioService == null)
			return;

		audioService.setPlaylist(playlist);

		audioService.refreshPlaylist();

		// Auto-play is turned off before the explicit play request.
		audioService.setAutoPlay(false);

		Intent playIntent = new Intent(this.audioService.getPlayAction(), null,
				this, this.audioService.getClass());
		playIntent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", position);
		startService(playIntent);

		// Clearing the view makes refreshSeekBar write the service's now-playing text into the
		// title.
		trackTitleView = null;

		// When not yet bound, the same play intent is used to bind. Otherwise the seek bar is
		// redrawn at once.
		if (!this.serviceBound) {

			serviceStarted = true;
			this.bindService(playIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		} else
			this.refreshSeekBar();
	}

	/**
	 * Looks up the seek bar again on every call. It is disabled unless the service is bound and
	 * holds this playlist; otherwise its max, progress and time texts come from the service. A
	 * position or duration of -1 shows as 0 and "0:00".
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingFromPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// Max and progress both use the service's duration and position units, which
					// TimeFormatter turns into text.
					seekBar.setMax(audioService
							.getDuration());

					// The title is filled from the service only when the cached title view was
					// cleared, as playTrack and onStop do.
					if (trackTitleView == null) {
						setTrackTitleText(audioService
								.getNowPlayingText());
					}

					int position = audioService
							.getPosition();

					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService
							.getDuration();

					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else
						setTotalTimeText("0:00");

					if (audioService.isPlaying()) {
						// Posted here only while the service is playing, one second ahead.
						seekBar.postDelayed(this.progressUpdater, 1000L);
					}

				} else
					seekBar.setProgress(0);
				// A new listener is attached on every call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener2(
						this));

				updatePlayPauseButtons(audioService
						.isPlaying());
			}
		}
	}

	/**
	 * Exactly one of the two buttons is visible. Pause shows only while playing from this screen's
	 * playlist. For example, isPlaying true while the service holds another playlist still shows
	 * play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = (isPlaying && isPlayingFromPlaylist());
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
	}

	/**
	 * True when a service is bound and its playlist matches this screen's playlist. It does not
	 * check whether anything is actually playing.
	 */
	final boolean isPlayingFromPlaylist() {

		if (audioService != null) {

			if (playlist != null
					&& playlist.matches(audioService
							.getPlaylist())) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Builds the options menu. It sets up the share provider with an intent made now, keeps or
	 * removes the refresh item, and shows a spinner that was asked for earlier.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (this.shareActionEnabled) {

			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {

				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					// The provider keeps its share history in this file, and its intent text
					// reflects the track at the time the menu is created.
					provider.setShareHistoryFileName(CURRENT_PLAYLIST_ITEM_HISTORY_FILENAME);
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {

			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (this.needRefreshAction) {
			// The item is kept so showRefreshSpinner can swap in the progress view. A spinner
			// asked for earlier is shown now.
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenReady)
				showRefreshSpinner();
		} else {
			// With the item gone, showRefreshSpinner falls back to setting startProgressWhenReady.
			this.refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Builds plain-text share content. If the service has a track, the body is its now-playing
	 * text wrapped in listening_to (unless it is the no_track text), plus its URL when the item
	 * allows sharing it. Otherwise buildTrackLabel is applied to the playlist's current item. An
	 * empty result falls back to listening_to with the theme name.
	 */
	private Intent createShareIntent() {

		String body = "";
		if (this.audioService != null
				&& this.audioService.hasTrack()) {

			String text = this.audioService
					.getNowPlayingText();
			if (text != null && text.length() > 0
					&& !text.equals(getString(R.string.no_track)))
				body = getString(R.string.listening_to, text);

			AudioItem statusItem = audioService
					.getCurrentItem();
			if (statusItem != null && statusItem.shouldShareUri()) {
				// A space separates the URL only from text before it, so a body that is just the
				// URL has no leading space.
				if (body.length() > 0)
					body += ' ';
				body += statusItem.getUrl();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {

			AudioItem item = this.playlist.getCurrentItem();
			body = buildTrackLabel(item);
		}

		if (body.length() == 0)
			body = this.getString(R.string.listening_to,
					ThemeHelper.getThemeName(this, this.themeId));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, body);
		return shareIntent;

	}

	/**
	 * Builds "Title (Album, Artist)", where the year is appended after a comma when present. The
	 * parentheses are omitted when album, artist and year are all empty. Example: title "Song",
	 * album "A", artist "B" gives "Song (A, B)". The URI follows after a space if shouldShareUri.
	 * With no title, the URI alone is used, or "" if it is missing. A non-empty result is wrapped
	 * in listening_to.
	 */
	private String buildTrackLabel(AudioItem item) {
		String message = "";

		if (item != null) {
			message = item.getTitle();
			if (message != null && message.length() > 0) {
				String albumName = item.getAlbum();
				String artistName = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (albumName != null && albumName.length() > 0);
				boolean hasArtist = (artistName != null && artistName.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				if (hasAlbum || hasArtist || hasYear) {
					message += " (";

					if (hasAlbum) {
						message += albumName;
						if (hasArtist)
							message += ", " + artistName;
						if (hasYear)
							message += ", " + year;
					} else if (hasArtist) {
						message += artistName;
						if (hasYear)
							message += ", " + year;
					} else if (hasYear) {
						message += year;
					}
					message += ')';
				}

				if (item.shouldShareUri()) {
					if (message.length() > 0)
						message += ' ';
					message += item.getUrl();
				}

			} else {
				message = item.getUrl();
				if (message == null || message.length() <= 0) {
					message = "";
				}
			}
		}

		return message.length() > 0 ? getString(R.string.listening_to, message) : "";
	}

	/**
	 * Checks the submenu items that match the shuffle and repeat modes stored in preferences, so
	 * the menu shows the saved state, not the state of a playlist.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int itemId = getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				menuItem = subMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				// Off is the starting value, so a mode that matches no case checks "off".
				int itemId = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				}
				menuItem = subMenu.findItem(itemId);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}

		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * Handles the options menu items. Items that are not handled here, including the shuffle
	 * items, which leave handled false, go on to ThemeHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.stop: {

			if (this.audioService != null) {
				this.startService(new Intent(this.audioService.getStopAction(), null,
						this, this.audioService.getClass()));
			}

			handled = true;
			break;
		}

		case R.id.refresh: {

			// The list position is saved first so that refreshList, run after the expansion, can
			// restore it.
			this.saveListPosition();
			this.expandPlaylist();

			handled = true;
			break;
		}

		case R.id.shuffle_mode_on: {

			setShuffleMode(PlaylistMode.SHUFFLE, null);

			break;
		}

		case R.id.shuffle_mode_off: {

			setShuffleMode(PlaylistMode.SEQUENTIAL, null);

			break;
		}

		case R.id.repeat_mode_off: {
			// Each repeat item needs a playlist. Without one nothing changes, and the item falls
			// through to ThemeHelper and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}

		case R.id.share: {

			final Intent shareIntent = createShareIntent();
			startActivity(shareIntent);

			handled = true;
			break;
		}

		case R.id.goto_current_track: {

			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		}

		// Because of short-circuiting, ThemeHelper sees only unhandled items, and the superclass
		// only those that ThemeHelper also declines.
		if (handled || ThemeHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

	/**
	 * Applies the repeat mode to the service, the playlist and the icon, and stores its name in
	 * preferences. commit writes synchronously, so the next getRepeatMode reads the new value. A
	 * non-empty message is shown as a toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {

		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		this.updateRepeatIcon(mode);

		SharedPreferences prefs = this.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {

				editor.putString(prefRepeatMode, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Reuses one Toast, so quick mode changes replace the text rather than queue several toasts.
	 */
	private void showToast(String message) {

		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Handles the list's context menu. Items carry the list position as their id, as added in
	 * onCreateContextMenu, and listOffset turns it into a playlist index. Recognised groups return
	 * true, unknown groups go to the superclass, and an id of -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;

		int itemId = item.getItemId();
		if (itemId != -1) {
			int index = this.listOffset + itemId;

			switch (item.getGroupId()) {

			case RINGTONE_MENU_GROUP: {

				// Each tone action also requires its enabled flag; setRingtone checks storage, the
				// index and the track type.
				if (ringtoneEnabled)
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			}

			case NOTIFICATION_MENU_GROUP: {

				if (notificationEnabled)
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}

			case ALARM_MENU_GROUP: {

				if (alarmEnabled)
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			}

			case SHARE_MENU_GROUP: {

				if (shareEnabled) {

					// A missing item or a missing playlist gives a toast and no share. A label
					// that comes out empty falls back to listening_to with the theme name.
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem statusItem = playlist.getItem(index);
						if (statusItem != null) {

							String message = buildTrackLabel(statusItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to,
										ThemeHelper.getThemeName(this, this.themeId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();

					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			}

			case TRACKINFO_MENU_GROUP: {

				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {


						// The item is stored before showDialog because onPrepareDialog reads it to
						// start the fetch.
						trackInfoItem = trackItem;
						showDialog(DIALOG_GETTING_TRACKINFO);
					}
				}
				break;
			}

			case DOWNLOAD_AND_PLAY_MENU_GROUP: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					// Only cacheable tracks that are not live streams are downloaded. A bound
					// cache service is called directly; otherwise a DOWNLOAD intent with AUTOPLAY
					// true starts it.
					if (trackItem != null && trackItem.isCacheable()
							&& !trackItem.getSource().isLiveStream()) {

						if (this.cacheService != null) {
							this.cacheService.download(trackItem.getUrl(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI",
									trackItem.getUrl());
							intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			}

			case DOWNLOAD_MENU_GROUP: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					// The same as download-and-play, except that the direct call and the AUTOPLAY
					// extra both say not to play.
					if (trackItem != null && trackItem.isCacheable()
							&& !trackItem.getSource().isLiveStream()) {

						if (this.cacheService != null) {
							this.cacheService.download(trackItem.getUrl(),
									false, false);
						} else {
							Intent intent = new Intent(
									"com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI",
									trackItem.getUrl());
							intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			}

			case CANCEL_DOWNLOAD_MENU_GROUP: {

				// Cancelling needs a bound cache service. Unlike download and delete, no intent is
				// used as a fallback.
				if (playlist != null && this.cacheService != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {

						cacheService.cancelDownload(trackItem
								.getUrl());
					}
				}
				break;
			}

			case START_PLAYBACK_MENU_GROUP: {

				// Both start and resume replay the track from playTrack, with no separate resume
				// path.
				playTrack(index);
				break;
			}

			case RESUME_PLAYBACK_MENU_GROUP: {

				this.playTrack(index);
				break;
			}

			case PAUSE_MENU_GROUP: {

				// Pause and stop act only when the chosen row is the service's current track in
				// this playlist.
				boolean isPlaying = (audioService != null
						&& playlist != null
						&& playlist.matches(audioService
								.getPlaylist()) && playlist.isCurrentIndex(index));

				if (isPlaying) {

					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);

					this.startService(new Intent(
							this.audioService.getPauseAction(), null,
							this, this.audioService.getClass()));
				}
				break;
			}

			case STOP_MENU_GROUP: {

				boolean isPlaying = (audioService != null
						&& playlist != null
						&& playlist.matches(audioService
								.getPlaylist()) && playlist.isCurrentIndex(index));

				if (isPlaying) {

					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					this.startService(new Intent(
							this.audioService.getStopAction(), null,
							this, this.audioService.getClass()));
				}
				break;
			}

			case RESET_POSITION_MENU_GROUP: {

				if (audioService != null && playlist != null) {
					boolean statusChanged;

					// For the current track, the service seeks to 0 and any cached progress is
					// cleared. For another track, only the cached progress is cleared, which needs
					// the cache service. The list is redrawn only when one of these was done.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {

						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);

						audioService.seekTo(0);

						if (this.cacheService != null) {
							cacheService.setProgress(
									playlist.getItemUri(index), 0);
						}
						statusChanged = true;
					} else if (this.cacheService != null) {
						cacheService.setProgress(
								playlist.getItemUri(index), 0);
						statusChanged = true;
					} else {
						statusChanged = false;
					}

					if (statusChanged) {

						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}

			case DELETE_CACHED_FILE_MENU_GROUP: {

				if (playlist != null) {

					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						if (this.cacheService != null) {
							cacheService
									.deleteCachedFile(trackItem.getUrl());
						} else {
							Intent intent = new Intent(
									"com.lorribex.jrwassouf.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI",
									trackItem.getUrl());
							startService(intent);
						}
					}
				}
				break;
			}

			default:
				// An unknown group returns here and skips the handled = true below.
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Starts SetRingtoneService with the item, the playlist folder and the tone type. It checks
	 * that external storage is mounted, that a playlist exists and that the index is valid. Live
	 * streams are refused, and so are ringtones on devices without a phone radio, each with a
	 * toast. The result comes back as a broadcast to Audio116155$SetRingtoneReceiver.
	 */
	private void setRingtone(int index2, int type) {

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			if (playlist != null) {

				// isValidIndex keeps an out-of-range index from reaching getItem; it gives the
				// "could not get item" toast instead.
				AudioItem trackItem = (this.playlist
						.isValidIndex(index2)) ? this.playlist
						.getItem(index2) : null;

				if (trackItem != null) {

					if (trackItem.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(type)), Toast.LENGTH_LONG)
								.show();
					} else if (!hasTelephony()
							&& type == RingtoneManager.TYPE_RINGTONE) {

						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {

						Intent intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM",
								trackItem);
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE",
								type);

						this.startService(intent);
					}
				} else {

					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {

				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {

			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {

		switch (type) {

		case RingtoneManager.TYPE_RINGTONE: {
			return getString(R.string.ringtone);
		}

		case RingtoneManager.TYPE_NOTIFICATION: {
			return getString(R.string.notification_sound);
		}

		case RingtoneManager.TYPE_ALARM: {
			return getString(R.string.alarm_sound);
		}
		}

		throw new IllegalArgumentException("Invalid type: " + type);
	}

	// True unless the device reports that it has no phone radio.
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null
				|| manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Creates the managed dialogs once. The track info dialog stores its inflated view in
	 * trackInfoView for onPrepareDialog to fill. The loading dialog is an indeterminate progress
	 * dialog whose cancel listener handles an abandoned fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int which) {

		Dialog dialog = null;

		android.app.ProgressDialog progressDialog = null;
		switch (which) {
		case DIALOG_ABOUT:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;

		case DIALOG_TRACKINFO:

			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ScreenDismissOnClickListener(this))
					.setOnCancelListener(new ScreenDismissOnCancelListener(this))
					.create();

			break;

		case DIALOG_GETTING_TRACKINFO:
			dialog = progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);

			progressDialog
					.setOnCancelListener(new ScreenCancelLoadingListener(this));
			break;

		default:
			dialog = super.onCreateDialog(which);
		}

		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True only for non-null text that differs from lastPageHtml. For example, with lastPageHtml
	 * null, any non-null URL returns true.
	 */
	boolean hasNewHtml(String html) {
		return (html != null && !html.equals(this.lastPageHtml));
	}

	/**
	 * Clears the pending task and item to mark the fetch as finished. The rest of the work goes to
	 * the handler, so it runs later on the thread that created the activity.
	 */
	void applyMetadata(AudioItem item, TrackInfo2 trackInfo) {

		this.trackInfoTask = null;
		this.trackInfoItem = null;
		if (this.handler != null) {
			this.handler.post(new ActivityPlayItemRunnable(this, item, trackInfo));
		}
	}

	// Fills the track info fields from a stream's metadata, or from the item alone.
	void setTrackInfo(AudioItem item, TrackInfo2 trackInfo) {

		// This is a reference comparison against the shared empty TrackInfo2 value, so only that
		// value takes the else branch.
		if (trackInfo != null && trackInfo != TrackInfo2.empty()) {
			String newline = System.getProperty("line.separator");
			if (trackInfo.getSongTitle().length() > 0)
				this.trackInfoTitle = item.getTitle() + newline + newline
						+ trackInfo.getSongTitle();
			else
				this.trackInfoTitle = item.getTitle();

			this.trackInfoShoutcast = new StringBuilder()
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
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those rows.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service gives for it.
	 */
	boolean isCached(String uri) {
		return this.cacheService != null && uri != null && uri.length() > 0
				&& new File(this.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * For the info dialog, it fills the title and then the artist, album, year, stream and
	 * description rows, showing heading, line and text only for non-empty values. For the loading
	 * dialog, it starts the matching fetch task or reports an error.
	 */
	@Override
	protected void onPrepareDialog(int which, Dialog dialog) {

		super.onPrepareDialog(which, dialog);

		TextView descriptionText, artistText, albumText, yearText, shoutcastText, headingText;

		ScrollView scrollView;

		View heading, view;
		if (which == DIALOG_TRACKINFO) {
			// Nothing is filled unless showingTrackInfo is set and the view exists, so a stale
			// dialog keeps its old content.
			if (this.showingTrackInfo && this.trackInfoView != null) {

				headingText = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if (headingText != null) {
					if (this.trackInfoTitle != null
							&& this.trackInfoTitle.length() > 0)
						headingText.setText(this.trackInfoTitle);
					else
						headingText.setText(getString(R.string.track_has_no_title));
				}

				heading = this.trackInfoView
						.findViewById(R.id.artist_heading);
				view = this.trackInfoView.findViewById(R.id.artist_line);

				artistText = (TextView) this.trackInfoView
						.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null
						&& this.trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				heading = this.trackInfoView
						.findViewById(R.id.album_heading);
				view = this.trackInfoView.findViewById(R.id.album_line);

				albumText = (TextView) this.trackInfoView
						.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null
						&& this.trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				heading = this.trackInfoView
						.findViewById(R.id.year_heading);
				view = this.trackInfoView.findViewById(R.id.year_line);

				yearText = (TextView) this.trackInfoView
						.findViewById(R.id.year_text);
				if (this.trackInfoYear != null
						&& this.trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				heading = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				view = this.trackInfoView.findViewById(R.id.shoutcast_line);

				shoutcastText = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null
						&& this.trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				heading = this.trackInfoView
						.findViewById(R.id.description_heading);
				view = this.trackInfoView.findViewById(R.id.description_line);

				descriptionText = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null
						&& this.trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						scrollView = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						// Scrolling is posted to the scroll view rather than done inline.
						if (scrollView != null) {
							scrollView
									.post(new ScreenScrollToEndRunnable(this,
											scrollView));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (which == DIALOG_GETTING_TRACKINFO) {
			AudioItem trackItem = this.trackInfoItem;
			if (trackItem != null) {

				// For a live stream, metadata is fetched only when the URL differs from
				// lastPageHtml. Otherwise the item is shown at once with empty metadata.
				if (trackItem.getSource().isLiveStream()) {
					if (this.hasNewHtml(trackItem.getUrl())) {
						this.trackInfoItem = trackItem;
						ScreenItemPlaybackCallback callback = new ScreenItemPlaybackCallback(
								this, trackItem);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						this.trackInfoTask = task;
						task.execute(trackItem.getUrl());
					} else
						this.applyMetadata(trackItem, TrackInfo2.empty());
				} else {

					this.trackInfoItem = trackItem;
					ScreenTrackInfoHandler handler = new ScreenTrackInfoHandler(
							this, trackItem);
					// Assets are opened by a path inside the playlist folder, or inside the fixed
					// folder when there is no playlist. For example, folder "F" and URL "a.mp3"
					// give "F/a.mp3", and an empty folder leaves the URL alone.
					if (trackItem.isAsset()) {

						AssetInfoTask task = new AssetInfoTask(handler);
						this.trackInfoTask = task;
						try {

							String url = trackItem.getUrl();
							String assetFolder = (this.playlist != null) ? this.playlist
									.getFolder() : "Audio116155/playlist_570863_499528_116155";
							if (assetFolder != null
									&& !"".equals(assetFolder))
								url = assetFolder + "/" + url;
							AssetFileDescriptor descriptor = getAssets()
									.openFd(url);
							task.execute(descriptor);

						} catch (IOException ioException) {
							// If the asset cannot be opened, the pending state is cleared and the
							// item is shown without the extra metadata.
							ioException.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (this.handler != null)
								this.handler
										.post(new ScreenShowTrackInfoRunnable(
												this, trackItem));
						}
					} else {
						// Other tracks that are neither live streams nor assets are read by
						// StreamInfoTask from their URL.
						StreamInfoTask task = new StreamInfoTask(handler);
						this.trackInfoTask = task;
						task.execute(trackItem.getUrl());
					}
				}
			} else {

				// Reaching the loading dialog with no item posts the error runnable.
				if (this.handler != null)
					handler.post(new ScreenTrackInfoErrorRunnable(this));
			}
		}
	}

	/**
	 * The list state is held until onResume, when the list can apply it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		this.listState = inState.getParcelable("listState");
	}

	/**
	 * Saves the list state, the track info fields, the spinner and refresh flags, and the title
	 * text. onCreate reads them back. The item is written only while a fetch is pending, and
	 * onCreate uses its presence to fetch again.
	 */
	@Override
	public void onSaveInstanceState(Bundle saveState) {

		super.onSaveInstanceState(saveState);

		this.listState = getListView().onSaveInstanceState();
		saveState.putParcelable("listState", this.listState);

		if (this.trackInfoItem != null)
			saveState.putParcelable("GettingTrackInfo", this.trackInfoItem);

		saveState.putString("LastBad7Html", this.lastPageHtml);

		saveState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		// The scroll offset is written only while the info dialog is showing with its view.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				saveState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		saveState.putString("TrackInfoTitle", this.trackInfoTitle);
		saveState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		saveState.putString("TrackInfoArtist", this.trackInfoArtist);
		saveState.putString("TrackInfoYear", this.trackInfoYear);
		saveState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		saveState
				.putString("TrackInfoDescription", this.trackInfoDescription);

		saveState.putBoolean("StartProgressWhenActionReady",
				this.startProgressWhenReady);
		saveState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		saveState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		saveState.putString("StatusText", this.statusText);
	}

	/**
	 * Saves the list position on every pause and clears retainingConfig.
	 */
	@Override
	protected void onPause() {

		AnalyticsTracker.onPause(this);
		super.onPause();

		saveListPosition();

		this.retainingConfig = false;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top, plus the playlist's player
	 * state and current index, in the activity's own preferences. refreshList reads the first two
	 * back.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		AnalyticsTracker.onResume(this);
	}

	/**
	 * The playlist is handed over through the manager's static holder before the SAVE intent
	 * starts it, and the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.lorribex.jrwassouf.Audio116155.PlaylistManager.action.SAVE", null, this,
				Audio116155_PlaylistManager.class);
		saveIntent.putExtra(
				"com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", playlistFilename);
		Audio116155_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	public void onBackPressed() {

		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Marks that the activity is being recreated for a configuration change. onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Only for an expandable playlist: an EXPANDED status runs the expansion again, and a SAVED
	 * status reloads the file with a one-day maximum age. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {

			AnalyticsTracker.onRestart();

			PlaylistStatus status = Audio116155_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {

				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {

				this.loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	/**
	 * Cancels a pending track info task, drops the service reference and detaches the background
	 * drawables from the image view before releasing it.
	 */
	@Override
	protected void onDestroy() {

		AnalyticsTracker.onDestroy(this);

		super.onDestroy();

		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.trackInfoItem = null;

		this.audioService = null;

		if (this.backgroundImage != null) {

			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * Offers actions only for a valid playlist index. Track info needs a non-null item, and the
	 * ringtone action needs a phone radio. Each item's id is the list position, which
	 * onContextItemSelected turns back into an index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast expects the menu to come from a long press on the adapter-backed list, which is
		// the view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + this.listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {

			AudioItem trackItem = playlist.getItem(index);
			if (trackItem != null) {
				menu.setHeaderTitle(trackItem.getTitle());

				menu.add(TRACKINFO_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (this.ringtoneEnabled && hasTelephony()) {

				menu.add(RINGTONE_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (this.notificationEnabled) {

				menu.add(NOTIFICATION_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (this.alarmEnabled) {

				menu.add(ALARM_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareEnabled) {
				menu.add(SHARE_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;

		int id = v.getId();
		if (id == R.id.play) {
			// Play hands this playlist to the service and sends the playlist's current index, or 0
			// when there is no playlist.
			if (audioService != null) {

				audioService.setPlaylist(playlist);

				audioService.refreshPlaylist();

				Intent i = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				int positionInPlaylist = 0;
				if (playlist != null)
					positionInPlaylist = playlist.getCurrentIndex();
				i.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", positionInPlaylist);
				i.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
				startService(i);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {

				startService(new Intent(this.audioService.getPauseAction(), null,
						this, this.audioService.getClass()));

			}
		} else if (id == R.id.stop) {
			if (audioService != null) {

				startService(new Intent(this.audioService.getStopAction(), null,
						this, this.audioService.getClass()));

			}
		} else if (id == R.id.prev) {
			// While the service holds this playlist, previous and next go to the service.
			// Otherwise only the local index moves and the list is redrawn, with nothing played.
			if (isPlayingFromPlaylist()) {

				startService(new Intent(this.audioService.getPreviousAction(), null,
						this, this.audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();

		} else if (id == R.id.next) {
			if (isPlayingFromPlaylist()) {

				startService(new Intent(this.audioService.getNextAction(), null,
						this, this.audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();

		} else if (id == R.id.indicator_shuffle_box) {
			// Toggles between sequential and shuffle and shows a toast for the new mode.
			PlaylistMode mode = this.getPlaylistMode();
			String message;
			if (mode == PlaylistMode.SEQUENTIAL) {
				message = getString(R.string.audio_shuffle_is_on);
				mode = PlaylistMode.SHUFFLE;
			} else {
				message = getString(R.string.audio_shuffle_is_off);
				mode = PlaylistMode.SEQUENTIAL;
			}
			setShuffleMode(mode, message);

		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode mode = getRepeatMode();
			String message;
			// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a toast each time.
			// A mode outside these three changes nothing.
			switch (mode) {
			case OFF:
				message = getString(R.string.repeating_current_song);
				mode = RepeatMode.ONE_TRACK;
				break;

			case ONE_TRACK:
				message = getString(R.string.repeating_all_songs);
				mode = RepeatMode.ALL_TRACKS;
				break;

			case ALL_TRACKS:
				message = getString(R.string.repeat_is_off);
				mode = RepeatMode.OFF;
				break;

			default:
				message = null;
				break;
			}
			if (message != null)
				setRepeatMode(mode, message);
		}
	}

	/**
	 * Reads the mode name from preferences, with OFF as the default. valueOf never returns null
	 * and throws for an unknown name, so the fallback to the playlist, the service or OFF runs
	 * only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {

		RepeatMode mode = null;
		SharedPreferences prefs = this.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		if (prefs != null)
			mode = RepeatMode
					.valueOf(prefs.getString(prefRepeatMode,
							RepeatMode.OFF.name()));

		if (mode == null) {

			if (this.playlist != null) {
				mode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				mode = this.audioService
						.getRepeatMode();
			} else
				mode = RepeatMode.OFF;
		}

		return mode;
	}

	/**
	 * Works like getRepeatMode with SEQUENTIAL as the default. The fallback runs only when no
	 * preferences object is returned.
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode mode = null;
		SharedPreferences prefs = this.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		if (prefs != null)
			mode = PlaylistMode.valueOf(prefs.getString(
					prefPlaylistMode, PlaylistMode.SEQUENTIAL.name()));

		if (mode == null) {

			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				mode = this.audioService
						.getPlaylistMode();
			} else
				mode = PlaylistMode.SEQUENTIAL;
		}

		return mode;
	}

	/**
	 * Sets the mode on the local playlist and on the service's playlist, shuffles as needed,
	 * updates the icon and stores the name in preferences. A non-empty message is shown as a
	 * toast.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {

		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE)
				this.playlist.shuffle();
		}

		Playlist otherPlaylist = (this.audioService != null) ? this.audioService
				.getPlaylist() : null;

		if (otherPlaylist != null) {
			otherPlaylist.setPlaylistMode(mode);

			// The service's playlist is reshuffled only when there is no local playlist or
			// hasSameOrder says the two differ, so matching lists are not shuffled a second time.
			if (mode == PlaylistMode.SHUFFLE
					&& (this.playlist == null || !otherPlaylist
							.hasSameOrder(this.playlist)))
				otherPlaylist.shuffle();
		}

		this.updateShuffleIcon(mode);

		SharedPreferences prefs = this.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {

				editor.putString(prefPlaylistMode, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Any mode other than the three known ones shows the "off" icon.
	 */
	private void updateRepeatIcon(RepeatMode mode) {

		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			int resId;
			switch (mode) {

			case OFF: {
				resId = R.drawable.ic_indicator_repeat_off;
				break;
			}

			case ONE_TRACK: {
				resId = R.drawable.ic_indicator_repeat_one;
				break;
			}

			case ALL_TRACKS: {
				resId = R.drawable.ic_indicator_repeat_all;
				break;
			}

			default: {
				resId = R.drawable.ic_indicator_repeat_off;
				break;
			}
			}

			icon.setImageDrawable(getResources().getDrawable(resId));
		}
	}

	private void updateShuffleIcon(PlaylistMode mode) {

		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			int resId;
			switch (mode) {
			case SEQUENTIAL: {
				resId = R.drawable.ic_indicator_shuffle_off;
				break;
			}
			case SHUFFLE: {
				resId = R.drawable.ic_indicator_shuffle_on;
				break;
			}
			default: {
				resId = R.drawable.ic_indicator_shuffle_off;
				break;
			}
			}

			icon.setImageDrawable(getResources().getDrawable(resId));
		}
	}

	/**
	 * Both icons follow the stored preferences, not the playlist's own modes.
	 */
	void updateModeIndicators() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	// Hands the playlist to the audio service, keeping the service's current track where it can.
	void syncServicePlaylist(Playlist newPlaylist) {
		// If the service holds an unrelated playlist that neither matches the current one nor
		// the new one, it is left alone. Otherwise the service's current track is carried
		// over, found by index, then by item, then by URI; -1 leaves the new index unchanged.
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.matches(this.playlist)
						&& !servicePlaylist.matches(newPlaylist)) {
					return;
				}
					// If the service's index still points at the service's current item, that
					// index is kept. Otherwise the item is looked up in the new playlist. For
					// example, service index 3 holding the current item X sets the new playlist to
					// index 3.
					int cur = servicePlaylist.getCurrentIndex();
					if (cur == -1
							|| !AudioItem.areEqual(servicePlaylist.getItem(cur),
									this.audioService.getCurrentItem())) {
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							cur = newPlaylist.indexOf(currentItem);
							if (cur == -1)
								cur = newPlaylist.indexOfUri(currentItem.getUrl());
						} else
							cur = -1;
					}
					if (newPlaylist.isValidIndex(cur)) {
						newPlaylist.setCurrentIndex(cur);
					}
				// The player state is copied only when the service already has a playlist. A
				// service without one still receives the new playlist below.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refreshPlaylist();
		}
	}

	/**
	 * Does nothing unless the current time view is cached. It stops the ticker and then forces the
	 * time visible, whatever the blink was showing.
	 */
	void stopTimeBlink() {
		if (this.progressTimer != null && this.timeCurrent != null) {
			this.progressTimer.stop();
			this.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (this.progressTimer != null) {
			this.progressTimer.start();
		}
	}

	/**
	 * Looks up the seek bar if it is not cached, then sets the bar and the time text back to zero.
	 */
	void resetProgress() {
		if (this.seekBar == null)
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null)
			this.seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Builds a playlist from the asset path, stores it in the manager's static holder and sends
	 * EXPAND with the resource array ids, the file name and a save-after-expanding flag. The
	 * result arrives as PLAYLIST_EXPANDED in Audio116155$PlaylistManagerReceiver. If the builder
	 * returns null, a toast is shown and the current list is redrawn.
	 */
	final void expandPlaylist() {

		Intent expandIntent = new Intent(
				"com.lorribex.jrwassouf.Audio116155.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio116155_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		// This local variable shadows the field, which keeps its old playlist until the receiver
		// replaces it.
		Playlist playlist = expander
				.setPath("Audio116155/playlist_570863_499528_116155")
				.setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();

		if (playlist != null) {
			Audio116155_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra(
					"com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio116155_track_files);
			expandIntent.putExtra(
					"com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio116155_track_titles);
			expandIntent
					.putExtra(
							"com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio116155_track_descriptions);
			expandIntent
					.putExtra(
							"com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio116155_track_types);
			expandIntent.putExtra(
					"com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
					playlistFilename);
			expandIntent
					.putExtra(
							"com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(expandIntent);

			showRefreshSpinner();
		} else {

			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	/**
	 * Asks the manager to load the saved file no older than the given age. The answer comes back
	 * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeInMilliSeconds) {
		Intent loadIntent = new Intent(
				"com.lorribex.jrwassouf.Audio116155.PlaylistManager.action.LOAD", null, this,
				Audio116155_PlaylistManager.class);
		loadIntent.putExtra(
				"com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", playlistFilename);
		loadIntent
				.putExtra(
						"com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeInMilliSeconds);
		startService(loadIntent);
	}

	/**
	 * Shows the progress view on the refresh item when it exists. Otherwise it sets
	 * startProgressWhenReady, and onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshSpinner() {

		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgressWhenReady = false;
		} else
			this.startProgressWhenReady = true;
	}

	/**
	 * Also clears the deferred flag, so a menu created later does not show a spinner that is no
	 * longer wanted.
	 */
	final void hideRefreshSpinner() {

		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.startProgressWhenReady = false;
	}
}
