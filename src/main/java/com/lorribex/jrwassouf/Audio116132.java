package com.lorribex.jrwassouf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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
 * List screen for one playlist with player controls. Playback runs in AudioService. This activity
 * binds to it in onStart, unbinds in onStop, and follows it through broadcasts that only count
 * while the service holds a playlist matching this.playlist.
 */
public class Audio116132 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Updates the controls from AudioService broadcasts. It is registered in onStart and
	 * unregistered in onStop.
	 */
	class AudioServiceReceiver extends BroadcastReceiver
	{
		final Audio116132 activity;
		
		public AudioServiceReceiver(Audio116132 activity)
		{
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// Every broadcast is ignored unless the bound service holds a playlist matching this
			// one. Playback of another list therefore never changes these controls.
			if (this.activity.isPlayingThisPlaylist())
			{
				if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action))
				{
					PlayerState playerState;
					
					// The STATE extra must be a PlayerState constant name; valueOf throws on any
					// other string and on a missing extra.
					playerState = PlayerState.valueOf(intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE"));
					
					switch (playerState)
					{
					case Preparing:
						if (this.activity.audioService != null)
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						this.activity.updatePlayPauseButtons(true);
						
						if (this.activity.progressUpdater != null && this.activity.timeCurrentView != null)
						{
							this.activity.progressUpdater.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						if (this.activity.seekBar != null)
						{
							this.activity.seekBar.setProgress(0);
						}
						
						this.activity.setCurrentTime("0:00");
						
						break;
							
					case Stopped:
						// onStop clears this field, so it is looked up again before use.
						if (this.activity.seekBar == null)
							this.activity.seekBar = (SeekBar) Audio116132.this.findViewById(R.id.seekbar);

						if (this.activity.seekBar != null)
							this.activity.seekBar.setProgress(0);				

						this.activity.setCurrentTime("0:00");
						
						this.activity.updatePlayPauseButtons(false);
						
						if (this.activity.progressUpdater != null && this.activity.timeCurrentView != null)
						{
							this.activity.progressUpdater.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						// blank the title unless it already shows the no-track text
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
							this.activity.setTrackTitle("");
						
						break;
							
					case Playing:
						this.activity.updateSeekBar();
						this.activity.updatePlayPauseButtons(true);

						if (this.activity.progressUpdater != null && this.activity.timeCurrentView != null)
						{
							this.activity.progressUpdater.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						break;
							
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						
						if (this.activity.progressUpdater != null)
						{
							this.activity.progressUpdater.start();
						}
						
						break;
							
					default:
						break;
					}
					
					// Rows are redrawn after every state change so they can show the new player
					// state.
					BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action))
				{
					// Position updates are dropped while seekBar is null.
					if (this.activity.seekBar != null)
					{
						int seekPosition = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
						this.activity.seekBar.setProgress(seekPosition);
						this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
					}
				}
				else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String text = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
					// Null or empty text shows the no_track string instead.
					if (text != null && text.length() != 0)
					{
						// a stopped player shows a blank title instead of the new text
						if (this.activity.audioService != null && 
								this.activity.audioService.getState() == PlayerState.Stopped && 
								this.activity.statusText != null && 
								!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
						{
							text = "";
						}
					}
					else
					{
						text = this.activity.getString(R.string.no_track);
					}
					this.activity.setTrackTitle(text);
				}
				else if ("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action))
				{
				}
				else if ("com.lorribex.jrwassouf.broadcast.ERROR".equals(action))
				{
					String errorMessage = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
					// A broadcast without a message leaves the title unchanged.
					if (errorMessage != null)
					{
						this.activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Handles the load, expand, save and error results sent by Audio116132_PlaylistManager.
	 */
	class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Audio116132 activity;
		
		public PlaylistManagerReceiver(Audio116132 activity)
		{
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.lorribex.jrwassouf.Audio116132.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before this.activity.playlist is replaced below, because afterwards
				// matches would compare the service list against the newly loaded one. A service
				// with no playlist at all counts as playing this one, so it is handed the loaded
				// list.
				boolean serviceIsPlayingThisPlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
				// Both modes are read from preferences before the swap, so the user's current
				// repeat and shuffle choices override whatever the loaded playlist carried.
				RepeatMode currentRepeatMode = this.activity.getRepeatMode();
				PlaylistMode currentPlaylistMode = this.activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio116132_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					this.activity.playlist = loadedPlaylist;
					this.activity.playlist.setRepeatMode(currentRepeatMode);
					this.activity.playlist.setPlaylistMode(currentPlaylistMode);
					this.activity.applyPlaylist(this.activity.playlist);
					this.activity.updateListAdapter(Audio116132.this.getListView());
					this.activity.updateModeIndicators();
					// Only the loaded path saves here. Expansion is started with
					// SAVE_AFTER_EXPANDING set, so the expanded branch below does not save.
					this.activity.savePlaylist();
					if (serviceIsPlayingThisPlaylist)
					{
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refreshPlaylist();
					}
					this.activity.updateSeekBar();
					if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist())
					{
						if (this.activity.audioService.getState() == PlayerState.Paused)
						{
							if (this.activity.progressUpdater != null)
								this.activity.progressUpdater.start();
						}
					}
				}
			}
			else if ("com.lorribex.jrwassouf.Audio116132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// A playlist that could not be loaded from its file is rebuilt by expansion. Its
				// results arrive below as PLAYLIST_EXPANDED or ERROR.
				this.activity.expandPlaylist();
			}
			else if ("com.lorribex.jrwassouf.Audio116132.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean serviceIsPlayingThisPlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
				RepeatMode currentRepeatMode = this.activity.getRepeatMode();
				PlaylistMode currentPlaylistMode = this.activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio116132_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					this.activity.playlist = loadedPlaylist;
					this.activity.playlist.setRepeatMode(currentRepeatMode);
					this.activity.playlist.setPlaylistMode(currentPlaylistMode);
					this.activity.applyPlaylist(this.activity.playlist);
					this.activity.updateListAdapter(Audio116132.this.getListView());
					this.activity.updateModeIndicators();
					if (serviceIsPlayingThisPlaylist)
					{
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refreshPlaylist();
					}
				}
				// Runs whether or not a playlist came back, so the refresh spinner started by
				// expandPlaylist is always cleared here.
				this.activity.hideRefreshProgress();
			}
			else if ("com.lorribex.jrwassouf.Audio116132.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				
			}
			else if ("com.lorribex.jrwassouf.Audio116132.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusString = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
				if (statusString != null)
				{
					// valueOf throws IllegalArgumentException for a status that is not a
					// PlaylistStatus name. Only ERROR_EXPANDING has an effect.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status)
					{
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;
						
					default:
						break;
					}
				}
			}
		}
	}
	
	class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Audio116132 activity;
		
		public SetRingtoneReceiver(Audio116132 activity)
		{
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
	
	class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio116132 activity;
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}		
	}
	

	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	private static boolean sFirstRunDone = true;
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATUS_TEXT = "StatusText";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	private static final String LIST_TOP = "listTop";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_STATE = "listState";
	
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	
	/**
	 * Context menu group ids. onContextItemSelected switches on them, so each value must stay
	 * distinct.
	 */
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_DOWNLOAD_NOW = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_MAKE_RINGTONE = 1;
	private static final int MENU_MAKE_NOTIFICATION_SOUND = 2;
	private static final int MENU_MAKE_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_PLAY = 14;
	private static final int MENU_REPLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESET_PROGRESS = 18;
	private static final int MENU_DELETE = 19;
	
	private int lastRotation = -1;
	
	/**
	 * Ids passed to showDialog. onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. This is well inside int range before it is
	 * widened to long.
	 */
	private static final long REFRESH_INTERVAL = 1000 * 60 * 60 * 24;
	
	int themeIndex = -1;
	
	Playlist playlist;
	private PlayerType streamType = PlayerType.STREAM;
	
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Toast toast = null;
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean cacheBound;
	
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	
	boolean dirty = false;

	private final Handler uiHandler = new Handler();
	
	private View trackInfoView;
	private Parcelable listState;

	boolean showingTrackInfo;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoTitle;
	String trackInfoDescription;
	int trackInfoScrollY;
	private int listOffset;
	AudioItem pendingTrackItem;
	TrackInfoTask pendingInfoTask;
	volatile String lastBadHtml;
	private Audio116132CacheSyncTask pendingLoadTask;
	Audio116132CacheSyncTask pendingListTask;
	
	private boolean playlistExpandable;
	boolean needsPlaylistRefresh;
	private boolean retainingConfig;
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	String statusText;

	private boolean needRefreshAction;
	private ServiceConnection playerConnection = new Audio116132PlayerConnection(this);
	private ServiceConnection cacheConnection = new Audio116132CacheConnection(this);
	ProgressTicker progressUpdater = new ProgressTicker(new Audio116132ProgressListener(this));
	Runnable seekBarRunnable = new Audio116132ProgressUpdater(this);
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Builds the listening_to text for one item. Example: title "Song", artist "A", no album and
	 * year "2000" give "Song (A, 2000)"; a streamed item then adds " " and its URI. An item
	 * without a title uses its URI alone, or an empty string when that is empty too. A null item
	 * formats an empty string.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlayingText = "";
		if (item != null)
		{
			nowPlayingText = item.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Only non-empty parts go inside the brackets, joined by ", ". An item with none
				// of the three gets no brackets at all.
				if (hasArtist || hasAlbum || hasYear)
				{
					nowPlayingText += " (";
					if (hasArtist)
					{
						nowPlayingText += artist;
						if (hasAlbum)
						{
							nowPlayingText += ", " + album;
						}
						
						if (hasYear)
						{
							nowPlayingText += ", " + year;
						}
					}
					else
					{
						if (hasAlbum)
						{
							nowPlayingText += album;
							if (hasYear)
							{
								nowPlayingText += ", " + year;
							}
						}
						else
						{
							if (hasYear)
							{
								nowPlayingText += year;
							}
						}
					}
					
					nowPlayingText += ")";
				}

				if (item.shouldShareUri())
				{
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += item.getUrl();
				}
			}
			else
			{
				String uri = item.getUrl();
				if (uri == null || uri.length() <= 0)
				{
					nowPlayingText = "";
				}
				else
				{
					nowPlayingText = item.getUrl();
				}
			}
		}
		
		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}
	
	void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (this.getListAdapter() == null)
			{
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio116132));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(this.playlist);
			}
			
			SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				int index = preferences.getInt(LIST_INDEX, 0);
				int top = preferences.getInt(LIST_TOP, 0);
				this.getListView().setSelectionFromTop(index, top);
			}
			
			if (this.needsPlaylistRefresh && this.playlist != null && this.audioService != null)
			{
				boolean sameList = this.playlist.matches(this.audioService.getPlaylist());
				// && binds tighter than ||. The first track starts when the service is stopped, or
				// when it is paused on a different list. A service paused on this same list is
				// left alone.
				if (this.audioService.isStopped() || this.audioService.isPaused() && !sameList)
				{
					this.playTrack(0);
				}
				// Cleared whether or not playback started, so this check runs once per refresh
				// request.
				this.needsPlaylistRefresh = false;
			}
		}
	}
	
	/**
	 * Fills the track-info fields for a stream. TrackInfo2.empty() is compared by identity, so
	 * only that shared instance, or null, selects the short form with an empty stats block.
	 * Artist, album and year are always cleared.
	 */
	void setStreamTrackInfo(AudioItem item, TrackInfo2 info)
	{
		if (info != null && info != TrackInfo2.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
			{
				// The song title follows the item title after a blank line, built with the
				// platform line separator.
				this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else
			{
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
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
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the pending task and item first, so a later onSaveInstanceState no longer saves a
	 * fetch as in progress. uiHandler is bound to the thread that constructed the activity, so the
	 * runnable runs there.
	 */
	void showTrackInfo(AudioItem item, TrackInfo2 info)
	{
		this.pendingInfoTask = null;
		this.pendingTrackItem = null;
		if (this.uiHandler != null)
		{
			this.uiHandler.post(new Audio116132TrackInfoRunnable(this, item, info));
		}
	}
	
	private void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView indicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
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
	 * Sets the mode on this list and on the service's list, updates the indicator and persists the
	 * mode. Choosing SHUFFLE reshuffles every time.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (this.playlist != null)
		{
			this.playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				this.playlist.shuffle();
		}
		
		Playlist servicePlaylist;
		if (this.audioService != null)
			servicePlaylist = this.audioService.getPlaylist();
		else
			servicePlaylist = null;
		
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
			// The service list is shuffled only when its order differs from this.playlist, which
			// was just shuffled above. With no local playlist it is always shuffled.
			if (mode == PlaylistMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true))
				servicePlaylist.shuffle();
		}
		
		this.updateShuffleIndicator(mode);
		
		// Repeat and shuffle modes live in the shared preferences file
		// "com.lorribex.jrwassouf.AudioActivity", which getRepeatMode and getPlaylistMode read back.
		// The list position uses this activity's own getPreferences file instead.
		SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				// commit writes to disk before returning.
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
			this.showToast(message);
	}
	
	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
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
	
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		
		if (this.playlist != null)
			this.playlist.setRepeatMode(mode);
		
		this.updateRepeatIndicator(mode);
		
		SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
			this.showToast(message);
	}
	
	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing and while the
	 * service holds this playlist, so playback of another list still offers play here.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause = playing && this.isPlayingThisPlaylist();
		
		if (playButton == null)
			playButton = (ImageButton) this.findViewById(R.id.play);
		if (playButton != null)
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		
		if (pauseButton == null)
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The short-circuit order keeps an unbound cache service, or a null or empty uri, away from
	 * getFilePath and File.
	 */
	boolean isTrackCached(String uri)
	{
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * A URI equal to lastBadHtml counts as already seen, and onPrepareDialog then shows empty info
	 * instead of fetching again. Null is never new.
	 */
	private boolean isNewTrackInfo(String uri)
	{
		return uri != null && !uri.equals(this.lastBadHtml);
	}
	
	/**
	 * position is a playlist index, already shifted by listOffset in the callers. It becomes the
	 * current index before the service is handed this playlist.
	 */
	private void playTrack(int position)
	{
		if (this.playlist != null)
			this.playlist.setCurrentIndex(position);
		
		if ((AudioItem) this.getListAdapter().getItem(position) != null && this.audioService != null)
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refreshPlaylist();
			// Play-on-load is switched off before the play intent, which names the track index
			// itself.
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", position);
			startService(intent);
			// Nulled so setTrackTitle looks the view up again.
			this.trackTitleView = null;
			// When not yet bound, the same intent is used to bind. bindRequested keeps onStart
			// from issuing a second bind.
			if (!this.serviceBound)
			{
				this.bindRequested = true;
				bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
			}
			else
			{
				this.updateSeekBar();
			}
		}
	}
	
	// hands the loaded playlist to the service, keeping the service's current track where possible
	private void applyPlaylist(Playlist newPlaylist)
	{
		if (this.audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// When the service already holds newPlaylist itself, no index is looked up. Only
				// the player state is copied.
				if (servicePlaylist != newPlaylist)
				{
					// A service list with different contents is left untouched. The method returns
					// without handing newPlaylist to the service.
					if (!servicePlaylist.matches(newPlaylist))
						return;
					
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only while it still points at the item
					// the service is playing. Otherwise the item is looked up in the new list,
					// first as an object and then by URI. With no current item the index becomes
					// -1.
					if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))
					{
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUrl());
						}
						else
						{
							index = -1;
						}
					}
					
					// Only a valid index is applied. An item missing from the new list leaves
					// newPlaylist's own current index as it was.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Copies the service's player state onto the new playlist.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refreshPlaylist();
		}
	}
	
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
			if (this.toast != null)
			{
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}
	
	/**
	 * Only the three RingtoneManager types are accepted. Any other int throws
	 * IllegalArgumentException, so callers must pass one of them.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String name;
		switch (ringtoneType)
		{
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
	
	private void setTotalTime(String time)
	{
		if (this.timeTotalView == null)
			this.timeTotalView = (TextView) this.findViewById(R.id.time_total);
		if (this.timeTotalView != null)
			this.timeTotalView.setText(time);
	}
	
	final void setCurrentTime(String time)
	{
		if (this.timeCurrentView == null)
			this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		if (this.timeCurrentView != null)
			this.timeCurrentView.setText(time);
	}
	
	/**
	 * Starts a background expansion of the playlist from the four resource arrays. The built
	 * playlist is stored in Audio116132_PlaylistManager before the EXPAND intent is sent. Results
	 * arrive in PlaylistManagerReceiver.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116132.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio116132_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistExpander(this)
			.setPath("Audio116132/playlist_570863_499528_116132")
			.setSource(AdvanceReason.AUTOMATIC)
			.setPlaylistMode(this.getPlaylistMode())
			.setRepeatMode(this.getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		if (expandedPlaylist != null)
		{
			Audio116132_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", R.array.Audio116132_track_files);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio116132_track_titles);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio116132_track_descriptions);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio116132_track_types);
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116132_playlist.json");
			intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			this.showRefreshProgress();
		}
		else
		{
			// When no playlist can be built, no service is started and whatever list exists is
			// shown.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.updateListAdapter(this.getListView());
		}
	}
	
	/**
	 * statusText tracks the title even when the view is missing. The receivers compare it against
	 * no_track, and it is saved across restarts.
	 */
	final void setTrackTitle(String text)
	{
		this.statusText = text;
		if (this.trackTitleView == null)
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(text);
	}
	
	/**
	 * Preferences win. The stored name, OFF by default, is used whenever the preferences object
	 * exists. The playlist and the service are consulted only when it is null. valueOf throws
	 * IllegalArgumentException for a stored string that is not a RepeatMode name, so only
	 * mode.name() values may be written under this key.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
			mode = RepeatMode.valueOf(preferences.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
		
		if (mode == null)
		{
			if (this.playlist != null)
				mode = this.playlist.getRepeatMode();
			else if (this.audioService != null)
				mode = this.audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}
	
	/**
	 * Same order as getRepeatMode: the stored name, SEQUENTIAL by default, wins whenever
	 * preferences exist. valueOf throws for a stored string that is not a PlaylistMode name.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
			mode = PlaylistMode.valueOf(preferences.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name()));
		
		if (mode == null)
		{
			if (this.playlist != null)
				mode = this.playlist.getPlaylistMode();
			else if (this.audioService != null)
				mode = this.audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}
	
	/**
	 * Saves the first visible row and its top pixel offset, 0 for an empty list, for
	 * updateListAdapter to restore. It also saves the playlist state and current index.
	 */
	private void savePlaylistState()
	{
		int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
		View firstChild = this.getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt(LIST_INDEX, firstVisiblePosition);
				editor.putInt(LIST_TOP, top);
				if (this.playlist != null)
				{
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * False whenever the service is unbound or no playlist is loaded.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}
	
	private void updateModeIndicators()
	{
		this.updateShuffleIndicator(this.getPlaylistMode());
		this.updateRepeatIndicator(this.getRepeatMode());
	}
	
	// true unless the device has no telephony
	private boolean isPhoneIdle()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * The share text is the service's track title when a track is loaded and the title is not
	 * no_track, plus the URI for streamed items. Otherwise it comes from the playlist's current
	 * item, and when both give nothing, from the theme name.
	 */
	private Intent buildShareIntent()
	{
		String nowPlayingText = "";
		if (this.audioService != null && this.audioService.hasTrack())
		{
			String title = this.audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				nowPlayingText = getString(R.string.listening_to, title);
			}
			
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.shouldShareUri())
			{
				if (nowPlayingText.length() > 0)
					nowPlayingText += " ";
				nowPlayingText += item.getUrl();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
		{
			nowPlayingText = this.buildNowPlayingText(this.playlist.getCurrentItem());
		}
		
		String shareText = nowPlayingText.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex)) : nowPlayingText;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	/**
	 * Before onCreateOptionsMenu has created the refresh item, the request is kept in
	 * progressPending and applied there. The flag is also saved across configuration changes.
	 */
	private void showRefreshProgress()
	{
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		}
		else
		{
			this.progressPending = true;
		}
	}
	
	final void hideRefreshProgress()
	{
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.progressPending = false;
	}
	
	/**
	 * Looks the seek bar up on every call because onStop clears the field. The bar is enabled only
	 * while the service holds this playlist. While playing, seekBarRunnable is posted 1000 ms
	 * later.
	 */
	final void updateSeekBar()
	{
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
		{
			if (this.audioService != null && this.isPlayingThisPlaylist())
			{
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack())
				{
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null)
						this.setTrackTitle(this.audioService.getNowPlayingText());
					
					int position = this.audioService.getPosition();
					if (position != -1)
					{
						this.seekBar.setProgress(position);
						this.setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
					
					int duration = this.audioService.getDuration();
					// A duration of -1 shows "0:00".
					if (duration != -1)
						this.setTotalTime(TimeFormatter.format(duration));
					else
						this.setTotalTime("0:00");
					
					if (this.audioService.isPlaying())
						this.seekBar.postDelayed(this.seekBarRunnable, 1000L);
				}
				else
				{
					this.seekBar.setProgress(0);
				}
				this.seekBar.setOnSeekBarChangeListener(new Audio116132SeekBarListener(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else
			{
				this.seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Stores this.playlist in the manager before the SAVE intent goes out. The file name is the
	 * same one that load and expand use.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116132.PlaylistManager.action.SAVE", null, this, Audio116132_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116132_playlist.json");
		Audio116132_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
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
	
	public void onClick(View v)
	{
		if (v != null)
		{
			int itemId = v.getId();
			
			if (itemId == R.id.play)
			{
				if (this.audioService != null)
				{
					// Play always hands this playlist to the service first, so pressing play moves
					// the service off any other list. The track index is the playlist's current
					// index, or 0 without a playlist.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refreshPlaylist();
					Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					int trackIndex = 0;
					if (this.playlist != null)
						trackIndex = this.playlist.getCurrentIndex();
					playIntent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (itemId == R.id.pause)
			{
				if (this.audioService != null)
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
			}
			else if (itemId == R.id.stop)
			{
				if (this.audioService != null)
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			else if (itemId == R.id.prev)
			{
				// Prev and next drive the service only when it holds this playlist. Otherwise they
				// only move this list's current item and redraw the rows; no playback starts.
				if (this.isPlayingThisPlaylist())
				{
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				}
				else
				{
					if (this.playlist != null)
					{
						this.playlist.previous();
						
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (itemId == R.id.next)
			{
				if (this.isPlayingThisPlaylist())
				{
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				}
				else
				{
					if (this.playlist != null)
					{
						this.playlist.next(AdvanceReason.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (itemId == R.id.indicator_shuffle_box)
			{
				PlaylistMode current = this.getPlaylistMode(); 
				// Any mode other than SEQUENTIAL counts as shuffle on, so a press always ends in
				// SEQUENTIAL or SHUFFLE.
				if (current != PlaylistMode.SEQUENTIAL)
				{
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, Audio116132.this.getString(R.string.audio_shuffle_is_off));
				}
				else
				{
					this.setPlaylistMode(PlaylistMode.SHUFFLE, Audio116132.this.getString(R.string.audio_shuffle_is_on));
				}
			}
			else if (itemId == R.id.indicator_repeat_box)
			{
				RepeatMode current = this.getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (current)
				{
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, Audio116132.this.getString(R.string.repeating_current_song));
					break;
					
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, Audio116132.this.getString(R.string.repeating_all_songs));
					break;
				
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, Audio116132.this.getString(R.string.repeat_is_off));
					break;
					
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		// The item id carries the list row set in onCreateContextMenu, and the group id names the
		// action. Adding listOffset turns the row into a playlist index. An id of -1 goes to the
		// superclass.
		int position = item.getItemId();

		if (position != -1)
		{
			handled = true;
			
			position += this.listOffset;
			
			switch (item.getGroupId())
			{
			case MENU_MAKE_RINGTONE:
				if (this.ringtoneEnabled)
				{
					handled = true;
					this.setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case MENU_MAKE_NOTIFICATION_SOUND:
				if (this.notificationEnabled)
				{
					handled = true;
					this.setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case MENU_MAKE_ALARM_SOUND:
				if (this.alarmEnabled)
				{
					handled = true;
					this.setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case MENU_SHARE:
				if (this.shareEnabled)
				{
					handled = true;
					Intent intent = null;
					
					if (this.playlist != null)
					{
						AudioItem item2 = this.playlist.getItem(position);
						if (item2 != null)
						{
							String nowPlayingText = this.buildNowPlayingText(item2);
							if (nowPlayingText.length() == 0)
							{
								nowPlayingText = getString(R.string.listening_to, ThemeHelper.getThemeName(Audio116132.this, themeIndex));
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
					
					if (intent != null)
						this.startActivity(intent);
				}
				break;
				
			case MENU_TRACK_INFO:
				if (this.playlist != null)
				{
					AudioItem item2 = this.playlist.getItem(position);
					if (item2 != null)
					{
						this.pendingTrackItem = item2;
						this.showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
				
			case MENU_DOWNLOAD_NOW:
				if (this.playlist != null)
				{
					AudioItem item2 = this.playlist.getItem(position);
					if (item2 != null && item2.isCacheable())
					{
						// Live sources are never downloaded.
						if (!item2.getSource().isLiveStream())
						{
							if (this.audioCacheService != null)
							{
								// Differs from MENU_DOWNLOAD only in the third argument here and
								// in the AUTOPLAY extra sent when the cache service is not bound.
								this.audioCacheService.download(item2.getUrl(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", item2.getUrl());
								intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
				
			case MENU_DOWNLOAD:
				if (this.playlist != null)
				{
					AudioItem item2 = this.playlist.getItem(position);
					if (item2 != null && item2.isCacheable())
					{
						if (!item2.getSource().isLiveStream())
						{
							if (this.audioCacheService != null)
							{
								this.audioCacheService.download(item2.getUrl(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", item2.getUrl());
								intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
				
			case MENU_CANCEL_DOWNLOAD:
				if (this.playlist != null && this.audioCacheService != null)
				{
					AudioItem item2 = this.playlist.getItem(position);
					if (item2 != null)
					{
						this.audioCacheService.cancelDownload(item2.getUrl());
					}
				}
				break;
				
			case MENU_PLAY:
			case MENU_REPLAY:
				this.playTrack(position);
				break;

			case MENU_PAUSE:
				if (this.audioService != null && this.playlist != null)
				{
					// Acts only when the service holds this playlist and the row is its current
					// track; otherwise nothing is sent.
					boolean performCommand = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
					if (performCommand)
					{
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
				}
				break;

			case MENU_STOP:
				if (this.audioService != null && this.playlist != null)
				{
					boolean performCommand = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
					if (performCommand)
					{
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
				}
				break;

			case MENU_RESET_PROGRESS:
				if (this.audioService != null && this.playlist != null)
				{
					boolean performCommand = false;
					boolean reset = false;
					// The seek to 0 needs the service on this playlist, but the cached progress is
					// reset whenever the cache service is bound. Rows are redrawn if either
					// happened.
					if (this.playlist.matches(this.audioService.getPlaylist()))
					{
						performCommand = this.playlist.isCurrentIndex(position);
					}
					
					if (performCommand)
					{
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						this.audioService.seekTo(0);
						reset = true;
					}
					if (this.audioCacheService != null)
					{
						this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
						reset = true;
					}
					
					if (reset)
					{
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			case MENU_DELETE:
				if (this.playlist != null)
				{
					AudioItem item2 = this.playlist.getItem(position);
					if (item2 != null)
					{
						if (this.audioCacheService != null)
						{
							this.audioCacheService.deleteCachedFile(item2.getUrl());
						}
						else
						{
							Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", item2.getUrl());
							startService(intent);
						}
					}
				}
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}
	
	/**
	 * Requires mounted external storage. Live streams are refused for every type, and the ringtone
	 * type also needs telephony. The service receives the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int position, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			AudioItem item = null;
			if (this.playlist != null)
			{
				if (this.playlist.isValidIndex(position))
				{
					item = this.playlist.getItem(position);
				}
				
				if (item != null)
				{
					boolean ok = true;
					if (item.getSource().isLiveStream())
					{
						ok = false;
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!this.isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							ok = false;
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
						
					if (ok)
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist. The callers here pass REFRESH_INTERVAL or
	 * 0 as the maximum age.
	 */
	private void loadPlaylist(long refreshInterval)
	{
		
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116132.PlaylistManager.action.LOAD", null, this, Audio116132_PlaylistManager.class);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116132_playlist.json");
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", refreshInterval);
		startService(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) Audio116132.this.findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated root's own id.
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view != null)
			{
				TextView statusText = (TextView) view.findViewById(R.id.track_title);
				if (statusText != null)
				{
					try
					{
						// A colour that fails to parse leaves the layout's colour.
						statusText.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{}
				}
			}
			else
			{
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null)
			playButton = (ImageButton) this.findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View view = this.findViewById(R.id.indicator_shuffle_box);
		if (view != null)
			view.setOnClickListener(this);

		view = this.findViewById(R.id.indicator_repeat_box);
		if (view != null)
			view.setOnClickListener(this);

		if (themeIndex == -1)
			themeIndex = ThemeHelper.getThemeIndex((Context) this);

		ActionBar actionBar = super.getSupportActionBar();
		if (actionBar != null)
		{
			ThemeHelper.setupActionBar( actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list") );
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = this.getListView();
		this.registerForContextMenu(listView);

		backgroundImage = (ImageView) Audio116132.this.findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116132_background_image);
		}

		View frostingImage = Audio116132.this.findViewById(R.id.background_frosting);
		if (frostingImage != null)
		{
			// ARGB: alpha 0x7f (127 of 255, about half) over gray 0x333333.
			frostingImage.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo;
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			this.lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
			this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A fetch in progress or an open dialog both count as restoring track info. That
			// changes the load age passed below.
			restoringTrackInfo = this.pendingTrackItem != null ? true : this.showingTrackInfo;
			
			this.trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			this.trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			this.trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			this.trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			this.trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			this.trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			this.trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			this.statusText = savedInstanceState.getString(STATUS_TEXT);
			if (this.statusText != null)
			{
				this.setTrackTitle(this.statusText);
			}
			this.progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			this.needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			this.playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		else
		{
			restoringTrackInfo = false;
		}

		this.needsPlaylistRefresh = false;
		// While the manager is already loading, no second load starts. On a fresh start the
		// expandable flags are recomputed here; otherwise they come from the saved state.
		if (!Audio116132_PlaylistManager.isLoading(this))
		{
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio116132_track_types, R.array.Audio116132_track_files);
			if (this.playlistExpandable)
			{
				this.needRefreshAction = true;
				// The maximum age is one day on a normal start, and 0 while track info is shown or
				// being restored.
				this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? REFRESH_INTERVAL : 0L);
			}
			else
			{
				// A playlist that needs no expansion is built straight from the four resource
				// arrays and shown at once.
				this.playlist = new PlaylistExpander(this)
					.setPath("Audio116132/playlist_570863_499528_116132")
					.setResources(this, R.array.Audio116132_track_files, R.array.Audio116132_track_titles, R.array.Audio116132_track_descriptions, R.array.Audio116132_track_types)
					.setSource(AdvanceReason.AUTOMATIC)
					.setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(this.getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();
				this.updateListAdapter(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio116132_track_types, R.array.Audio116132_track_files);
			}
			
			if (Audio116132_PlaylistManager.isExpanding(this))
			{
				this.showRefreshProgress();
			}
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
		
	    ActivityChrome.apply(this);
		
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			this.lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu items carry info.position, the unshifted row. onContextItemSelected adds listOffset
		// itself, so adding it here as well would shift the index twice.
		int position = info.position + this.listOffset;

		if (this.playlist != null && this.playlist.isValidIndex(position))
		{
			AudioItem item = this.playlist.getItem(position);
			
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only on devices with telephony.
			if (this.ringtoneEnabled && this.isPhoneIdle())
			{
				menu.add(MENU_MAKE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (this.notificationEnabled)
			{
				menu.add(MENU_MAKE_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (this.alarmEnabled)
			{
				menu.add(MENU_MAKE_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (this.shareEnabled)
			{
				menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case DIALOG_ABOUT:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
			
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
			this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(this.trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Dismissing either way clears showingTrackInfo, so the saved state no longer
					// marks the dialog as open.
					Audio116132.this.showingTrackInfo = false;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					Audio116132.this.showingTrackInfo = false;
				}
			})
			.create();
			break;
			
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling the progress dialog interrupts the running info task and drops
					// the pending item.
					if (pendingInfoTask != null)
					{
						pendingInfoTask.cancel(true);
						pendingInfoTask = null;
					}
					pendingTrackItem = null;
				}
			});
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (Audio116132.this.shareActionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
	    	if (item != null)
	    	{
	    		ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
	    		if (shareActionProvider != null)
	    		{
	    			shareActionProvider.setShareHistoryFileName("share_history.xml");
	    			Intent shareIntent = this.buildShareIntent();
	    			shareActionProvider.setShareIntent(shareIntent);
	    		}
	    	}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when needRefreshAction is set. A progress request made
		// before the menu existed is applied now.
		if (this.needRefreshAction)
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();

		AudioService serviceToKill = this.audioService;
		
		// The pending info task is cancelled with interrupt, and the pending item dropped.
		if (this.pendingInfoTask != null)
		{
			this.pendingInfoTask.cancel(true);
			this.pendingInfoTask = null;
		}
		this.pendingTrackItem = null;
		
		this.audioService = null;

		if (this.backgroundImage != null)
		{
			// The background drawables are released along with the view reference.
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id)
	{
		// Rows before listOffset give negative indices and start nothing.
		int trackIndex = position + this.listOffset;
		
		if (trackIndex >= 0)
		{
			this.playTrack(trackIndex);
		}
		
		super.onListItemClick(lv, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
        
		PlaylistMode playlistMode = null;
		RepeatMode repeatMode = null;
		
		switch (item.getItemId())
		{
		case R.id.stop:
			handled = true;
			if (this.audioService != null)
			{
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			break;
				
        case R.id.refresh:
        	// The list position is saved first so updateListAdapter can restore it when the
        	// expanded list arrives.
        	this.savePlaylistState();
			this.expandPlaylist();
			handled = true;
            break;
            
        case R.id.share:
			startActivity(this.buildShareIntent());
			handled = true;
			break;
			
		case R.id.shuffle_mode_on:
			playlistMode = PlaylistMode.SHUFFLE;
			this.setPlaylistMode(playlistMode, null);
			break;
			
		case R.id.shuffle_mode_off:
			playlistMode = PlaylistMode.SEQUENTIAL;
			this.setPlaylistMode(playlistMode, null);
			break;
			
		case R.id.repeat_mode_off:
			if (this.playlist != null)
			{
				handled = true;
				repeatMode = RepeatMode.OFF;
				this.setRepeatMode(repeatMode, null);
			}
			break;
			
		case R.id.repeat_mode_single:
			if (this.playlist != null)
			{
				handled = true;
				repeatMode = RepeatMode.ONE_TRACK;
				this.setRepeatMode(repeatMode, null);
			}
			break;
			
		case R.id.repeat_mode_all:
			if (this.playlist != null)
			{
				handled = true;
				repeatMode = RepeatMode.ALL_TRACKS;
				this.setRepeatMode(repeatMode, null);
			}
			break;
		
		case R.id.goto_current_track:
			Toast.makeText(Audio116132.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
        }

        return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		AnalyticsTracker.onPause(this);
		
		super.onPause();
		
		this.savePlaylistState();
		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO)
		{
			if (this.showingTrackInfo)
			{
				if (this.trackInfoView != null)
				{
					TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
					if (titleView != null)
					{
						if (Audio116132.this.trackInfoTitle != null && Audio116132.this.trackInfoTitle.length() > 0)
						{
							titleView.setText(Audio116132.this.trackInfoTitle);
						}
						else
						{
							titleView.setText(Audio116132.this.getString(R.string.track_has_no_title));
						}
					}
					
					View artistLabel = Audio116132.this.trackInfoView.findViewById(R.id.artist_heading);
					View artistUnderline = Audio116132.this.trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
					if (Audio116132.this.trackInfoArtist != null && Audio116132.this.trackInfoArtist.length() > 0)
					{
						if (artistLabel != null)
							artistLabel.setVisibility(View.VISIBLE);
						if (artistUnderline != null)
							artistUnderline.setVisibility(View.VISIBLE);
						if (artistView != null)
						{
							artistView.setText(Audio116132.this.trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}						
					else
					{
						if (artistLabel != null)
							artistLabel.setVisibility(View.GONE);
						if (artistUnderline != null)
							artistUnderline.setVisibility(View.GONE);
						if (artistView != null)
							artistView.setVisibility(View.GONE);
					}
						
					View albumLabel = Audio116132.this.trackInfoView.findViewById(R.id.album_heading);
					View albumUnderline = Audio116132.this.trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
					if (Audio116132.this.trackInfoAlbum != null && Audio116132.this.trackInfoAlbum.length() > 0)
					{
						if (albumLabel != null)
							albumLabel.setVisibility(View.VISIBLE);
						if (albumUnderline != null)
							albumUnderline.setVisibility(View.VISIBLE);
						if (albumView != null)
						{
							albumView.setText(Audio116132.this.trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}						
					else
					{
						if (albumLabel != null)
							albumLabel.setVisibility(View.GONE);
						if (albumUnderline != null)
							albumUnderline.setVisibility(View.GONE);
						if (albumView != null)
							albumView.setVisibility(View.GONE);
					}
					
					View yearLabel = Audio116132.this.trackInfoView.findViewById(R.id.year_heading);
					View yearUnderline = Audio116132.this.trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
					if (Audio116132.this.trackInfoYear != null && Audio116132.this.trackInfoYear.length() > 0)
					{
						if (yearLabel != null)
							yearLabel.setVisibility(View.VISIBLE);
						if (yearUnderline != null)
							yearUnderline.setVisibility(View.VISIBLE);
						if (yearView != null)
						{
							yearView.setText(Audio116132.this.trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}						
					else
					{
						if (yearLabel != null)
							yearLabel.setVisibility(View.GONE);
						if (yearUnderline != null)
							yearUnderline.setVisibility(View.GONE);
						if (yearView != null)
							yearView.setVisibility(View.GONE);
					}
						
					View shoutcastLabel = Audio116132.this.trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastUnderline = Audio116132.this.trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
					if (Audio116132.this.trackInfoShoutcast != null && Audio116132.this.trackInfoShoutcast.length() > 0)
					{
						if (shoutcastLabel != null)
							shoutcastLabel.setVisibility(View.VISIBLE);
						if (shoutcastUnderline != null)
							shoutcastUnderline.setVisibility(View.VISIBLE);
						if (shoutcastView != null)
						{
							shoutcastView.setText(Audio116132.this.trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}						
					else
					{
						if (shoutcastLabel != null)
							shoutcastLabel.setVisibility(View.GONE);
						if (shoutcastUnderline != null)
							shoutcastUnderline.setVisibility(View.GONE);
						if (shoutcastView != null)
							shoutcastView.setVisibility(View.GONE);
					}
						
					View descriptionLabel = Audio116132.this.trackInfoView.findViewById(R.id.description_heading);
					View descriptionUnderline = Audio116132.this.trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
					if (Audio116132.this.trackInfoDescription != null && Audio116132.this.trackInfoDescription.length() > 0)
					{
						if (descriptionLabel != null)
							descriptionLabel.setVisibility(View.VISIBLE);
						if (descriptionUnderline != null)
							descriptionUnderline.setVisibility(View.VISIBLE);
						if (descriptionView != null)
						{
							descriptionView.setText(Audio116132.this.trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								scrollView.post(new Runnable()
								{
									public void run()
									{
										// Clamped to the scroll view's bottom edge. Posting it
										// makes it run after the dialog has been laid out.
										if (trackInfoScrollY > scrollView.getBottom())
										{
											trackInfoScrollY = scrollView.getBottom();
										}
										
										if (Build.VERSION.SDK_INT >= 8)
										{
											try
											{
												scrollView.smoothScrollTo(0, trackInfoScrollY);
											}
											catch (Exception e)
											{
												// Falls back to an immediate scroll if smooth
												// scrolling throws.
												scrollView.scrollTo(0, trackInfoScrollY);
											}
										}
										else
										{
											scrollView.scrollTo(0, trackInfoScrollY);
										}
									}
								});
							}
						}
					}						
					else
					{
						if (descriptionLabel != null)
							descriptionLabel.setVisibility(View.GONE);
						if (descriptionUnderline != null)
							descriptionUnderline.setVisibility(View.GONE);
						if (descriptionView != null)
							descriptionView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			AudioItem trackItem = this.pendingTrackItem;
			if (trackItem != null)
			{
				if (trackItem.getSource().isLiveStream())
				{
					// A live item is fetched only when its URI differs from lastBadHtml. A repeat
					// shows empty info at once.
					if (this.isNewTrackInfo(trackItem.getUrl()))
					{
						this.pendingTrackItem = trackItem;
						Audio116132ItemCallback metadataFetchListener = new Audio116132ItemCallback(this, trackItem);
						MetadataFetchTask task = new MetadataFetchTask(metadataFetchListener);
						this.pendingInfoTask = task;
						task.execute(new String[] { trackItem.getUrl() });
					}
					else
					{
						this.showTrackInfo(trackItem, TrackInfo2.empty());
					}
				}
				else
				{
					this.pendingTrackItem = trackItem;
					
					Audio116132TrackInfoHandler infoHandler = new Audio116132TrackInfoHandler(this, trackItem);
					
					if (trackItem.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(infoHandler);
						this.pendingInfoTask = task;
						
						try
						{
							// Asset paths are relative to the playlist folder when one is set.
							String filename = trackItem.getUrl();
							String folder = playlist != null ? playlist.getFolder() : "Audio116132/playlist_570863_499528_116132";
							if (folder != null && !"".equals(folder))
							{
								filename = folder + "/" + filename;
							}
							
							AssetFileDescriptor afd = this.getAssets().openFd(filename);
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							// An asset that cannot be opened clears the pending state and posts
							// Audio116132ItemLoader instead.
							e.printStackTrace();
							
							this.pendingInfoTask = null;
							this.pendingTrackItem = null;
							if (this.uiHandler != null)
							{
								this.uiHandler.post(new Audio116132ItemLoader(this, trackItem));
							}
						}
					}
					else
					{
						StreamInfoTask task = new StreamInfoTask(infoHandler);
						this.pendingInfoTask = task;
						task.execute(new String[] { trackItem.getUrl() });
					}
				}
			}
			else
			{
				// With no pending item an error toast is posted.
				if (this.uiHandler != null)
				{
					this.uiHandler.post(new Audio116132TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu entry for the stored mode. Anything but SEQUENTIAL checks
		// shuffle_mode_on.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				PlaylistMode currentShuffleMode = this.getPlaylistMode();
				int offOn = R.id.shuffle_mode_on;
				if (currentShuffleMode == PlaylistMode.SEQUENTIAL)
				{
					offOn = R.id.shuffle_mode_off;
				}
				
				item = subMenu.findItem(offOn);
				if (item != null)
					item.setChecked(true);
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				RepeatMode currentRepeatMode = this.getRepeatMode();
				int offSingleAll = R.id.repeat_mode_off;
				switch (currentRepeatMode)
				{
				case OFF:
					offSingleAll = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					offSingleAll = R.id.repeat_mode_single;
					break;
				
				case ALL_TRACKS:
					offSingleAll = R.id.repeat_mode_all;
					break;
					
				default:
					offSingleAll = R.id.repeat_mode_off;
					break;
				}
				
				item = subMenu.findItem(offSingleAll);
				if (item != null)
					item.setChecked(true);
			}

		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only expandable playlists re-sync on restart. EXPANDED status starts expansion again,
		// and SAVED starts a load with a one-day maximum age. Other statuses do nothing.
		if (this.playlistExpandable)
		{
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Audio116132_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				this.expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				this.loadPlaylist(REFRESH_INTERVAL);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept until onResume applies it to the list view.
		this.listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (this.listState != null)
		{
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		
		AnalyticsTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		this.listState = this.getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(LIST_STATE, this.listState);
		
		if (this.pendingTrackItem != null)
		{
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, this.pendingTrackItem);
		}
		
		savedInstanceState.putString(LAST_BAD7_HTML, this.lastBadHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, this.showingTrackInfo);
		// The scroll position is captured only while the dialog shows. Otherwise the last value is
		// kept and not written.
		if (this.showingTrackInfo && this.trackInfoView != null)
		{
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, this.trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, this.trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, this.trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, this.trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, this.progressPending);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		AnalyticsTracker.onStart(this);

		ThemeHelper.applyTheme(this, super.getSupportActionBar(), themeIndex);

		this.streamType = PodcastPreferences.getPlayerType(this);

		// Both flags guard the bind, so a bind already requested by playTrack is not repeated.
		if (!Audio116132.this.serviceBound && !this.bindRequested)
		{
			this.bindRequested = true;
			Intent audioIntent = new Intent("com.lorribex.jrwassouf.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, this.playerConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered once per start and set to null in onStop, so every onStart
		// registers a fresh one.
		if (this.audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				super.registerReceiver(this.audioServiceReceiver, intentFilter);
		}

		if (this.setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null)
				super.registerReceiver(this.setRingtoneReceiver, intentFilter);
		}

		if (this.playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.lorribex.jrwassouf.Audio116132.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.lorribex.jrwassouf.Audio116132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.lorribex.jrwassouf.Audio116132.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.lorribex.jrwassouf.Audio116132.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.lorribex.jrwassouf.Audio116132.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
				super.registerReceiver(this.playlistManagerReceiver, intentFilter);
		}
		
		// With no bound service yet, this only disables the seek bar.
		this.updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saves only expandable playlists, and not while the manager is already saving.
		if (this.playlistExpandable && !Audio116132_PlaylistManager.isSaving(this))
		{
			this.savePlaylist();
		}
		
		if (this.pendingLoadTask != null)
		{
			this.pendingLoadTask.cancel(true);
			this.pendingLoadTask = null;
		}
		
		if (Audio116132.this.serviceBound || this.bindRequested)
		{
			unbindService(this.playerConnection);
			Audio116132.this.serviceBound = false;
			// bindRequested is cleared together with serviceBound so the next onStart binds again.
			this.bindRequested = false;
		}
		
		if (this.audioServiceReceiver != null)
		{
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if (this.setRingtoneReceiver != null)
		{
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		
		if (this.playlistManagerReceiver != null)
		{
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		
		// Cleared so the next lookups find the views again.
		this.trackTitleView = null;
		this.seekBar = null;
		
		// Clears any refresh spinner and resets progressPending.
		this.hideRefreshProgress();
		
		AnalyticsTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService serviceToKill = this.audioService;
	}
}
