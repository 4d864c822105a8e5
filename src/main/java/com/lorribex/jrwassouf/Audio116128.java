/*
 * Runs the audio list screen: it shows a playlist in a list, plays tracks by sending intents to a
 * bound audio service, and offers shuffle, repeat, ringtone, share, download and track-info
 * actions. The playlist comes either straight from resource arrays or from a playlist manager
 * service that loads or expands it. The manager's results and the audio service's state broadcasts
 * arrive through receivers, which call back into this activity's package-private methods. onStart
 * binds the service and registers the receivers, and onStop saves the playlist, unbinds and
 * unregisters them. Shuffle and repeat modes live in shared preferences and are reapplied to both
 * the activity's and the service's playlist.
 */
package com.lorribex.jrwassouf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

@SuppressWarnings("deprecation")
public class Audio116128 extends SherlockListActivity implements
		OnClickListener {
	private static boolean enabled = true;
	/**
	 * Shared by all instances; it decides whether the action bar shows home as up for the list
	 * screen.
	 */
	private static HomeUpHelper themeFactory = new HomeUpHelper();	
	// true if we should expand a saved playlist
	private boolean playlistExpandable;
	// current contents of playlist
    Playlist playlist;
    // the audio service we bind to
    AudioService audioService;	
  	PlaylistLoadTask playlistLoader;
  	boolean ready = false;
  	boolean needsRefresh = false;
    private Parcelable listState; // remember current scroll position
    /**
     * Added to list view positions to turn them into playlist indexes in the click and context
     * menu handlers.
     */
    private int listOffset = 0; // offset added to list positions
    // transport buttons
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask metadataTask;
    
    /**
     * Inflated when the track info dialog is created; onPrepareDialog and onSaveInstanceState look
     * views up inside it.
     */
    private View trackInfoView;
    /**
     * Restored from saved state; the dialog's sections are filled only while this is true.
     */
    boolean showingTrackInfo = false;
    /**
     * The item whose info is being fetched. It is saved across recreation, and a restored value
     * makes onCreate ask for a fresh playlist load.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Multi-line stream statistics text built by fillTrackInfo; an empty value hides that section.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, written in onSaveInstanceState and read back in onCreate.
     */
    int infoScrollY;
    /**
     * The running info fetch; onDestroy cancels it and showTrackInfo clears it.
     */
    TrackInfoTask infoTask;
    /**
     * URL of the last live stream looked up; isNewHtml compares against it so the same URL is not
     * fetched twice. It is volatile, so a write on one thread is visible to readers on others.
     */
    volatile String lastHtml;

	// the theme we're using
	int themeIndex = -1;
	
	/**
	 * Reread from preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
    /**
     * Also saved across recreation, and the audio receiver compares it against the no-track
     * string.
     */
    String statusText; // text shown in the track title view
    private TextView trackTitleView;
    // indicate whether actionbar refresh button should show progress
    private boolean showProgressOnReady; // show progress when ready
    private boolean refreshPending; // show refresh action item upon ready
    private boolean retainingConfig; // are we retaining fragments etc on config change?
    /**
     * Set in onCreateOptionsMenu only while a refresh is pending; while it is null, progress
     * requests wait in showProgressOnReady.
     */
    private MenuItem refreshMenuItem;
    // broadcast receivers
    private Audio116128$AudioServiceReceiver audioReceiver;
    private Audio116128$SetRingtoneReceiver ringtoneReceiver;	
    private Audio116128$PlaylistManagerReceiver playlistReceiver;
    private Toast toast = null;
    /**
     * Together with bindRequested, this keeps the audio service from being bound twice; onStop
     * clears both after unbinding.
     */
    boolean bound = false;
    private boolean bindRequested = false;
	// time
	SeekBar seekBar;
	/**
	 * Looked up lazily by setCurrentTime; startProgressTicker acts only once it has been found.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	
    // behavior
    private boolean ringtoneEnabled = true;
    /**
     * Like ringtoneEnabled, these flags gate context menu entries and their handling;
     * shareMenuEnabled decides whether the share action stays in the options menu.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
	boolean finishing = false;
	// handler for scheduling UI-related work
	private final Handler handler = new Handler();	
	
    // background image
	private ImageView backgroundImage;
    
    // save screen orientation
    private int rotation = -1;

    // defines callbacks for service binding, passed to bindService()
    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	/**
	 * While this is null, download and delete actions start the cache service with an intent
	 * instead, and cancel does nothing.
	 */
	AudioCacheService cacheService;

	// updates UI using progress thread
	ProgressTicker progressTicker = new ProgressTicker(new TickListener(this));
	/**
	 * refreshSeekBar posts this on the seek bar to run one second later while the service is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressRunnable(this);
	
	/**
	 * Builds a share line from an item: its title, then artist, album and year joined by commas in
	 * parentheses, then the URL when shouldShareUri says so, all wrapped by the listening_to
	 * string. For title Song, artist A, no album and year 1999, the text is Song (A, 1999). With
	 * no title the URL alone stands in and no details are added. A null item or an all-empty
	 * result gives the empty string.
	 */
	private String describeTrack(AudioItem aitem) {
	    String track = "";
	    if (aitem != null) {
		    String title = aitem.getTitle();
		    if (title == null || title.length() <= 0) {
		    	String fileName = aitem.getUrl();
		    	if (fileName != null && fileName.length() > 0) {
		    		title = aitem.getUrl();
		    	}
		    	else {
		    		title = "";
		    	}
		    }
		    else {
		    	String artist = aitem.getArtist();
		    	String album = aitem.getAlbum();
			    String year = aitem.getYear();
		    	boolean hasArtist = (artist != null && artist.length()>0);
			    boolean hasAlbum = (album != null && album.length()>0);
			    boolean hasYear = (year != null && year.length()>0);
			    if (!hasArtist && !hasAlbum && !hasYear) { // ignore
			    }
			    else { // we have artist or album or year
			    	String deets = title + " (";
		    		if (hasArtist) { // could have artist and album and year
	    				deets += artist;
			    		if (hasAlbum) {
		    				deets += ", " + album;
		    			}
			    		if (hasYear) {
			    			deets += ", " + year;
			    		}
			    	}
			    	else if (hasAlbum) { // could have album  and year
			    		deets += album;
			    		if (hasYear) {
	    					deets += ", " + year;		    			
		    			}
			    	}
			    	else if (hasYear) { // could have just year
	    				deets += year;
			    	}
			    	title = deets + ")";
			    }
			    if (aitem.shouldShareUri()) {
			    	if (title.length() > 0) {
			    		title += " ";
			    	}
			    	title += aitem.getUrl();
			    }
		    }
		    track = title;
	    }
	    return track.length() > 0 ? getString(R.string.listening_to, track) : "";	    
	}

	// fills the track info fields from an item and its stream metadata
	void fillTrackInfo(AudioItem aitem, TrackInfo2 info) {
		// The check is by reference against TrackInfo2.empty(). With real info, a non-empty song
		// title is appended two line breaks below the item title, and any status other than 0
		// counts as online.
		if (info != null && info != TrackInfo2.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = aitem.getTitle() + newline + newline + info.getSongTitle();
			}
			else {
				trackInfoTitle = aitem.getTitle();
			}
			// Five lines: online state, current and unique listeners, peak, maximum and bitrate,
			// each separated by the platform line separator.
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline)).append(newline)
				.append(getString(R.string.metadata_current_listeners,
						Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newline)
				.append(getString(R.string.metadata_peak_listeners,
						Integer.valueOf(info.getPeakListeners()))).append(newline)
				.append(getString(R.string.metadata_max_listeners,
						Integer.valueOf(info.getMaxListeners()))).append(newline)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
				.toString();
		}
		else {
			trackInfoTitle = aitem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those sections
		// for items filled by this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = aitem.getDescription();
	}

	// true if a cached copy of the given url exists
	boolean isCached(String url) {
		// False for a missing service or an empty URL; otherwise it checks the file system for the
		// path the cache service gives for the URL.
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getFilePath(url)).exists();
	}

	// hands a newly loaded playlist to the audio service, keeping its current track
	void updateServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or a new list.
		if (audioService != null && newPlaylist != null) {
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null) {
				// If it is the same object, only the player state is copied. If it is a different
				// object that doesn't match, the method returns before the service ever sees it.
				if (oldList != newPlaylist) {
					if (!oldList.matches(newPlaylist)) {
						return;
					}
					// The old current index is kept only if it points at the item the service is
					// playing; otherwise the playing item is searched for in the new list, first
					// by item and then by URL. Example: old index 3 points elsewhere and the
					// playing item sits at 5 in the new list, so 5 is used. When nothing is found,
					// -1 fails isValidIndex and no index is set.
					int index = oldList.getCurrentIndex();
					if (index == -1 || !AudioItem.areEqual(oldList.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUrl());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index); // so next will be correct
					}
				}
				// Copies the service's state onto the new list before handing it over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Stops the blinking once the current-time view has been found, and makes that view visible.
	 */
	void startProgressTicker() {
		// Does nothing until the time view has been found, so a call made before the controls
		// exist leaves the ticker as it was.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts progressTicker. The audio receiver calls this on a Paused broadcast and calls
	 * startProgressTicker for the other states.
	 */
	void stopProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	// reset time display
	void resetSeekBar() {
		// Finds the seek bar if it isn't cached yet; the elapsed time is reset even when there is
		// no seek bar.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Both icons follow the stored preferences, not the playlist's own modes.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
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
	 * Handles the transport and mode controls that onCreate registers.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) return;
		int id = view.getId();
		if (id == R.id.play) { // start the track selected
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
		    	// The activity's playlist is handed over first, so the TRACK_INDEX in the play
		    	// intent refers to it; a null playlist sends index 0.
		    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    	intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", (playlist != null)? playlist.getCurrentIndex() : 0);
		    	intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
		        startService(intent);
			}
		}
		else if (id == R.id.pause) { // pause the stream
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.stop) { // stop the stream
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.prev) { // previous track
			// When the service is playing this playlist, previous and next go through the service.
			// Otherwise only the playlist's cursor moves and the list is redrawn, without starting
			// playback.
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
			}
		}
		else if (id == R.id.next) { // next track
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}		
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
			}				
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the stored mode.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			// Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF,
			// with a toast naming the new mode.
			RepeatMode nextMode = null;
			switch (getRepeatMode()) {
				case OFF:
					nextMode = RepeatMode.ONE_TRACK;
					setRepeatMode(nextMode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					nextMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(nextMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					nextMode = RepeatMode.OFF;
					setRepeatMode(nextMode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The menu item id carries the list position and the group id picks the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		// An id of -1 is left to the superclass; otherwise listOffset turns the position into a
		// playlist index.
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
				case 1: // ringtone
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // notification sound
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // alarm sound
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // share
					if (shareEnabled) {
						// When the item's description comes out empty, the theme name goes into
						// the listening_to text instead. An unknown item or a missing playlist
						// shows a toast and sends nothing.
						Intent intent = null;
						String track = "";
						if (playlist != null) {
							AudioItem aitem = playlist.getItem(index);
							if (aitem != null) {
								track = describeTrack(aitem);
								if (track.length() == 0) {
									track = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
								}	
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, track);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();										
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();										
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6: // track info
					if (playlist != null) {
						AudioItem aitem = playlist.getItem(index);
						if (aitem != null) {
							trackInfoItem = aitem;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				case 11: // download and play
					if (playlist != null) {
						AudioItem aitem = playlist.getItem(index);
						// Cacheable items that aren't live streams are downloaded and then played.
						// With no cache service bound, the request goes out as an intent with
						// AUTOPLAY set to true.
						if (aitem != null && aitem.isCacheable() && !aitem.getSource().isLiveStream()) {
							String uri = aitem.getUrl();
							if (cacheService != null) {
								cacheService.download(uri, false, true);
							}
							else {
								// start the cache service
				    			Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", uri);
				    			intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
				    	        startService(intent);
							}
						}
					}
					break;
				case 12: // download without playing
					if (playlist != null) {
						AudioItem aitem = playlist.getItem(index);
						// The same as download and play, except that autoplay is false.
						if (aitem != null && aitem.isCacheable() && !aitem.getSource().isLiveStream()) {
							String uri = aitem.getUrl();
							if (cacheService != null) {
								cacheService.download(uri, false, false);
							}	
							else {
								// start the cache service
				    			Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", uri);
				    			intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
				    	        startService(intent);
							}
						}
					}
					break;
				case 13: // cancel download
					// Needs both a playlist and a cache service; otherwise nothing is sent.
					if (playlist != null && cacheService != null) {
						AudioItem aitem = playlist.getItem(index);
						if (aitem != null) {
				    		String uri = aitem.getUrl();
				    		cacheService.cancelDownload(uri);
						}
					}
					break;
				case 19: // delete cached copy
					if (playlist != null) {
						AudioItem aitem = playlist.getItem(index);
						if (aitem != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(aitem.getUrl());
							}
							else {
								// start the cache service
				    			Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", aitem.getUrl());
				    	        startService(intent);
							}
						}
					}
					break;
				case 14: // play
					playTrack(index);
					break;
				case 15: // play next
					playTrack(index);
					break;
				case 16: // pause
					// Acts only when this playlist is the service's and the index is its current
					// track; autoplay is turned off before the pause intent goes out.
					if (audioService != null && playlist != null
								&& playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				        startService(intent);
					}
					break;
				case 17: // stop
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				        startService(intent);
					}
					break;
				case 18: // reset downloaded amount
					// For the current track of the playing playlist, this seeks to 0 and resets
					// the cache progress; for any other track, only the cache progress is reset.
					// The list is redrawn only if something changed.
					if (audioService != null && playlist != null) {
						boolean mustUpdate = false;
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) { // independent proxy
								cacheService.setProgress(playlist.getItemUri(index), 0);
							}
							mustUpdate = true;
						}
						else if (cacheService != null) { // independent proxy
							cacheService.setProgress(playlist.getItemUri(index), 0);
							mustUpdate = true;
						}
						if (mustUpdate) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly and skip handled =
					// true.
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicStub != null) {
        	musicStub.setLayoutResource(R.layout.music_controls);
        	musicStub.setInflatedId(-1); // !important to do this before inflate()
        	View inflated = musicStub.inflate();
        	if (inflated == null) {
        		musicStub.setVisibility(View.GONE);
        	}
        	else {
				// Only the title inside the inflated controls gets a fixed text colour; if parsing
				// fails, the default colour stays.
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe")); // light-gray
					} catch (IllegalArgumentException e) {
					}
				}
        	}
        }
        // transport buttons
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
    		prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
    		nextButton.setOnClickListener(this);
        }
    	View shuffleIcon = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIcon != null) {
			shuffleIcon.setOnClickListener(this);
		}
    	View repeatIcon = findViewById(R.id.indicator_repeat_box);
		if (repeatIcon != null) {
			repeatIcon.setOnClickListener(this);
		}
		// apply our theme, in case the user changed prefs
		if (themeIndex == -1) {
			// -1 marks a theme not yet read from preferences, so a value that is already set is
			// kept.
			themeIndex = ThemeHelper.getThemeIndex(this);
		}
	    ActionBar bar = getSupportActionBar();
	    if (bar != null) {
	    	ThemeHelper.setupActionBar(bar, false, themeFactory.shouldUseHomeAsUp(this, "list"));
	    	ThemeHelper.applyTheme(this, bar, themeIndex);
	    }
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116128_background_image);
		}
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	frostingView.setBackgroundColor(0x7f333333);
        }
		boolean results = false;
		// Restores the track info state and flags written in onSaveInstanceState. A stored
		// trackInfoItem sets results, which later forces a fresh load.
		if (savedInstanceState != null) {
			// init showingTrackInfo, track info
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastHtml = savedInstanceState.getString("LastBad7Html");
			String text = "got mLastBad7Html: " + this.lastHtml;
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				results = true;
			}
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Puts back the title that was shown before recreation.
				setTrackTitle(statusText);
			}
			showProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsRefresh = false;

		// A load starts only when the playlist manager is idle; while it is busy, this activity
		// waits for its broadcasts instead.
		if (!Audio116128_PlaylistManager.isLoadingOrExpanding(this)) {				
			// start the playlist manager service
			playlistExpandable = Playlist.isExpandable(this,
	        		R.array.Audio116128_track_types, R.array.Audio116128_track_files);
			// An expandable playlist is loaded through the manager. The maximum age is 0 when
			// track info was showing or pending, and otherwise 86400000 ms, which is 24 hours; the
			// manager receives it as MAX_AGE_MILLISECS.
			if (playlistExpandable) {
				refreshPending = true;
	        	boolean fresh = true;
	        	if (!showingTrackInfo && !results) {
	        		fresh = false; // use cached playlist if loaded recently
	        	}
				loadPlaylist(fresh ? 0L : 86400000L);					
	    	}
	    	else {
		    	// A plain playlist is built at once from the resource arrays with the stored modes
		    	// and shown right away.
		    	playlist = new PlaylistExpander(this)
		        	 .setPath("Audio116128/playlist_570863_499528_116128")
		        	 .setResources(this, R.array.Audio116128_track_files,
	    			 R.array.Audio116128_track_titles,
	    			 R.array.Audio116128_track_descriptions,
	    			 R.array.Audio116128_track_types)
		    		 .setSource(AdvanceReason.AUTOMATIC)
		        	 .setPlaylistMode(getPlaylistMode())
		        	 .setRepeatMode(getRepeatMode())
		        	 .setOwner(getClass().getName())
		        	 .build();
		        	 
	        	showListAdapter(listView);
	    	}
    	}
		else {
			// Expandability is checked again only on a fresh start; after recreation the saved
			// flags are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
		        		R.array.Audio116128_track_types, R.array.Audio116128_track_files);
				refreshPending = playlistExpandable; // check for changes
			}
			// Brings back the refresh progress indicator for an expansion that is already under
			// way.
			if (Audio116128_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}			
		}
		// allow the volume control to affect music volume w/o playing anything
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// start tracking
        AnalyticsTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityChrome.apply(this);
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE); 
        Display display = manager.getDefaultDisplay();
        if (display != null) {
        	rotation = display.getRotation();
        }
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
    	// menu.add receives the raw position as the item id, and onContextItemSelected adds
    	// listOffset again. An invalid index leaves the menu empty.
    	int index = info.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(index)) {
    		AudioItem aitem = playlist.getItem(index);
    		if (aitem != null) {
    			String fileName = aitem.getTitle();
    			menu.setHeaderTitle(fileName);
    			// Track info is offered only when the item exists.
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		}
	        else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
			// The ringtone entry also needs a phone radio.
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
    
	static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * DIALOG_GET_TRACK_INFO shows a progress dialog while onPrepareDialog starts the fetch.
	 */
	private static final int DIALOG_GET_TRACK_INFO = 3;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
    		dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO: // display stream track info
			LayoutInflater inflater = LayoutInflater.from(this);
			// The view is kept in trackInfoView because onPrepareDialog fills it each time the
			// dialog is shown.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this))
				.setOnCancelListener(new PlayerCancelListener(this))
				.create();
			break;
		case DIALOG_GET_TRACK_INFO: {// show progress dialog				
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog is handled by CancelTaskListener.
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
			}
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
    	// When sharing is allowed, the action provider gets a share intent built from whatever is
    	// playing when the menu is created.
    	if (!shareMenuEnabled) {
    		menu.removeItem(R.id.share);
    	}
    	else {
    		MenuItem item = menu.findItem(R.id.share);
    		if (item != null) {
    			ShareActionProvider provider = (ShareActionProvider)item.getActionProvider(); 
    			if (provider != null) {
    				provider.setShareHistoryFileName("share_history.xml");
        			provider.setShareIntent(createShareIntent());
    			}
    		}
    	}
    	inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only while a refresh is pending, and a progress request that
        // arrived before the menu existed is applied now.
        if (refreshPending) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (showProgressOnReady) {
        		showProgressAction();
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
    	// Cancels a pending info fetch and drops the background drawables so the image view no
    	// longer holds them.
    	if (infoTask != null) {
    		infoTask.cancel(true);
    		infoTask = null;
    	}
    	trackInfoItem = null;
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
        // A negative index is ignored; otherwise the tap plays the track.
        if (index >= 0) {
        	playTrack(index);
        }
    	super.onListItemClick(l, v, position, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
    	case R.id.stop: // stop stream, but do NOT kill self
    		if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);    		
			}
    		handled = true;
    		break;
		case R.id.refresh:
        	// The scroll position is saved before expansion rebuilds the list, so showListAdapter
        	// can restore it.
        	saveListPosition();
        	expandPlaylist();
    		handled = true;
    		break;
		case R.id.share: // share stream info
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// The repeat choices need a loaded playlist; without one, the item falls through to
			// the theme and superclass handlers.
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
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Anything not handled here is offered to ThemeHelper and then to the superclass.
		if (handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		// Saving on every pause keeps the list position and the current track in preferences.
		saveListPosition();
		retainingConfig = false; // will know if orientation just changed
	}
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_TRACK_INFO) {
    		// The info sections are filled only while showingTrackInfo is set and the view exists.
    		// Each section (artist, album, year, stream statistics, description) shows its
    		// heading, divider and text only for a non-empty value and is hidden otherwise.
    		if (showingTrackInfo && trackInfoView != null) {
    			// always show title
    			TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (tv != null) {
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					tv.setText(trackInfoTitle);
    				}
    				else {
    					tv.setText(getString(R.string.track_has_no_title));
    				}
    			}
    			View headerView = trackInfoView.findViewById(R.id.artist_heading);
    			View lineView = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (headerView != null) {
    					headerView.setVisibility(View.VISIBLE);
    				}
    				if (lineView != null) {
    					lineView.setVisibility(View.VISIBLE);
    				}
    				if (artistText != null) {
    					artistText.setText(trackInfoArtist);
    					artistText.setVisibility(View.VISIBLE);
    				}
    			}
    			else { // hide
    				if (headerView != null) {
    					headerView.setVisibility(View.GONE);
    				}
    				if (lineView != null) {
    					lineView.setVisibility(View.GONE);
    				}
    				if (artistText != null) {
    					artistText.setVisibility(View.GONE);
    				}
    			}
    			headerView = trackInfoView.findViewById(R.id.album_heading);
    			lineView = trackInfoView.findViewById(R.id.album_line);
    			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (headerView != null) {
    					headerView.setVisibility(View.VISIBLE);
    				}
    				if (lineView != null) {
    					lineView.setVisibility(View.VISIBLE);
    				}
    				if (albumText != null) {
    					albumText.setText(trackInfoAlbum);
    					albumText.setVisibility(View.VISIBLE);
    				}
    			}
    			else { // hide
    				if (headerView != null) {
    					headerView.setVisibility(View.GONE);
    				}
    				if (lineView != null) {
    					lineView.setVisibility(View.GONE);
    				}
    				if (albumText != null) {
    					albumText.setVisibility(View.GONE);
    				}
    			}  	
    			headerView = trackInfoView.findViewById(R.id.year_heading);
    			lineView = trackInfoView.findViewById(R.id.year_line);
    			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
    				if (headerView != null) {
    					headerView.setVisibility(View.VISIBLE);
    				}
    				if (lineView != null) {
    					lineView.setVisibility(View.VISIBLE);
    				}
    				if (yearText != null) {
    					yearText.setText(trackInfoYear);
    					yearText.setVisibility(View.VISIBLE);
    				}
    			}
    			else { // hide
    				if (headerView != null) {
    					headerView.setVisibility(View.GONE);
    				}
    				if (lineView != null) {
    					lineView.setVisibility(View.GONE);
    				}
    				if (yearText != null) {
    					yearText.setVisibility(View.GONE);
    				}
    			}   
    			headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
    			lineView = trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    				if (headerView != null) {
    					headerView.setVisibility(View.VISIBLE);
    				}
    				if (lineView != null) {
    					lineView.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastText != null) {
    					shoutcastText.setText(trackInfoShoutcast);
    					shoutcastText.setVisibility(View.VISIBLE);
    				}
    			}
    			else { // hide
    				if (headerView != null) {
    					headerView.setVisibility(View.GONE);
    				}
    				if (lineView != null) {
    					lineView.setVisibility(View.GONE);
    				}
    				if (shoutcastText != null) {
    					shoutcastText.setVisibility(View.GONE);
    				}
    			}    			
    			headerView = trackInfoView.findViewById(R.id.description_heading);
    			lineView = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    				if (headerView != null) {
    					headerView.setVisibility(View.VISIBLE);
    				}
    				if (lineView != null) {
    					lineView.setVisibility(View.VISIBLE);
    				}
    				if (descriptionText != null) {
    					descriptionText.setText(trackInfoDescription);
    					descriptionText.setVisibility(View.VISIBLE);
    			    	ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
    			    	if (scrollView != null) {
    			    		scrollView.post(new ScrollToPositionRunnable(this, scrollView));
    			    	}
    				}
    			}
    			else { // hide
    				if (headerView != null) {
    					headerView.setVisibility(View.GONE);
    				}
    				if (lineView != null) {
    					lineView.setVisibility(View.GONE);
    				}
    				if (descriptionText != null) {
    					descriptionText.setVisibility(View.GONE);
    				}
    			}   			
    		}
    	}
    	else if (id == DIALOG_GET_TRACK_INFO) {
    		// The fetch depends on the source. Live streams use MetadataFetchTask unless the URL
    		// is the one last looked up, in which case the dialog shows with empty info. Assets
    		// are read through a file descriptor, and other items use StreamInfoTask. Each task
    		// reports to a callback bound to the item.
    		AudioItem aitem = trackInfoItem;
    		if (aitem != null) {
    			if (aitem.getSource().isLiveStream()) {
    				String url = aitem.getUrl();
    				if (isNewHtml(url)) {
    	    			trackInfoItem = aitem;
						StreamResultListener callback = new StreamResultListener(this, aitem);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						infoTask = task;
						task.execute(new String[] { url });
    				}
    				else {
    					showTrackInfo(aitem, TrackInfo2.empty());
    				}
    			}
    			else {
    				trackInfoItem = aitem;
    				PlaylistInfoCallback callback = new PlaylistInfoCallback(this, aitem);
    				if (aitem.isAsset()) {
    					AssetInfoTask task = new AssetInfoTask(callback);
    					infoTask = task;
    	            	try {
    	            		String fileName = aitem.getUrl();
    	            		// Uses the loaded playlist's folder, or while it still loads, the folder it
    	            		// is built with. With folder "audio" and file "a.mp3" the asset path is
    	            		// "audio/a.mp3".
    	            		String prefix = (playlist != null) ? playlist.getFolder() : "Audio116128/playlist_570863_499528_116128";
    	            		if (prefix != null && !"".equals(prefix)) {
    	            			fileName = prefix + "/" + fileName;
    	            		}
    						AssetFileDescriptor afd = getAssets().openFd(fileName);
    						task.execute(new AssetFileDescriptor[] { afd });
    					} catch (IOException e) { // meaning asset not found
    						e.printStackTrace();
    						// Clears the pending fetch and posts a PlayTrackRunnable for the item
    						// instead of showing info.
    						infoTask = null;
    			    		trackInfoItem = null;
    			    		if (handler != null) {
    			    			handler.post(new PlayTrackRunnable(this, aitem));
    						}
    					}
    				}
    				else {
    					StreamInfoTask task = new StreamInfoTask(callback);
    					infoTask = task;
    					task.execute(new String[] { aitem.getUrl() });
    				}
    			}
    		}
    		else {
	    		// track info unavailable
	    		if (handler != null) {
	    			// With no pending item, the handler posts UnableToGetInfoRunnable.
	    			handler.post(new UnableToGetInfoRunnable(this));
				}
		    }    		
    	}
    }

    // check the current shuffle and repeat modes in the menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// shuffle mode
		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		// Checks the submenu entry that matches the stored shuffle mode; any mode other than
		// SEQUENTIAL checks shuffle on.
		if (subMenuItem != null) {
			SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				int subItemId = R.id.shuffle_mode_on;
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					subItemId = R.id.shuffle_mode_off;
				}
				subMenuItem = subMenu.findItem(subItemId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		// repeat mode
		subMenuItem = menu.findItem(R.id.repeat_mode);
		// An unknown repeat mode falls back to checking off.
		if (subMenuItem != null) {
			SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				int subItemId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						subItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						subItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						subItemId = R.id.repeat_mode_all;
						break;
					default:
						subItemId = R.id.repeat_mode_off;
						break;
				}
				subMenuItem = subMenu.findItem(subItemId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist, the manager's status is read again: EXPANDED starts a new
		// expansion, SAVED starts a load with a 24-hour maximum age, and any other status does
		// nothing.
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
	        PlaylistStatus status = Audio116128_PlaylistManager.readStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        }
	        else if (status == PlaylistStatus.SAVED) {
	        	loadPlaylist(86400000L);
	        }
		}
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
    	super.onRestoreInstanceState(inState);
    	// Held until onResume applies it to the list.
    	listState = inState.getParcelable("listState");
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so a later resume keeps whatever scroll the user has.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AnalyticsTracker.onResume(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Marks that the activity is being kept for a configuration change; onPause resets it.
    	retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The list state goes into the bundle and also stays in listState.
    	listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // trackInfoItem is saved only while a fetch is pending; when onCreate finds it, it forces
        // a fresh playlist load.
        if (trackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise no
		// offset is written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
	    	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	    	if (scrollView != null) {
		    	infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
	    	}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.showProgressOnReady);
		outState.putBoolean("NeedRefreshAction", this.refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// Lets onCreate put the shown title back.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
    	super.onStart();
		AnalyticsTracker.onStart(this);
		// The theme is applied again on every start.
		ThemeHelper.applyTheme(this, getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind while the first is still pending; onStop clears both
		// flags.
		if (!bound && !bindRequested) {
	    	bindRequested = true;
		    Intent intent = new Intent("com.lorribex.jrwassouf.audio.action.START", null, this, AudioService.class);
	    	// PLAYER_TYPE is sent as 0 here, as it is in the play action.
	    	intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
		    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);			
		}

		// register the broadcast receiver for audio events
        if (audioReceiver == null) {
            // Each receiver is registered only while its field is null, and onStop unregisters it
            // and clears the field, so there is one registration per start.
            IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
            filter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
            filter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
            filter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio116128$AudioServiceReceiver(this);
            if (audioReceiver != null) {
            	registerReceiver(audioReceiver, filter);
            }
        }
        
		// register the broadcast receiver for set ringtone events
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio116128$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
            }
        }        
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.Audio116128.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lorribex.jrwassouf.Audio116128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lorribex.jrwassouf.Audio116128.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lorribex.jrwassouf.Audio116128.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lorribex.jrwassouf.Audio116128.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio116128$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, filter);
            }
        }
        
        // Brings the seek bar in line with whatever the service did while the activity was
        // stopped.
        refreshSeekBar();
	}

    @Override
    protected void onStop() {
    	super.onStop();
    	// Saving is skipped while the manager is already saving or expanding.
    	if (playlistExpandable && !Audio116128_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
    	}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
    	// Unbinds when a bind was made or only requested, so a pending bind is released too.
    	if (bound || bindRequested) {
    		unbindService(audioConnection);
    		bound = false;
    		bindRequested = false;
    	}		
        if (audioReceiver != null) {
        	unregisterReceiver(audioReceiver);
        	audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }        
		// The cached views are dropped so the next setTrackTitle or refreshSeekBar looks them up
		// again.
		trackTitleView = null;
		seekBar = null;
    	hideProgressAction();
    	AnalyticsTracker.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	// true unless this url is the one last looked up
	boolean isNewHtml(String html) {
		// Null never counts as new.
		return (html != null && !html.equals(lastHtml));
	}
	
	// plays the given track through the audio service
	void playTrack(int index) {
    	// Sets the index on the playlist, then looks the item up through the list adapter, which
    	// must already be set.
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
	    }
	    AudioItem aitem = (AudioItem) getListAdapter().getItem(index);
  		if (aitem != null && audioService != null) {
  			// The service gets this playlist with autoplay off before the play intent carries the
  			// index.
  			audioService.setPlaylist(playlist);
  			audioService.refreshPlaylist();
  			audioService.setAutoPlay(false);
	    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    	intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", index);
	        startService(intent);
	    	// Clearing the cached title view makes refreshSeekBar write the title again from the
	    	// service.
	    	trackTitleView = null;
	        // When not yet bound, this binds using the play intent; otherwise it refreshes the
	        // seek bar now.
	        if (!bound) {
	        	// Bind to the audio service
	        	bindRequested = true;
	            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        }
	        else { // already bound
	        	refreshSeekBar();
	        }
    	}
	}
    
    /**
     * Without the refresh item, the request is remembered and onCreateOptionsMenu applies it.
     */
    private void showProgressAction() {
    	if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressOnReady = false; // we've taken care of it
    	}
    	else {
    		showProgressOnReady = true; // we will take care of it when the refresh menu item is ready
    	}
    }
    
    /**
     * Also cancels a request that is still waiting for the menu.
     */
    final void hideProgressAction() {
    	if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
    	}
    	showProgressOnReady = false;
    }
    
    // sets seekbar state from the audio service
	final void refreshSeekBar() {
    	// The seek bar is looked up again on every call. It is enabled only while the service is
    	// playing this playlist. A position or duration of -1 shows 0:00, and while playing,
    	// progressRunnable is posted to run after 1000 ms.
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
	    	if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int elapsed = audioService.getPosition();
					if (elapsed != -1) {
						seekBar.setProgress(elapsed);
			    		setCurrentTime(TimeFormatter.format(elapsed));
					}
					else {
						seekBar.setProgress(0);
                		setCurrentTime("0:00");
					}		
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00"); 
					}
					if (audioService.isPlaying()) {
			        	seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new SeekListener is attached on each refresh.
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));

				updatePlayButtons(audioService.isPlaying());
        	}
	    	else {
				 seekBar.setEnabled(false);
        	}
		}
    }

	final void savePlaylist() {
    	// start the playlist manager service
    	Intent intent = new Intent("com.lorribex.jrwassouf.Audio116128.PlaylistManager.action.SAVE", null,
        	 this, Audio116128_PlaylistManager.class);
    	// The playlist goes to the manager through its static slot before the SAVE intent starts
    	// it.
    	intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116128_playlist.json");
    	Audio116128_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}
	
	/**
	 * Turning shuffle on shuffles the activity's list. The service's list is reshuffled only if
	 * its order differs from the activity's, and it is always reshuffled when the activity has no
	 * list. The mode is then stored and shown in the icon and a toast.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		// change the playlistmode of the current playlist
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist mcurr = null;
		if (audioService != null) {
			mcurr = audioService.getPlaylist();
		}
    	if (mcurr != null) {
    		mcurr.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE) {
				if (playlist != null) { // if playlist was not changed, we'll keep playing the same thing
					boolean reshuffle = !mcurr.hasSameOrder(playlist);
					if (reshuffle) {
						mcurr.shuffle();
					}
				}
				else {
					mcurr.shuffle();
				}
			}
		}			
		updateShuffleIcon(mode);
		// save the setting so we can use it in the future, wherever they set it
    	SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum name, which getPlaylistMode reads back with valueOf.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}    			
    	// notify the user	
    	if (message != null && message.length() > 0) {
    		showToast(message);	
    	}
	}
	
	/**
	 * The repeat mode is set on the service itself as well as on the activity's playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// change the repeatmode of the current playlist
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		// save the setting so we can use it in the future
    	SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum name under REPEAT_MODE, which getRepeatMode reads back.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}    		
    	// notify the user	
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
	}
	
	private void updateShuffleIcon(PlaylistMode mode) {
		// set the correct shuffle icon in the footer
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}		
	}
	
	private void updateRepeatIcon(RepeatMode mode) {
		// set the correct repeat icon in the footer
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
				case OFF:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}		
	}	
	
	void updatePlayButtons(boolean playing) {
		// Pause shows only when playing is true and the service holds this playlist; otherwise
		// play shows. Example: if playing is true while the service runs another list, play stays
		// visible.
		boolean playingList = (playing && isPlayingPlaylist());
		// play
		if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingList) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		// pause
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);   
        }
        if (pauseButton != null) {
			if (playingList) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
        }		
	}
	
    private void showToast(String text) {
    	if (text != null && text.length() > 0) {
			// Reuses one Toast and changes its text on each call; empty text shows nothing.
			if (toast == null) {
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
    	}
    }		
	
	private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
        	totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
        	totalTimeView.setText(totalTime);
        }
	}
	
	// cannot be private b/c is called from the receivers
	final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
        	currentTimeView.setText(currentTime);
        }	
	}	

	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int rtype) {
		String name;
		switch (rtype) {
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
				throw new IllegalArgumentException("Invalid type: " + rtype);		
		}
		return name;
	}

	private void setRingtone(int index, int rtype) {
		// Checks run in this order: external storage is mounted, a playlist exists, the index and
		// item are valid, the item is not a live stream, and there is a phone radio for the
		// ringtone type. Each failure shows a toast. Otherwise SetRingtoneService receives the
		// item, the folder and the type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // check for sd card			
			if (playlist != null) {
				AudioItem aitem = null;
				if (playlist.isValidIndex(index)) {
					aitem = playlist.getItem(index);
				}
				if (aitem != null) {
					if (aitem.getSource().isLiveStream()) { // refuse to set a live stream as a ringtone
						String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(rtype));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();											
					}
					else if (!hasTelephony() && rtype == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();											
					}
					else { // ok for ringtone or notification/alarm, etc 							
						// start service to set ringtone in background
				    	Intent intent = new Intent(this, SetRingtoneService.class);
				    	intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", aitem);
				    	intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				    	intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", rtype);
				    	startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();											
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();											
			}
		}
		else {
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(rtype));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();									
		}
	}
	
	// we'll expand saved tracks asynchronously in the background
	final void expandPlaylist() {
		// start the playlist manager service
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116128.PlaylistManager.action.EXPAND", null,
					getApplicationContext(), Audio116128_PlaylistManager.class);
		// The expander gets only the path and the modes; the resource array ids travel on the
		// intent.
		PlaylistExpander expander = new PlaylistExpander(this)
		 .setPath("Audio116128/playlist_570863_499528_116128")
		 .setSource(AdvanceReason.AUTOMATIC)
		 .setPlaylistMode(getPlaylistMode())
		 .setRepeatMode(getRepeatMode())
    	 .setOwner(getClass().getName());
		// This local variable shadows the field, which stays unchanged until the PLAYLIST_EXPANDED
		// broadcast reaches the receiver.
		Playlist playlist = expander.build();
		if (playlist != null) {
			Audio116128_PlaylistManager.setCurrentPlaylist(playlist);
		}
		else {
			// On failure the existing playlist is shown again and no service is started.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			showListAdapter(getListView());
			return;
		}
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio116128_track_files);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio116128_track_titles);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio116128_track_descriptions);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio116128_track_types);
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116128_playlist.json");
		// Asks the manager to save the expanded result as well.
		intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The progress indicator stays until the receiver handles PLAYLIST_EXPANDED or
        // ERROR_EXPANDING.
        showProgressAction();
	}		

	final void setTrackTitle(String title) {
		// statusText is updated even when the view can't be found, so saved state and the
		// receivers still see the latest title.
		statusText = title;
        if (trackTitleView == null) {
        	trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
        	trackTitleView.setText(title);
        }
	}

	// true unless the device reports no phone radio
	private boolean hasTelephony() {
		// A missing TelephonyManager counts as having a phone.
		TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Reads REPEAT_MODE from preferences, with OFF as the default; a stored name that isn't a
	 * RepeatMode constant makes valueOf throw. The playlist, service and OFF fallbacks apply only
	 * when no preferences object comes back.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatValue = null;
    	SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			repeatValue = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatValue == null) {
			if (playlist != null) {
				repeatValue = playlist.getRepeatMode();
			}
			else {
				if (audioService != null) {
					repeatValue = audioService.getRepeatMode();
				}
				else {
					repeatValue = RepeatMode.OFF;
				}
			}
		}
		return repeatValue;
	}

	/**
	 * Follows the same order as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
    	SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				}
				else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its top pixel offset (0 when no row is laid out), so
	 * setSelectionFromTop can restore the exact scroll. When a playlist exists, the player state
	 * and current index are stored with them.
	 */
	private void saveListPosition() {
    	// remember list position in preferences
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null)? 0 : v.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		Editor editor = prefs.edit();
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
	
	/**
	 * Uses Playlist.matches rather than reference equality, and gives false when either side is
	 * missing.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}
	
	/**
	 * Clears the pending fetch before posting the dialog update to the handler.
	 */
	void showTrackInfo(AudioItem aitem, TrackInfo2 info) {
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackInfoRunnable(this, aitem, info));
		}
	}
	
	/**
	 * Creates the adapter the first time and later only swaps its playlist, then restores the
	 * saved scroll position.
	 */
	void showListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116128));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// restore the saved list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
	    	// With needsRefresh set, track 0 starts when the service is idle or paused on another
	    	// playlist, and the flag is then cleared.
	    	if (needsRefresh && playlist != null && audioService != null) {
	    		boolean samePlaylist = playlist.matches(audioService.getPlaylist());
	    		if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
	    			playTrack(0);
	    		}
	    		needsRefresh = false;
	    	}
		}
	}
	
	private void loadPlaylist(long maxAgeMillisecs) {
 		// start the playlist manager service
    	Intent intent = new Intent("com.lorribex.jrwassouf.Audio116128.PlaylistManager.action.LOAD", null,
        	 this, Audio116128_PlaylistManager.class);
    	intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
    			"Audio116128_playlist.json");
    	intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);			
	}
	
	// returns an intent by which to share currently playing content
	private Intent createShareIntent() {
    	// With a service track, the text is the now playing title (unless it is empty or the
    	// no-track string), followed by the URL for cacheable items. For example, title Song with
    	// a cacheable item gives the listening_to text for Song, a space, then the URL. Without a
    	// service track, the playlist's current item is described, and an empty result falls back
    	// to the theme name.
    	String track = "";
		if (audioService != null && audioService.hasTrack()) {
	    	String title = audioService.getNowPlayingText();
	    	if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) { 
	    		track = getString(R.string.listening_to, title);
	    	}
	    	AudioItem aitem = audioService.getCurrentItem();
	    	if (aitem != null && aitem.isCacheable()) {
	    		if (track.length() > 0) {
	    			track += " ";
	    		}
	    		track += aitem.getUrl();
	    	}
		}
    	else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		// A current index of -1 means there is no current track, so this branch is skipped.
    		track = describeTrack(playlist.getCurrentItem());
    	}	    	
		if (track.length() == 0) {
			track = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, track);
		return intent;
	}
}
