/*
 * Shows one fixed playlist as a list with transport, shuffle and repeat controls, and drives
 * playback through a bound AudioService. onCreate decides from the resource arrays whether the
 * playlist is expandable: if so, the playlist manager loads or expands it into a JSON file and its
 * broadcasts install it; otherwise it is built on the spot. Shuffle and repeat modes sit in one
 * shared preferences file that the getters read first, while the list position sits in the
 * activity's own preferences. Dialog 3 starts background fetches whose results fill dialog 2's
 * fields. onStart binds and registers, and onStop saves, unbinds and unregisters.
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
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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
 * List screen for one fixed playlist, with transport controls. Playback runs in AudioService,
 * playlist loading and expanding in Audio116137_PlaylistManager, and ringtone setting in
 * SetRingtoneService. Their results arrive as broadcasts to receivers that exist only between
 * onStart and onStop.
 */
public class Audio116137 extends SherlockListActivity  implements 
	View.OnClickListener  {

	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up arrow.
	 */
	private static HomeUpHelper helper = new HomeUpHelper();

	/**
	 * Root of dialog 2's layout, inflated in onCreateDialog and filled in onPrepareDialog.
	 */
	private View trackInfoView;
    /**
     * Scroll offset of the track info text, saved in onSaveInstanceState while the dialog shows
     * and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track info dialog; doPlayTrackInfo fills them and they survive recreation
     * through the saved instance state. A null or empty one hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * Item whose details are being fetched; while set, it is saved with the instance and onCreate
	 * treats the info dialog as pending.
	 */
	AudioItem gettingTrackItem;
	/**
	 * The running info fetch. playTrackInfo clears it when a result is posted, and onDestroy
	 * cancels it.
	 */
	TrackInfoTask asyncTask;
	
	/**
	 * Compared with a live item's URL when dialog 3 opens; a match skips the metadata fetch and an
	 * empty result is shown at once. Kept across recreation.
	 */
	volatile String lastBadHtml;
    /**
     * True when the track arrays describe a playlist the manager must load or expand; gates saving
     * in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList with a bound service may restart playback at track 0, then
     * clears it.
     */
    boolean needsRefresh;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where the list view takes
	 * it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner was asked for before the menu item existed; onCreateOptionsMenu
	 * shows it then.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item at all.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is up; gates filling it in onPrepareDialog.
	 */
	boolean showingTrackInfo;
	private Audio116137$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Added to list positions to get playlist indexes in clicks and context menus.
	 */
	private int listOffset;
	/**
	 * The screen's playlist; the service may hold a different object, so comparisons go through
	 * matches.
	 */
	Playlist playlist;
	/**
	 * Looked up again by updateSeekBar on each call; onStop drops it.
	 */
	SeekBar seekBar;
	/**
	 * Current-time view, looked up lazily; the progress ticker blinks it.
	 */
	TextView blinkView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, saved so the title can be restored after recreation.
     */
    String statusText;

    /**
     * Controls check it for null, directly or through isPlaybackActive, before use; onDestroy
     * clears it.
     */
    AudioService audioService;
	/**
	 * Registered in onStart, then unregistered and set to null in onStop.
	 */
	private Audio116137$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Used directly when bound; without it, cache actions start AudioCacheService with an intent
	 * instead.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	/**
	 * -1 means not yet chosen; onCreate fills it from ThemeHelper.
	 */
	int themeId = -1;
	/**
	 * A single reused toast, so a new message replaces the text of the one on screen rather than
	 * queuing another.
	 */
	private Toast toast = null;
	/**
	 * Together with bindRequested, keeps bindService from being called twice; onStop resets both
	 * after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Feature switches for the context menu entries and the share action.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	boolean blinkState = false;
	/**
	 * Created with the activity; fetch results are posted through it so the display work runs on
	 * its thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * The same connection object goes to bindService and unbindService, so onStop releases exactly
	 * what was bound.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection2(this);

	private ServiceConnection audioCacheConnection = new CacheServiceConnection6(this);

	/**
	 * Blinks the time view through BlinkRunnable3; the receiver starts it while paused and
	 * stopProgressTicker stops it.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable3(this));
	/**
	 * updateSeekBar posts this one second ahead while the service plays.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable2(this);

	/**
	 * Builds the "listening to" text for an item. Example: title "Song", no artist, album "Live",
	 * year "1999" gives "Song (Live, 1999)". With an artist it leads, as in "Song (Band, Live,
	 * 1999)". A subtitled item gets its URL appended after a space. An untitled item falls back to
	 * its URL alone. A null item gives an empty description, not wrapped in the listening_to text.
	 */
	private String describeItem(final AudioItem item) {
		String itemDescription = "";
		if (item != null) {
			itemDescription = item.getTitle();
			if (itemDescription != null && itemDescription.length() > 0) {
				String artistName = item.getArtist();
				String albumName = item.getAlbum();
				String yearReleased = item.getYear();
				boolean hasArtist = artistName != null && artistName.length() > 0;
				boolean hasAlbum = albumName != null && albumName.length() > 0;
				boolean hasYear = yearReleased != null && yearReleased.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					itemDescription += " (";
					if (hasArtist) {
						itemDescription += artistName;
						if (hasAlbum) {
							itemDescription += ", " + albumName;
						}
						if (hasYear) {
							itemDescription += ", " + yearReleased;
						}
					}
					else if (hasAlbum) {
						itemDescription += albumName;
						if (hasYear) {
							itemDescription += ", " + yearReleased;
						}
					}
					else if (hasYear) {
						itemDescription += yearReleased;
					}
					itemDescription += ")";
				}
                if (item.shouldShareUri()) {
                    if (itemDescription.length() > 0) {
                        itemDescription += " ";
                    }
                    itemDescription += item.getUrl();
                }
			}
			else {
                String url = item.getUrl();
				if (url != null && url.length() > 0) {
					itemDescription = item.getUrl();
				}
				else {
					itemDescription = "";
				}
			}
		}
        String message = itemDescription.length() > 0 ? this.getString(R.string.listening_to, itemDescription) : "";
		return message;
	}

	/**
	 * Asks SetRingtoneService to set the track at trackIndex as the given type, after a chain of
	 * checks that each end in a toast on failure: external storage mounted, a playlist, a valid
	 * index, and an item that is not a live stream. A plain ringtone also needs a device with a
	 * phone radio, but notification and alarm sounds do not. The service gets the item, the
	 * playlist folder and the type.
	 */
	private void setRingtone(final int trackIndex, final int ringtoneType) {
		boolean ready = "mounted".equals(Environment.getExternalStorageState());
		if (ready) {
			if (playlist != null) {
				// An out-of-range index yields null here instead of reaching getItem.
				AudioItem listItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (listItem != null) {
					if (listItem.getSource().isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
                        boolean isPhoneDevice = this.isPhoneDevice();
                        if (isPhoneDevice || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", listItem);
                            i.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            i.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(i);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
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
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Asks the manager to read the saved JSON file, passing maxAgeMillis for the manager to judge
     * it by. onCreate passes 0 while track info is up or pending and one day otherwise, and
     * onRestart passes one day. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist( long maxAgeMillis) {
        Intent intent = new Intent("com.lorribex.jrwassouf.Audio116137.PlaylistManager.action.LOAD", null,  this, Audio116137_PlaylistManager.class);
        intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116137_playlist.json");
        intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

	/**
	 * Binds the list to playlist, creating the adapter on first use and otherwise swapping its
	 * playlist, then scrolls to the position saveListPosition stored. Does nothing for a null list
	 * view.
	 */
	void refreshList(final ListView lv) {
		if (lv != null) {
            if (this.getListAdapter() == null) {
                int playlistItemLayoutId = R.layout.audio_list_row_audio116137;
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, playlistItemLayoutId);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

			// getPreferences is private to this activity, a separate file from the one holding the
			// modes.
			SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
			if (settings != null) {
	    		int index = settings.getInt("listIndex", 0);
	    		int top = settings.getInt("listTop", 0);
				ListView view = this.getListView();
				view.setSelectionFromTop(index, top);
			}

			// Example: needsRefresh set and the service paused on another playlist makes
			// samePlaylist false, so track 0 starts. The flag is cleared either way, so this runs
			// once.
			if (needsRefresh && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isPreparing() || (audioService.isPaused() && ! samePlaylist)) {
					playTrack(0);
				}
				needsRefresh = false;
			}
		}
	}

	/**
	 * Fills the dialog 2 fields from an item and its stream metadata. A non-empty song title goes
	 * under the item title after a blank line: item Radio with song Tune gives Radio, an empty
	 * line, then Tune. A status other than 0 reads as online, and the shoutcast text stacks
	 * status, listener counts and bitrate on separate lines. Artist, album and year are always
	 * cleared, so their rows are hidden.
	 */
	void doPlayTrackInfo(final AudioItem item, final TrackInfo2 metaData) {
        // Compares by reference with TrackInfo2.empty(), the placeholder onPrepareDialog hands
        // over when no fetch ran.
        if (metaData != null && metaData != TrackInfo2.empty()) {
            String newLine = System.getProperty("line.separator");
            if (metaData.getSongTitle().length() > 0)
                this.trackInfoTitle = item.getTitle() + newLine + newLine + metaData.getSongTitle();
            else
                this.trackInfoTitle = item.getTitle();
            String statusText;
            if (metaData.getStatus() != 0)
                statusText = this.getString(R.string.metadata_status_online);
            else
                statusText = this.getString(R.string.metadata_status_offline);

            String boxDescription = statusText + newLine +
                    this.getString(R.string.metadata_current_listeners, metaData.getCurrentListeners(), metaData.getUniqueListeners()) + newLine +
                    this.getString(R.string.metadata_peak_listeners, metaData.getPeakListeners()) + newLine +
                    this.getString( R.string.metadata_max_listeners, metaData.getMaxListeners()) + newLine +
                    this.getString(R.string.metadata_bitrate, metaData.getBitrate());

            this.trackInfoShoutcast = boxDescription;
        }
        else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }

		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
        this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Runs when a fetch ends. It clears the task and the pending item first, so
	 * onSaveInstanceState no longer records a pending fetch, then posts the display work to
	 * handler.
	 */
	void playTrackInfo(final AudioItem item, final TrackInfo2 metaData) {
		asyncTask = null;
		gettingTrackItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable2(this, item, metaData));
		}
	}

	// Makes the service's playlist follow the newly loaded one, keeping its current track.
	void syncServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// With no playlist in the service, the new one is handed over with no index or state
			// copied.
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// Same object: only the player state is copied below.
				if (current != newPlaylist) {
					// A playlist that does not match stays out of the service entirely.
					if (! current.matches(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The old index is kept only while it still points at the service's current
					// item. Otherwise that item is looked up in the new playlist, first by
					// equality and then by URL. Example: the item sat at 4 in the old list and is
					// found at 2 in the new one, so the new current index is 2.
					if (index == -1 || ! AudioItem.areEqual(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						}
						else {
							index = -1;
						}
					}
					// A result of -1, or any out-of-range index, leaves the new playlist's index
					// as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off image.
	 */
	private void updateShuffleIndicator(final PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
	}

	/**
	 * Applies a shuffle mode to the screen's playlist, reshuffling it for SHUFFLE, and to the
	 * service's playlist. The service's playlist is reshuffled only when its order differs from
	 * the screen's or the screen has none. Then updates the indicator, stores the name under
	 * PLAYLIST_MODE for getShuffleMode, and shows a non-empty message.
	 */
	private void setShuffleMode(final PlaylistMode mode, final String message) {
		Playlist current = null;
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			current = audioService.getPlaylist();
		}
		if (current != null) {
			current.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? ! current.hasSameOrder(playlist) : true)) {
				current.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences settings = this.getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes before returning, so a following getShuffleMode sees the new
				// value.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(final RepeatMode mode) {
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
            }
        }
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Applies the mode to the service and the screen's playlist, updates the indicator and stores
	 * the name under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = this.getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Pause shows only when playing is true and the service holds this screen's playlist;
	 * otherwise play shows. Example: the service is playing another playlist, so hide is false and
	 * play stays visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		   boolean hide = playing && isPlaybackActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (hide) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (hide) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * True only with a bound cache service, a non-empty URL and an existing file at the path the
	 * service gives for that URL.
	 */
	boolean isTrackCached(final String url) {
		return audioCacheService != null && url != null && url.length() > 0 && new File(audioCacheService.getFilePath(url)).exists();
	}

    /**
     * A null URL counts as not different, so it does not start a fetch.
     */
    boolean isDifferentFromLastBadHtml( String html) {
        return html != null && !html.equals(lastBadHtml);
    }

	/**
	 * Starts trackNumber of this screen's playlist in the service. The adapter row at that index
	 * is read before any null check on it, and without a service nothing is sent.
	 */
	void playTrack(final int trackNumber) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackNumber);
		}
		AudioItem selectedItem = (AudioItem) this.getListAdapter().getItem(trackNumber);
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				// The track index travels as an extra on the service's own play action.
				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", trackNumber);
				this.startService(i);
				// Cleared so the next updateSeekBar looks the view up again and reloads the title
				// from the service.
				trackTitleView = null;
				// An unbound service is bound with the same intent; a bound one gets the seek bar
				// redrawn now.
				if (! serviceBound && ! bindRequested) {
					bindRequested = true;
					this.bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					this.updateSeekBar();
				}
			}
		}
	}

	private void showToast(final String message) {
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
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(final int ringtoneType) {
		String name = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			name = this.getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = this.getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setTotalTime(final String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Looking up blinkView here is what lets startProgressTicker run.
	 */
	final void setCurrentTime(final String time) {
		if (blinkView == null) {
			blinkView = (TextView) findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(time);
		}
	}

    /**
     * Builds a fresh playlist with the current modes and makes it the manager's current playlist
     * before the EXPAND request starts. The request names the resource arrays and the file to save
     * into afterwards. The refresh spinner then runs until PLAYLIST_EXPANDED or an expansion
     * error. If the build yields null, a toast appears and the list is redrawn with the existing
     * playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.lorribex.jrwassouf.Audio116137.PlaylistManager.action.EXPAND", null, this.getApplicationContext(),  Audio116137_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setPath("Audio116137/playlist_570863_499528_116137").setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            Audio116137_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", R.array.Audio116137_track_files);
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio116137_track_titles);
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio116137_track_descriptions);
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio116137_track_types);
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116137_playlist.json");
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(this.getListView());
        }
    }

	final void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

    /**
     * Reads the stored name, defaulting to OFF. valueOf returns a constant or throws for an
     * unknown name, so the fallbacks below run only when no preferences object comes back.
     * Example: a stored ALL_TRACKS wins even if the playlist holds OFF.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences settings = this.getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            String prefValue = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
            result = RepeatMode.valueOf(prefValue);
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                result = audioService.getRepeatMode();
            }
            else {
                result = RepeatMode.OFF;
            }
        }
        return result;
    }

    /**
     * Same steps as getRepeatMode, with the PLAYLIST_MODE key and SEQUENTIAL as default.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode result = null;
        SharedPreferences settings = this.getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            String prefValue = settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            result = PlaylistMode.valueOf(prefValue);
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                result = audioService.getPlaylistMode();
            }
            else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }

	/**
	 * Records the first visible row and its pixel offset, plus the player state and current track.
	 * Example: row 5 scrolled 12 pixels up stores 5 and -12, which refreshList passes to
	 * setSelectionFromTop.
	 */
	private void saveListPosition() {
		int index = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		// An empty list has no first child, so 0 is stored.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
	 * True when the service is bound and holds a playlist matching this screen's; the controls use
	 * it to choose between service commands and local changes.
	 */
	final boolean isPlaybackActive() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Blinks the current time while paused. Does nothing until setCurrentTime or updateSeekBar has
	 * looked up the time view.
	 */
	void startProgressTicker() {
		if (progressTicker != null && blinkView != null) {
			progressTicker.start();
		}
	}

	/**
	 * A missing telephony service counts as a phone.
	 */
	private boolean isPhoneDevice() {
		final TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds the plain-text share intent. A track in the service supplies its now-playing text,
	 * unless that equals the no_track string, plus the URL when the item allows sharing it.
	 * Without a service track, the playlist's current item is described. An empty result falls
	 * back to listening_to with the theme name.
	 */
	private Intent createShareIntent() {
		String itemDescription = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && ! trackTitle.equals(this.getString(R.string.no_track))) {
                itemDescription = this.getString(R.string.listening_to, trackTitle);
			}
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShareUri()) {
                if (itemDescription.length() > 0) {
                    itemDescription += " ";
                }
                itemDescription += currentItem.getUrl();
            }
		}
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            itemDescription = describeItem(playlist.getCurrentItem());
        }
		if (itemDescription.length() == 0) {
			itemDescription = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, itemDescription);
		return intent;
	}

	/**
	 * Puts a spinner in the refresh item, or marks it pending when the menu has not been built
	 * yet.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Looks the seek bar up when needed and shows 0:00.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looks the seek bar up anew and enables it only when the service holds this screen's
	 * playlist. With a track, it sets the maximum to the duration and shows position and total,
	 * with -1 shown as 0:00. It reposts seekUpdater one second later while playing, and it also
	 * resets the seek listener and the play/pause buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				boolean enabled = isPlaybackActive();
				if (enabled) {
					seekBar.setEnabled(true);
					if (audioService.hasTrack()) {
						seekBar.setMax(audioService.getDuration());
						// After playTrack or onStop cleared the view, the title is reloaded from
						// the service.
						if (trackTitleView == null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						int pos = audioService.getPosition();
						if (pos != -1) {
							seekBar.setProgress(pos);
							setCurrentTime(TimeFormatter.format(pos));
						}
						else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
						int dur = audioService.getDuration();
						if (dur != -1) {
							setTotalTime(TimeFormatter.format(dur));
						}
						else {
							setTotalTime("0:00");
						}
						if (audioService.isPlaying()) {
							// Posting on the seek bar runs the updater on the UI thread.
							seekBar.postDelayed(seekUpdater, 1000L);
						}
					}
					else {
						seekBar.setProgress(0);
					}
					seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
					updatePlayPauseButtons(audioService.isPlaying());
				}
				else {
					seekBar.setEnabled(false);
				}
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The SAVE intent carries only the filename, so the playlist itself goes through
	 * setCurrentPlaylist before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorribex.jrwassouf.Audio116137.PlaylistManager.action.SAVE", null, this, Audio116137_PlaylistManager.class);
        intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116137_playlist.json");
		Audio116137_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

	// stops the blinking and leaves the time visible
	void stopProgressTicker() {
		if (progressTicker != null) {
			progressTicker.stop();
		}
		if (blinkView != null) {
			blinkView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Play, pause and stop go to the service whenever it is bound.
	 * Previous and next go there only when it holds this playlist; otherwise they move the local
	 * selection and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Starts at the playlist's current index, or 0 with no playlist.
					i.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
					this.startService(i);
				}
			}
			else if (v.getId() == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(i);
				}
			}
			else if (v.getId() == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(i);
				}
			}
			else if (v.getId() == R.id.prev) {
				if (this.isPlaybackActive()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(i);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (v.getId() == R.id.next) {
				if (this.isPlaybackActive()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(i);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (v.getId() == R.id.indicator_shuffle_box) {
				// Toggles: any mode other than SEQUENTIAL turns shuffle off.
				if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (v.getId() == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
				RepeatMode currentMode = this.getRepeatMode();
				switch (currentMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The menu item ID holds the list position given in onCreateContextMenu, and the group picks
	 * the action; listOffset turns the position into a playlist index. Handled groups return true
	 * even when the feature is off or nothing applies, so the event stops here. ID -1 and unknown
	 * groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean processed = false;

			if (item.getItemId() != -1) {
				int index = item.getItemId() + listOffset;
				switch (item.getGroupId()) {
				// Groups 1 to 4 match those added in onCreateContextMenu.
				case 1:
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					processed = true;
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					processed = true;
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					processed = true;
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem listItem = playlist.getItem(index);
							if (listItem != null) {
								String itemDescription = this.describeItem(listItem);
								if (itemDescription.length() == 0) {
                                    itemDescription = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, itemDescription);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					processed = true;
					break;
				// Stores the item and opens dialog 3, whose preparation starts the fetch.
				case 6:
					if (playlist != null) {
						AudioItem listItem = playlist.getItem(index);
						if (listItem != null) {
                            this.gettingTrackItem = listItem;
                            this.showDialog(3);
						}
					}
					processed = true;
					break;
				// Groups 11 and 12 download a cacheable, non-live item, with autoplay on for 11
				// and off for 12. A bound cache service is called directly; otherwise the service
				// is started with a DOWNLOAD intent.
				case 11:
					if (playlist != null) {
						AudioItem listItem = playlist.getItem(index);
                        if (listItem != null && listItem.isCacheable() && ! listItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(listItem.getUrl(), false, true);
                            }
                            else {
                                Intent i = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", listItem.getUrl());
                                i.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
                                this.startService(i);
                            }
						}
					}
					processed = true;
					break;
				case 12:
					if (playlist != null) {
						AudioItem listItem = playlist.getItem(index);
                        if (listItem != null && listItem.isCacheable() && ! listItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(listItem.getUrl(), false, false);
                            }
                            else {
                                Intent i = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", listItem.getUrl());
                                i.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
                                this.startService(i);
                            }
						}
					}
					processed = true;
					break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem listItem = playlist.getItem(index);
						if (listItem != null) {
							audioCacheService.cancelDownload(listItem.getUrl());
						}
					}
					processed = true;
					break;
				case 14:
					playTrack(index);
					processed = true;
					break;
				case 15:
					playTrack(index);
					processed = true;
					break;
				// Pause and stop act only when the service holds this playlist and index is its
				// current track.
				case 16:
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							this.startService(i);
						}
					}
					processed = true;
					break;
				case 17:
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							this.startService(i);
						}
					}
					processed = true;
					break;
				// For the service's current track, this seeks to 0 and resets the stored progress.
				// For any other track, only the stored progress is reset, which needs the cache
				// service. The list is redrawn only when something changed.
				case 18:
                    boolean affected = false;
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            affected = true;
						}
						else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            affected = true;
						}
					}
                    if (affected) {
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
					processed = true;
					break;
				// Deletes through the bound cache service, or by starting it with a DELETE intent.
				case 19:
					if (playlist != null) {
						AudioItem listItem = playlist.getItem(index);
						if (listItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(listItem.getUrl());
                            }
                            else {
                                Intent i = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", listItem.getUrl());
                                this.startService(i);
                            }
						}
					}
					processed = true;
					break;
				default:
					processed = super.onContextItemSelected(item);
					break;
				}
			}
			else {
				processed = super.onContextItemSelected(item);
			}

		return processed;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		this.setContentView(R.layout.audio_list);

            // The control bar is a stub inflated here; a null inflate result hides it.
            ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.music_controls);
                stub.setInflatedId(-1);
                View inflated = stub.inflate();
                if (inflated == null) {
                    stub.setVisibility(View.GONE);
                }
                else {
                    TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
                    if (trackTitleView != null) {
                        try {
                            // A color that fails to parse leaves the default, since the catch is
                            // empty.
                            trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                        }
                        catch (IllegalArgumentException e) {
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

			ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
			if (prevButton != null) {
				prevButton.setOnClickListener(this);
			}
			ImageButton nextButton = (ImageButton) findViewById(R.id.next);
			if (nextButton != null) {
				nextButton.setOnClickListener(this);
			}

			View shuffleBox = findViewById(R.id.indicator_shuffle_box);
			if (shuffleBox != null) {
				shuffleBox.setOnClickListener(this);
			}
			View repeatBox = findViewById(R.id.indicator_repeat_box);
			if (repeatBox != null) {
				repeatBox.setOnClickListener(this);
			}

			if (themeId == -1) {
				themeId = ThemeHelper.getThemeIndex(this);
			}
			ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                boolean shouldShowHomeAsUp = helper.shouldUseHomeAsUp(this, "list");
                ThemeHelper.setupActionBar(actionBar, false, shouldShowHomeAsUp);
			    ThemeHelper.applyTheme(this, actionBar, themeId);
            }

            ListView listView = this.getListView();
            // Long-press menus are built in onCreateContextMenu.
            registerForContextMenu(listView);

			backgroundImage = (ImageView) findViewById(R.id.background_image);
			if (backgroundImage != null) {
				ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116137_background_image);
			}

			View frostingView = findViewById(R.id.background_frosting);
			if (frostingView != null) {
                frostingView.setBackgroundColor(0x7F333333);
			}

			boolean showHtml = false;
        	// Restores what onSaveInstanceState wrote; the keys here must match those written
        	// there.
        	if (icicle != null) {
				showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
                this.lastBadHtml = icicle.getString("LastBad7Html");
				gettingTrackItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
				// A fetch in progress counts as showing info for the max-age choice below.
				showHtml = gettingTrackItem != null ? true : showingTrackInfo;
				trackInfoTitle = icicle.getString("TrackInfoTitle");
				trackInfoAlbum = icicle.getString("TrackInfoAlbum");
				trackInfoArtist = icicle.getString("TrackInfoArtist");
				trackInfoYear = icicle.getString("TrackInfoYear");
				trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
				trackInfoDescription = icicle.getString("TrackInfoDescription");
                trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
				statusText = icicle.getString("StatusText");
				if (statusText != null) {
					setTrackTitle(statusText);
				}

				progressPending = icicle.getBoolean("StartProgressWhenActionReady");
				needRefreshAction = icicle.getBoolean("NeedRefreshAction");
				playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        	}

        	needsRefresh = false;

			// When the manager is idle, the resource arrays decide the path. An expandable
			// playlist is loaded from its file, with max age 0 while track info is up or pending
			// and one day otherwise. A plain one is built directly from the arrays and shown.
			if (! Audio116137_PlaylistManager.isLoadingOrExpanding(this)) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio116137_track_types, R.array.Audio116137_track_files);
				if (playlistExpandable) {
					needRefreshAction = true;
                    long maxAgeMillis = showingTrackInfo || showHtml ? 0 : DateUtils.DAY_IN_MILLIS;
                    loadPlaylist( maxAgeMillis);
				}
				else {
					playlist = new PlaylistExpander(this).setPath("Audio116137/playlist_570863_499528_116137").
                            setResources(this, R.array.Audio116137_track_files, R.array.Audio116137_track_titles, R.array.Audio116137_track_descriptions, R.array.Audio116137_track_types).
                            setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().
                            getName()).build();
					refreshList(listView);
				}
			}
			else {
				// A busy manager broadcasts its result later, so no new request starts. On a fresh
				// start the flags are worked out here; after recreation they came from the bundle.
				if (icicle == null) {
					playlistExpandable = Playlist.isExpandable(this, R.array.Audio116137_track_types,R.array.Audio116137_track_files);
					needRefreshAction = playlistExpandable;
				}
				// An expansion under way gets its spinner back.
				if (Audio116137_PlaylistManager.isExpanding(this)) {
					showRefreshProgress();
				}
			}
			// Volume keys adjust the music stream on this screen.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
			AnalyticsTracker.onCreate(this, contentLayout);

            ActivityChrome.apply(this);
	}

	/**
	 * Builds the long-press menu for a valid playlist row. Each item carries the row position as
	 * its ID and its action as its group. Track info is offered only for a non-null item, and the
	 * ringtone entry also needs a phone device.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int selectedItem = info.position + listOffset;
        boolean itemExists = playlist != null && playlist.isValidIndex(selectedItem);
		if (itemExists) {
			AudioItem selectedAudio = playlist.getItem(selectedItem);
			if (selectedAudio != null) {
				menu.setHeaderTitle(selectedAudio.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneDevice()) {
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

	/**
	 * 0 is the about dialog, 2 the track info dialog whose view is kept in trackInfoView, and 3
	 * the spinner shown while details are fetched; cancelling the spinner goes to
	 * CancelTrackLoadListenerB.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok, new DismissOnClickListenerB(this)).
                    setOnCancelListener(new DismissOnCancelListenerB(this)).
                    create();
			break;
		case 3:
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(this.getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new CancelTrackLoadListenerB(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
        }
        return dialog;
	}

	/**
	 * The share provider gets an intent built now, reflecting the track at menu creation. The
	 * refresh item is kept only when needRefreshAction is set, and a pending spinner is shown on
	 * it once it exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
        inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running fetch with interruption and drops references to the service and the
	 * background image.
	 */
	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);

		super.onDestroy();
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		gettingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// A negative index, possible only with a negative listOffset, is ignored.
		int trackNumber = position + listOffset;
		if (trackNumber >= 0) {
			this.playTrack(trackNumber);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items leave processed false, so ThemeHelper and super also see them. The repeat
	 * items count as handled only with a playlist, and goto_current_track only shows a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean processed = false;

        switch (item.getItemId()) {
		    case R.id.stop:
			    if (audioService != null) {
				    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				    this.startService(i);
			    }
			    processed = true;
			    break;
		    case R.id.refresh:
			    // Saving the position first lets refreshList bring the list back to it when the
			    // expanded playlist arrives.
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			    processed = true;
			    break;
        }
		if (! processed) {
			processed = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return processed;
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		// Stored here so refreshList can scroll back to the same row later.
		saveListPosition();
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields; dialog 3 starts the fetch that later fills
	 * them.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		TextView textView = null;
        switch (id) {
		case 2:
			// Only while showingTrackInfo is set; an empty title shows track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					}
					else {
						textView.setText(this.getString(R.string.track_has_no_title));
					}
				}

				// Each optional row's heading, divider and text are shown together when its value
				// is non-empty and hidden together otherwise.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.GONE);
                    }
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumDivider = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.VISIBLE);
                    }
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.GONE);
                    }
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearDivider = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.VISIBLE);
                    }
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.GONE);
                    }
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastDivider != null) {
                        shoutcastDivider.setVisibility(View.VISIBLE);
                    }
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastDivider != null) {
                        shoutcastDivider.setVisibility(View.GONE);
                    }
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.VISIBLE);
                    }
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollToPositionRunnableB(this, scroller));
                        }
					}
				}
				else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.GONE);
                    }
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			// Live streams get stream metadata unless their URL is the last bad one; other items
			// get file details from an asset or a stream. Each started task is stored in asyncTask
			// so onDestroy can cancel it.
			final AudioItem item = gettingTrackItem;
			if (item != null) {
                AudioSource source = item.getSource();
                boolean isLive = source.isLiveStream();
                if (isLive) {
					String url = item.getUrl();
					boolean pending = isDifferentFromLastBadHtml(url);
					if (pending) {
                        gettingTrackItem = item;
                        TrackCallback2 cb = new TrackCallback2(this, item);
                        MetadataFetchTask metadataTask = new MetadataFetchTask(cb);
                        asyncTask = metadataTask;
                        metadataTask.execute(new String[]{item.getUrl()});
					}
					else {
                        // No fetch runs: the empty placeholder goes straight to playTrackInfo.
                        TrackInfo2 placeholder = TrackInfo2.empty();
                        playTrackInfo(item, placeholder);
					}
				}
                else {
                    gettingTrackItem = item;
                    TrackDetailsCallback cb = new TrackDetailsCallback(this, item);
                    // Asset items are opened from the app's assets, under the playlist folder when
                    // one is set. For example, folder "audio" and URL "a.mp3" open "audio/a.mp3".
                    // While playlist still loads, the folder it is built with is used.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(cb);
                        asyncTask = assetTask;
                        try {
							String url = item.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : "Audio116137/playlist_570863_499528_116137";
                            if (folder != null && ! "".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            AssetFileDescriptor adf = getAssets().openFd(url);
                            assetTask.execute(new AssetFileDescriptor[]{adf});
                        }
                        catch (IOException e) {
							e.printStackTrace();
							asyncTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoReadyRunnable(this, item));
                            }
						}
					}
					else {
                        StreamInfoTask streamTask = new StreamInfoTask(cb);
                        asyncTask = streamTask;
                        streamTask.execute(new String[]{item.getUrl()});
					}
                }
            }
            else {
                // With no item to describe, an error toast is posted.
                if (handler != null) {
                    handler.post(new TrackErrorToastRunnableB(this));
                }
			}
			break;
		}
	}

	/**
	 * Checks the submenu entry that matches each stored mode; an unlisted repeat mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				PlaylistMode mode = this.getShuffleMode();
				item = sub.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				RepeatMode mode = this.getRepeatMode();
                int id;
				switch (mode) {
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
                item = sub.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
        boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * On return from stopped, picks up work the manager finished meanwhile. An EXPANDED status
	 * expands again, and a SAVED one reloads with a one-day max age; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus status = Audio116137_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Kept until onResume, which applies it to the list.
		listState = bundle.getParcelable("listState");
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
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in the field, so onResume can still apply it if no restore follows.
		listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
        // Keys must match those read in onCreate.
        outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog shows; otherwise onCreate reads its
		// default of 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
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

	/**
	 * Binds the service once, registers both receivers and redraws the seek bar; onStop undoes
	 * each step.
	 */
	@Override
	protected void onStart() {
        super.onStart();

		AnalyticsTracker.onStart(this);

        ThemeHelper.applyTheme(this, getSupportActionBar(), themeId);


		// The START intent binds the service and creates it if needed.
		if (! serviceBound && ! bindRequested) {
			bindRequested = true;
			Intent i = new Intent("com.lorribex.jrwassouf.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
			this.bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio116137$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	this.registerReceiver(audioServiceReceiver, intentFilter);
	        }
		}
			// Receivers are created only when none is held, so a second onStart without onStop
			// adds none.
			if (playlistManagerReceiver == null) {
                IntentFilter intentFilter = new IntentFilter("com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_LOADED");
                intentFilter.addAction("com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                intentFilter.addAction("com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intentFilter.addAction("com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                intentFilter.addAction("com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.ERROR");
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                playlistManagerReceiver = new Audio116137$PlaylistManagerReceiver(this);
                if (playlistManagerReceiver != null) {
                    this.registerReceiver(playlistManagerReceiver, intentFilter);
                }
		}
			this.updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then unbinds
	 * and unregisters what onStart set up. Cached views are dropped so the next lookups find fresh
	 * ones, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
			if (playlistExpandable) {
				if (! Audio116137_PlaylistManager.isSavingOrExpanding(this)) {
					savePlaylist();
				}
			}
			if (serviceBound || bindRequested) {
				this.unbindService(audioConnection);
				// Reset so the next onStart binds again.
				serviceBound = false;
				bindRequested = false;
			}
			if (audioServiceReceiver != null) {
	        	this.unregisterReceiver(audioServiceReceiver);
	        	audioServiceReceiver = null;
			}
			if (playlistManagerReceiver != null) {
				this.unregisterReceiver(playlistManagerReceiver);
				playlistManagerReceiver = null;
			}
			trackTitleView = null;
		seekBar = null;
		this.hideRefreshProgress();

		AnalyticsTracker.onStop(this);
	}
}
