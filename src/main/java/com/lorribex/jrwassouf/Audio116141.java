/*
 * Drives a playlist screen for one bundled set of tracks: it builds or loads the playlist, shows
 * it in a list, and sends play, pause, stop and skip requests to the bound AudioService through
 * start intents. Loading and expansion run in Audio116141_PlaylistManager, which returns results
 * through a static current playlist and broadcasts caught by the nested receivers. Those receivers
 * update fields here such as playlist, statusText and seekBar through package-private methods.
 * onStart binds the service and registers the receivers, and onStop undoes both. Shuffle and
 * repeat choices live in shared preferences and are reapplied whenever a playlist arrives, while
 * the context menu offers ringtone, share, cache and track info actions.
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

public class Audio116141 extends SherlockListActivity implements View.OnClickListener {
   private static boolean debugLogging = true;

   private static HomeUpHelper viewHelper = new HomeUpHelper();

   /**
    * Dialog ids used by onCreateDialog and onPrepareDialog. SHOW_TRACK_INFO_DIALOG is the progress
    * dialog shown while track details load, and TRACK_INFO_DIALOG displays them.
    */
   private static final int MENU_ABOUT = 0;
   private static final int TRACK_INFO_DIALOG = 2;
   private static final int SHOW_TRACK_INFO_DIALOG = 3;

   /**
    * Context menu group ids. onCreateContextMenu puts one in the group slot of each entry and
    * onContextItemSelected switches on it, while the item id carries the list position.
    */
   private final static int CONTEXT_MENU_TYPE_SET_RINGTONE = 1;
   private final static int CONTEXT_MENU_TYPE_SET_NOTIFICATION = 2;
   private final static int CONTEXT_MENU_TYPE_SET_ALARM = 3;
   private final static int CONTEXT_MENU_TYPE_SHARE = 4;
   public final static int CONTEXT_MENU_TYPE_GET_TRACK_INFO = 6;
   private final static int CONTEXT_MENU_TYPE_DOWNLOAD = 11;
   private final static int CONTEXT_MENU_TYPE_DOWNLOAD2 = 12;
   private final static int CONTEXT_MENU_TYPE_CANCEL_DOWNLOAD = 13;
   public final static int CONTEXT_MENU_TYPE_PLAY = 14;
   public final static int CONTEXT_MENU_TYPE_PLAY2 = 15;
   public final static int CONTEXT_MENU_TYPE_PAUSE = 16;
   private final static int CONTEXT_MENU_TYPE_STOP = 17;
   public final static int CONTEXT_MENU_TYPE_RESET = 18;
   private final static int CONTEXT_MENU_TYPE_DELETE = 19;

   /**
    * Delay in milliseconds before updateSeekBar's posted progress update runs.
    */
   private static final int PROGRESS_INTERVAL_MILLISECS = 1000;

   private Audio116141$PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Cancelled and cleared in onStop when set.
    */
   private PlaylistLoadTask pendingLoad;
   private View trackInfoView;
   /**
    * Scroll offset of the track info dialog; saved in onSaveInstanceState while the dialog shows
    * and restored in onCreate.
    */
   int trackInfoScrollY;
   /**
    * Text shown in the track info dialog. onPrepareDialog hides each section whose value is null
    * or empty, and all of these survive recreation through the saved state.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose details are being fetched. It is saved across recreation, and a non-null value
    * makes onCreate treat the state as needing an update.
    */
   AudioItem trackInfoItem;
   TrackInfoTask trackInfoTask;
   /**
    * Stream URL compared by isNewHtml. When it equals a live stream's URL, the track info dialog
    * shows empty metadata instead of fetching again. Kept across recreation under the key
    * LastBad7Html.
    */
   volatile String lastBadHtml;
   /**
    * True when the track resources describe an expandable playlist; it gates loading in onCreate,
    * re-expanding in onRestart and saving in onStop.
    */
   private boolean playlistExpandable;
   /**
    * When set, the next updateListAdapter call that finds a playlist and a service may restart
    * playback at track 0, then clears it; onCreate resets it to false.
    */
   boolean pendingSync;
   /**
    * Set in onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean configRetained;
   /**
    * List scroll state read in onRestoreInstanceState or onSaveInstanceState and applied once in
    * onResume, then dropped.
    */
   private Parcelable listState;
   private MenuItem refreshItem;
   /**
    * Remembers a showProgress request made before the options menu supplied refreshItem, so
    * onCreateOptionsMenu can replay it.
    */
   private boolean startProgressWhenReady;
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh action; set when the playlist is
    * expandable.
    */
   private boolean needRefreshAction;
   boolean showingTrackInfo;
   /**
    * Added to list positions to turn them into playlist indexes in clicks and the context menu.
    */
   private int listOffset;
   /**
    * Replaced by Audio116141$PlaylistManagerReceiver whenever the manager delivers a new playlist.
    */
   Playlist playlist;
   InfoLoadTask infoTask;
   /**
    * Looked up lazily; onStop clears it so the view is found again after a restart.
    */
   SeekBar seekBar;
   TextView currentTimeView;
   private TextView totalTimeView;
   private TextView trackTitleView;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * Last text given to setTrackTitle. The receivers compare it with the no_track string to decide
    * whether to blank the title, and it is saved across recreation.
    */
   String statusText;
   AudioService audioService;
   private Audio116141$AudioServiceReceiver audioServiceReceiver;
   boolean cacheBound;
   AudioCacheService cacheService;
   private Audio116141$SetRingtoneReceiver setRingtoneReceiver;
   /**
    * -1 means the theme has not been resolved yet; onCreate looks it up then.
    */
   int themeIndex = -1;
   private PlayerType playerType = PlayerType.STREAM;
   private Toast toast = null;
   /**
    * onStop unbinds when this or bindRequested is true. Together with bindRequested it keeps onStart and
    * playTrack from binding twice.
    */
   boolean connected = false;
   /**
    * Set before each bindService call, so a second bind is skipped and onStop unbinds even if the
    * connection has not reported yet.
    */
   private boolean bindRequested = false;
   /**
    * These flags decide which context menu entries are offered and whether their actions run.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   boolean needSync = false;
   /**
    * Created on the thread that builds the activity; track info results are posted to it.
    */
   final private Handler handler = new Handler();
   /**
    * Display rotation recorded at the end of onCreate; -1 until then.
    */
   private int lastRotation = -1;
   private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);
   private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);
   ProgressTicker blinkTicker = new ProgressTicker(new BlinkRunnableAlt(this));
   /**
    * Posted on the seek bar by updateSeekBar while the service is playing.
    */
   Runnable progressRunnable = new ProgressUpdateRunnableAlt(this);

   /**
    * Builds share text for an item: the title, then any non-empty artist, album and year in
    * parentheses, then the URL when the item allows sharing it, all wrapped in the listening_to
    * string. For title Song, artist A and year 1999 the inner text is Song (A, 1999). An item
    * without a title falls back to its URL alone, and an empty result returns an empty string, not
    * the wrapped format.
    */
   private String describeItem(AudioItem item) {
      String description;
      if (item != null) {
         description = item.getTitle();
         if (description != null && description.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasArtist || hasAlbum || hasYear) {
               String details = description + " (";
               if (hasArtist) {
                  details = details + artist;
                  if (hasAlbum) {
                     details = details + ", " + album;
                  }
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               }
               else if (hasAlbum) {
                  details = details + album;
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               }
               else if (hasYear) {
                  details = details + year;
               }
               description = details + ")";
            }
            if (item.shouldShareUri()) {
               if (description.length() > 0) {
                  description = description + " ";
               }
               description = description + item.getUrl();
            }
         }
         else {
            String uri = item.getUrl();
            if (uri != null && uri.length() > 0) {
               description = item.getUrl();
            }
            else {
               description = "";
            }
         }
      }
      else {
         description = "";
      }
      return description.length() > 0 ? getString(R.string.listening_to, description) : "";
   }

   /**
    * Asks SetRingtoneService to install the item at listIndex as a ringtone, notification or alarm
    * sound. The request goes out only when external storage is mounted, a playlist exists, the
    * index holds an item, the item is not a live stream and, for ringtones, isPhoneIdle returns
    * true. Each failed check shows its own toast instead. The service receives the item, the
    * playlist folder and the type.
    */
   private void setItemAsSound(int listIndex, int ringtoneType) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if (playlist != null) {
            AudioItem item;
            if (playlist.isValidIndex(listIndex)) {
               item = playlist.getItem(listIndex);
            }
            else {
               item = null;
            }
            if (item != null) {
               if (item.getSource().isLiveStream()) {
                  Toast.makeText(this,
                                 getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                 Toast.LENGTH_LONG).show();
               }
               else if (!isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this,
                                 R.string.unable_to_set_ringtone_on_wifi,
                                 Toast.LENGTH_LONG).show();
               }
               else {
                  Intent iService = new Intent(this, SetRingtoneService.class);
                  iService.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item);
                  iService.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  iService.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  startService(iService);
               }
            }
            else {
               Toast.makeText(this,
                              R.string.error_could_not_get_selected_item,
                              Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(this,
                           R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
         }
      }
      else {
         Toast.makeText(this,
                        getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds.
    * Results come back as broadcasts handled by Audio116141$PlaylistManagerReceiver.
    */
   private void loadPlaylist(long maxAge) {
      Intent loadIntent = new Intent("com.lorribex.jrwassouf.Audio116141.PlaylistManager.action.LOAD", null,
                                     this,
                                     Audio116141_PlaylistManager.class);
      loadIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116141_playlist.json");
      loadIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(loadIntent);
   }

   /**
    * Shows the current playlist in the list, creating the adapter on first use and handing the new
    * playlist to the existing adapter after that. The scroll position is restored only after the
    * adapter has its data.
    */
   void updateListAdapter(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116141));
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         // Reads the same private preferences that savePreferences writes; with no entries the
         // list scrolls to the top.
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }

         // Bring the audio service back in line with the freshly loaded playlist
         if (pendingSync && playlist != null && audioService != null) {
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            // Playback restarts from the first track if the service is stopped, or if it is paused
            // on a playlist from another source. A paused service on the same source is left where
            // it is.
            if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
               playTrack(0);
            }
            // Cleared only when a playlist and a service were both present, so a pending sync
            // waits until both exist.
            pendingSync = false;
         }
      }
   }

   /**
    * Fills the track info fields for a live stream. With real metadata the title gains the current
    * song two line separators below it, and the stream section lists status, current and unique
    * listeners, peak, maximum and bitrate, one per line; a status of 0 reads as offline. With null
    * or the shared empty instance, compared by identity, only the title and description remain.
    * Artist, album and year are blanked, so those sections are hidden.
    */
   void applyStreamInfo(AudioItem item, TrackInfo2 info) {
      if (info != null && info != TrackInfo2.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if (info.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
         }
         else {
            trackInfoTitle = item.getTitle();
         }
         trackInfoShoutcast = new StringBuilder()
               .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline)).append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                     info.getCurrentListeners(), info.getUniqueListeners())).append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(lineSeparator)
               .append(getString(R.string.metadata_bitrate, info.getBitrate()))
               .toString();
      }
      else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Marks the lookup finished, then posts the result to the handler, so the dialog change runs in
    * a later message on the handler's thread rather than inside the caller.
    */
   void showTrackInfo(AudioItem item, TrackInfo2 info) {
      trackInfoTask = null;
      trackInfoItem = null;
      if (handler != null) {
         handler.post(new PrepareTrackRunnableAlt(this, item, info));
      }
   }

   /**
    * Any mode other than SHUFFLE shows the off icon.
    */
   private void updateShuffleIndicator(PlaylistMode mode) {
      ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
      if (indicator != null) {
         switch (mode) {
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
    * Applies a shuffle mode to both the activity's playlist and the service's, stores it under
    * PLAYLIST_MODE and toasts a non-empty message. Choosing SHUFFLE reshuffles the activity's
    * list. The service's list is shuffled too unless it is the same object, so a shared playlist
    * is shuffled once, not twice.
    */
   private void setPlaylistMode(PlaylistMode mode, String message) {
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist servicePlaylist;
      if (audioService != null) {
         servicePlaylist = audioService.getPlaylist();
      }
      else {
         servicePlaylist = null;
      }
      if (servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE && servicePlaylist != playlist) {
            servicePlaylist.shuffle();
         }
      }
      updateShuffleIndicator(mode);
      // getPlaylistMode reads this same preferences file first, so this write is what it returns
      // next.
      SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", 0);
      if (prefs != null) {
         SharedPreferences.Editor prefEditor = prefs.edit();
         if (prefEditor != null) {
            prefEditor.putString("PLAYLIST_MODE", mode.name());
            prefEditor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * Unknown modes show the off icon.
    */
   private void updateRepeatIndicator(RepeatMode mode) {
      ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
      if (indicator != null) {
         switch (mode) {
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
    * Sets repeat on the service and on the playlist separately, then stores it under REPEAT_MODE,
    * the value getRepeatMode reads first.
    */
   private void setRepeatMode(RepeatMode mode, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }
      updateRepeatIndicator(mode);
      SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", 0);
      if (prefs != null) {
         SharedPreferences.Editor prefEditor = prefs.edit();
         if (prefEditor != null) {
            prefEditor.putString("REPEAT_MODE", mode.name());
            prefEditor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * Exactly one of play and pause is visible. Pause shows only when playing is true and the
    * service holds this playlist, so playback of another playlist still shows play here. Both
    * buttons are looked up on first use.
    */
   void updatePlayPauseButtons(boolean playing) {
      boolean showPause = playing && isPlayingThisPlaylist();
      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         if (showPause) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (showPause) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * True only when the cache service is bound and its file path for a non-empty URI exists on
    * disk.
    */
   boolean isCached(String uri) {
      return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getFilePath(uri)).exists();
   }

   /**
    * False for null or for the URL last recorded in lastBadHtml.
    */
   boolean isNewHtml(String uri) {
      return uri != null && !uri.equals(lastBadHtml);
   }

   /**
    * Makes listIndex the current track, gives the service this playlist and starts it with a play
    * intent carrying the index. If not yet connected, it also binds with the same intent and sets
    * bindRequested, so onStart does not bind again and onStop still unbinds.
    */
   void playTrack(int listIndex) {
      if (playlist != null) {
         playlist.setCurrentIndex(listIndex);
      }

      // Needs an item at that list position and a bound service; otherwise only the playlist's
      // current index changes.
      if ((AudioItem)getListAdapter().getItem(listIndex) != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refreshPlaylist();
         audioService.setAutoPlay(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", listIndex);
         startService(intent);

         // Dropping the cached title view makes the next updateSeekBar call setTrackTitle with the
         // service's now-playing text.
         trackTitleView = null;

         if (!connected) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            // Already connected, no need to wait for the ServiceConnection
            updateSeekBar();
         }
      }
   }

   /**
    * Hands newPlaylist to the service while keeping its place. A service with no playlist takes
    * the new one as it is. A service holding a playlist from another source is left untouched. For
    * the same source, the service's current item is located in the new list and the player state
    * is copied over.
    */
   void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist playerPlaylist = audioService.getPlaylist();
         if (playerPlaylist != null) {
            if (playerPlaylist != newPlaylist) {
               if (!playerPlaylist.matches(newPlaylist)) {
                  return;
               }
               // Same source: map the service's current item into the new playlist
               int newIndex = playerPlaylist.getCurrentIndex();
               if (newIndex == -1 || !AudioItem.areEqual(playerPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                  AudioItem item = audioService.getCurrentItem();
                  if (item != null) {
                     newIndex = newPlaylist.indexOf(item);
                     if (newIndex == -1) {
                        newIndex = newPlaylist.indexOfUri(item.getUrl());
                     }
                  }
                  else {
                     newIndex = -1;
                  }
               }
               // An index of -1 or out of range leaves the new playlist's current index unchanged.
               if (newPlaylist.isValidIndex(newIndex)) {
                  newPlaylist.setCurrentIndex(newIndex);
               }
            }
            // Also runs when the service already holds this very object, so its player state is
            // refreshed either way.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.refreshPlaylist();
      }
   }

   /**
    * Reuses one Toast and replaces its text, so rapid mode changes update one message instead of
    * queueing several.
    */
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
    * Maps a RingtoneManager type to its display name; any other type throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int ringtoneType) {
      String type;
      switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
         type = getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         type = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         type = getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return type;
   }

   private void setTotalTime(String totalTime) {
      if (totalTimeView == null) {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }
      if (totalTimeView != null) {
         totalTimeView.setText(totalTime);
      }
   }

   final void setCurrentTime(String currentTime) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(currentTime);
      }
   }

   /**
    * Starts a rebuild of the playlist from the track resources. A placeholder playlist carrying
    * the current modes goes into the manager's static slot before the intent goes out. The
    * resource arrays and file name travel as extras, and the manager is told to save afterwards.
    * Results arrive as PLAYLIST_EXPANDED or ERROR broadcasts, whose handler hides the progress
    * shown here. If the builder returns null, the user is told and the list is refreshed with the
    * existing playlist.
    */
   final void expandPlaylist() {
      Intent expandIntent = new Intent("com.lorribex.jrwassouf.Audio116141.PlaylistManager.action.EXPAND", null,
                                       getApplicationContext(), Audio116141_PlaylistManager.class);
      Playlist expandedList = new PlaylistExpander(this)
            .setPath("Audio116141/playlist_570863_499528_116141")
            .setSource(AdvanceReason.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
      if (expandedList != null) {
         Audio116141_PlaylistManager.setCurrentPlaylist(expandedList);
         expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
                               R.array.Audio116141_track_files);
         expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
                               R.array.Audio116141_track_titles);
         expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                               R.array.Audio116141_track_descriptions);
         expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                               R.array.Audio116141_track_types);
         expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116141_playlist.json");
         expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(expandIntent);
         showProgress();
      }
      else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateListAdapter(getListView());
      }
   }

   /**
    * statusText is updated even when the view is missing, so the receivers and onSaveInstanceState
    * see the latest title.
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

   /**
    * Prefers the stored REPEAT_MODE, with OFF as the stored default. The playlist, then the
    * service, then OFF are consulted only if the preferences object is null.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode mode = null;
      SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", 0);
      if (prefs != null) {
         mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getRepeatMode();
         }
         else if (audioService != null) {
            mode = audioService.getRepeatMode();
         }
         else {
            mode = RepeatMode.OFF;
         }
      }
      return mode;
   }

   /**
    * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;
      SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", 0);
      if (prefs != null) {
         mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
      }
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getPlaylistMode();
         }
         else if (audioService != null) {
            mode = audioService.getPlaylistMode();
         }
         else {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }
      return mode;
   }

   /**
    * Stores the scroll position as the first visible row and that row's top offset, the pair that
    * updateListAdapter passes to setSelectionFromTop; an empty list records offset 0. When a
    * playlist exists, its player state and current index are stored too.
    */
   private void savePreferences() {
      int listIndex = getListView().getFirstVisiblePosition();
      View childView = getListView().getChildAt(0);
      int top = (childView == null) ? 0 : childView.getTop();

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor prefEditor = prefs.edit();
         if (prefEditor != null) {
            prefEditor.putInt("listIndex", listIndex);
            prefEditor.putInt("listTop", top);
            if (playlist != null) {
               prefEditor.putString("playerState", playlist.getPlayerState().name());
               prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            prefEditor.commit();
         }
      }
   }

   /**
    * True when the service is bound and holds a playlist matching this one by source; many UI
    * updates check it so that playback of another playlist does not drive this screen.
    */
   final boolean isPlayingThisPlaylist() {
      return audioService != null &&
             playlist != null &&
             playlist.matches(audioService.getPlaylist());
   }

   /**
    * Also makes the current time visible again after blinking; skipped while the time view has not
    * been looked up.
    */
   void stopBlinking() {
      if (blinkTicker != null && currentTimeView != null) {
         blinkTicker.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Returns true when no TelephonyManager is available or the device reports a phone type other
    * than none; the context menu and setItemAsSound consult it before offering or setting a
    * ringtone.
    */
   private boolean isPhoneIdle() {
      TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Builds a plain text share intent. With a track loaded in the service, the text is the
    * listening_to form of its now-playing text, skipped when that equals no_track, plus the URL if
    * the item allows it. Otherwise the playlist's current item is described by describeItem. Empty
    * text falls back to listening_to with the theme name.
    */
   private Intent createShareIntent() {
      String nowPlaying = "";
      if (audioService != null && audioService.hasTrack()) {
         String title = audioService.getNowPlayingText();
         if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
            nowPlaying = getString(R.string.listening_to, title);
         }
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.shouldShareUri()) {
            if (nowPlaying.length() > 0) {
               nowPlaying = nowPlaying + " ";
            }
            nowPlaying = nowPlaying + item.getUrl();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1) {
         nowPlaying = describeItem(playlist.getCurrentItem());
      }
      String shareText = nowPlaying.length() == 0
            ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex)) : nowPlaying;
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, shareText);
      return intent;
   }

   /**
    * Shows the indeterminate spinner in the refresh action, or records the request for
    * onCreateOptionsMenu when the menu does not exist yet.
    */
   private void showProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         startProgressWhenReady = false;
      }
      else {
         startProgressWhenReady = true;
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

   /**
    * Also clears a pending request, so a menu created later shows no spinner.
    */
   final void hideProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(null);
      }
      startProgressWhenReady = false;
   }

   /**
    * Brings the seek bar, times, title and buttons in line with the service, looking the bar up
    * again on each call. The bar is enabled only while the service holds this playlist. Max and
    * progress then come from the service, a position or duration of -1 shows as 0:00, and while
    * playing progressRunnable is posted after PROGRESS_INTERVAL_MILLISECS. A new seek listener is
    * attached each time.
    */
   final void updateSeekBar() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService != null && isPlayingThisPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
               seekBar.setMax(audioService.getDuration());

               // Fills the title only when the view reference was dropped, as playTrack and onStop
               // do.
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }

               int seekSecondsCurrent = audioService.getPosition();
               if (seekSecondsCurrent != -1) {
                  seekBar.setProgress(seekSecondsCurrent);
                  setCurrentTime(TimeFormatter.format(seekSecondsCurrent));
               }
               else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               int totalSeconds = audioService.getDuration();
               if (totalSeconds != -1) {
                  setTotalTime(TimeFormatter.format(totalSeconds));
               }
               else {
                  setTotalTime("0:00");
               }
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(progressRunnable, PROGRESS_INTERVAL_MILLISECS);
               }
            }
            else {
               seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListenerAlt(this));
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else {
            seekBar.setEnabled(false);
         }
      }
   }

   /**
    * The playlist travels through the manager's static slot rather than the intent, so it must be
    * set before startService.
    */
   final void savePlaylist() {
      Intent saveIntent = new Intent("com.lorribex.jrwassouf.Audio116141.PlaylistManager.action.SAVE", null,
                                     this, Audio116141_PlaylistManager.class);
      saveIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116141_playlist.json");
      Audio116141_PlaylistManager.setCurrentPlaylist(playlist);
      startService(saveIntent);
   }

   void startBlinking() {
      if (blinkTicker != null) {
         blinkTicker.start();
      }
   }

   /**
    * Both modes come from preferences, so the icons follow the stored choice rather than the
    * playlist's own fields.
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

   /**
    * Handles the transport buttons and the two mode boxes. Play gives the service this playlist
    * and starts it at the current index, or at 0 without a playlist. Pause and stop are sent
    * straight to the service.
    */
   @Override
   public void onClick(View v) {
      if (v != null) {
         int id = v.getId();
         if (id == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refreshPlaylist();
               Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               playIntent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               playIntent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
               startService(playIntent);
            }
         }
         else if (id == R.id.pause) {
            if (audioService != null) {
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         }
         else if (id == R.id.stop) {
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         }
         else if (id == R.id.prev) {
            // Previous and next go through the service only while it holds this playlist;
            // otherwise they move the local playlist's position and redraw the list without
            // starting playback.
            if (isPlayingThisPlaylist()) {
               // Have audio service do it
               startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
               playlist.previous();
               // Show change immediately
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this,
                     R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
               // Have audio service do it
               startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
               playlist.next(AdvanceReason.MANUAL);
               // Show change immediately
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this,
                     R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box) {
            // Shuffle toggles between the two modes; repeat cycles OFF, ONE_TRACK, ALL_TRACKS and
            // back to OFF, with a toast at each step.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box) {
            RepeatMode mode = getRepeatMode();

            switch (mode) {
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
    * Runs the chosen context menu action on a playlist item. The group id names the action and the
    * item id holds the list position, which listOffset turns into a playlist index. Unknown groups
    * and items with id -1 go to the superclass; each known group reports the event handled, even
    * when its checks stop the action.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled;

      int itemId = item.getItemId();
      if (itemId != -1) {
         // Menu item ids are list positions; convert to playlist indexes
         int listIndex = listOffset + itemId;

         switch (item.getGroupId()) {
            case CONTEXT_MENU_TYPE_SET_RINGTONE:
               if (ringtoneEnabled) {
                  setItemAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
               }
               break;

            case CONTEXT_MENU_TYPE_SET_NOTIFICATION:
               if (notificationEnabled) {
                  setItemAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;

            case CONTEXT_MENU_TYPE_SET_ALARM:
               if (alarmEnabled) {
                  setItemAsSound(listIndex, RingtoneManager.TYPE_ALARM);
               }
               break;

            // Sharing describes the selected row rather than the playing track, and falls back to
            // the theme name as createShareIntent does.
            case CONTEXT_MENU_TYPE_SHARE:
               if (shareEnabled) {
                  Intent intent;
                  if (playlist != null) {
                     AudioItem selectedItem = playlist.getItem(listIndex);
                     if (selectedItem != null) {
                        String nowPlaying = describeItem(selectedItem);
                        String shareText = nowPlaying.length() == 0
                              ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex)) : nowPlaying;
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                     }
                     else {
                        Toast.makeText(this,
                                       R.string.error_could_not_get_selected_item,
                                       Toast.LENGTH_LONG).show();
                        intent = null;
                     }
                  }
                  else {
                     Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                     intent = null;
                  }
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;

            // Track info stores the item and opens the progress dialog, whose onPrepareDialog
            // starts the lookup.
            case CONTEXT_MENU_TYPE_GET_TRACK_INFO:
               if (playlist != null) {
                  AudioItem selectedItem = playlist.getItem(listIndex);
                  if (selectedItem != null) {
                     trackInfoItem = selectedItem;
                     showDialog(SHOW_TRACK_INFO_DIALOG);
                  }
               }
               break;

            // With the cache service bound, the download is requested directly and the intent is
            // skipped; otherwise the cache service is started with the URL. This entry asks for
            // autoplay after the download, and the next one does not.
            case CONTEXT_MENU_TYPE_DOWNLOAD:
               if (playlist != null) {
                  AudioItem selectedItem = playlist.getItem(listIndex);
                  if (selectedItem != null &&
                      selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                     if (cacheService != null) {
                        cacheService.download(selectedItem.getUrl(), false, true);
                        break;
                     }
                     Intent cacheIntent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
                                                     getApplicationContext(),
                                                     AudioCacheService.class);
                     cacheIntent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", selectedItem.getUrl());
                     cacheIntent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
                     startService(cacheIntent);
                  }
               }
               break;

            case CONTEXT_MENU_TYPE_DOWNLOAD2:
               if (playlist != null) {
                  AudioItem selectedItem = playlist.getItem(listIndex);
                  if (selectedItem != null &&
                      selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                     if (cacheService != null) {
                        cacheService.download(selectedItem.getUrl(), false, false);
                        break;
                     }
                     Intent cacheIntent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
                                                     getApplicationContext(),
                                                     AudioCacheService.class);
                     cacheIntent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", selectedItem.getUrl());
                     cacheIntent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
                     startService(cacheIntent);
                  }
               }
               break;

            case CONTEXT_MENU_TYPE_CANCEL_DOWNLOAD:
               if (playlist != null && cacheService != null) {
                  AudioItem selectedItem = playlist.getItem(listIndex);
                  if (selectedItem != null) {
                     cacheService.cancelDownload(selectedItem.getUrl());
                  }
               }
               break;

            case CONTEXT_MENU_TYPE_PLAY:
               playTrack(listIndex);
               break;

            case CONTEXT_MENU_TYPE_PLAY2:
               playTrack(listIndex);
               break;

            // Pause and stop act only on the row that is current in the service's copy of this
            // playlist; for any other row nothing happens.
            case CONTEXT_MENU_TYPE_PAUSE:
               if (audioService != null && playlist != null
                     && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                  audioService.refreshPlaylist();
                  audioService.setAutoPlay(false);
                  startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
               }
               break;

            case CONTEXT_MENU_TYPE_STOP:
               if (audioService != null && playlist != null
                     && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                  audioService.refreshPlaylist();
                  audioService.setAutoPlay(false);
                  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
               }
               break;

            // For the row that is the service's current track, reset seeks the service to 0 and
            // clears the cached progress for its URI. Other rows only clear the cache progress,
            // which needs the cache service. The list is redrawn only when something changed.
            case CONTEXT_MENU_TYPE_RESET:
               if (audioService != null && playlist != null) {
                  boolean updated;

                  if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                     audioService.refreshPlaylist();
                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);
                     if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(listIndex), 0);
                     }
                     updated = true;
                  }
                  else if (cacheService != null) {
                     cacheService.setProgress(playlist.getItemUri(listIndex), 0);
                     updated = true;
                  }
                  else {
                     updated = false;
                  }

                  if (updated) {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;

            // Delete removes the row's cached file, directly through the bound cache service or
            // otherwise by starting it with a DELETE intent.
            case CONTEXT_MENU_TYPE_DELETE:
               if (playlist != null) {
                  AudioItem selectedItem = playlist.getItem(listIndex);
                  if (selectedItem != null) {
                     if (cacheService != null) {
                        cacheService.deleteCachedFile(selectedItem.getUrl());
                        break;
                     }
                     Intent cacheIntent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null,
                                                     getApplicationContext(),
                                                     AudioCacheService.class);
                     cacheIntent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", selectedItem.getUrl());
                     startService(cacheIntent);
                  }
               }
               break;

            default:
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

      // The controls come from a stub; an inflated id of -1 lets the inflated layout keep its own
      // id. If inflation yields nothing, the stub is hidden.
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         stub.setInflatedId(-1);
         View inflatedView = stub.inflate();

         if (inflatedView == null) {
            stub.setVisibility(View.GONE);
         }
         else {
            TextView textView = (TextView)inflatedView.findViewById(R.id.track_title);
            if (textView != null) {
               try {
                  textView.setTextColor(ColorParser.parse("#bebebe"));
               }
               catch (IllegalArgumentException e) {
                  // Leave color at default value
               }
            }
         }
      }

      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }

      ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
      if (prevButton != null) {
         prevButton.setOnClickListener(this);
      }

      ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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

      // The theme index is resolved once and kept for onStart and the share fallback text.
      if (themeIndex == -1) {
         themeIndex = ThemeHelper.getThemeIndex((Context) this);
      }

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ThemeHelper.setupActionBar(actionBar,
                               false,
                               viewHelper.shouldUseHomeAsUp(this, "list"));

         ThemeHelper.applyTheme(this, actionBar, themeIndex);
      }

      ListView listView = getListView();
      registerForContextMenu(listView);

      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadInto(
               backgroundImage, getResources(), R.drawable.audio116141_background_image);
      }

      View frostingView = findViewById(R.id.background_frosting);
      if (frostingView != null) {
         frostingView.setBackgroundColor(0x7f333333);
      }

      boolean needUpdate;
      // Restores track info, title and progress state after recreation. needUpdate is true if a
      // lookup was in flight or the dialog was open, and below it makes the load pass a maximum
      // age of 0 instead of one day.
      if (savedInstanceState != null) {
         // Restore value of members from saved state
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         needUpdate = trackInfoItem != null ? true : showingTrackInfo;

         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            setTrackTitle(statusText);
         }

         startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      else {
         needUpdate = false;
      }

      // While the manager is still busy, no new load starts. Expandability is recomputed only on a
      // fresh start, since saved state already holds it, and the spinner is shown if an expansion
      // is under way.
      pendingSync = false;
      if (Audio116141_PlaylistManager.isLoading(this)) {
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Audio116141_track_types,
                                                       R.array.Audio116141_track_files);
            needRefreshAction = playlistExpandable;
         }

         if (Audio116141_PlaylistManager.isExpanding(this)) {
            showProgress();
         }
      }
      else {
         playlistExpandable = Playlist.isExpandable(this,
                                                    R.array.Audio116141_track_types,
                                                    R.array.Audio116141_track_files);
         // An expandable playlist is loaded asynchronously through the manager; otherwise it is
         // built synchronously from the resource arrays and shown at once.
         if (playlistExpandable) {
            needRefreshAction = true;
            loadPlaylist(!showingTrackInfo && !needUpdate ? 86400000L /* 1 day in millisecs */ : 0L);
         }
         else {
            playlist = new PlaylistExpander(this)
                  .setPath("Audio116141/playlist_570863_499528_116141")
                  .setResources(this,
                                 R.array.Audio116141_track_files,
                                 R.array.Audio116141_track_titles,
                                 R.array.Audio116141_track_descriptions,
                                 R.array.Audio116141_track_types)
                  .setSource(AdvanceReason.AUTOMATIC)
                  .setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwner(getClass().getName())
                  .build();
            updateListAdapter(listView);
         }
      }

      // Hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      AnalyticsTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

      ActivityChrome.apply(this);

      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         lastRotation = display.getRotation();
      }
   }

   /**
    * Offers actions only for rows that map to a valid playlist index. Each entry carries its
    * action in the group id and the row position in the item id, as onContextItemSelected expects,
    * and the ringtone entry also requires isPhoneIdle.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int trackIndex = info.position + listOffset;

      if (playlist != null && playlist.isValidIndex(trackIndex)) {
         AudioItem item = playlist.getItem(trackIndex);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(CONTEXT_MENU_TYPE_GET_TRACK_INFO, info.position,
                     0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (ringtoneEnabled && isPhoneIdle()) {
            menu.add(CONTEXT_MENU_TYPE_SET_RINGTONE, info.position,
                     0, R.string.audio_context_menu_ringtone);
         }

         if (notificationEnabled) {
            menu.add(CONTEXT_MENU_TYPE_SET_NOTIFICATION, info.position,
                     0, R.string.audio_context_menu_notification_sound);
         }

         if (alarmEnabled) {
            menu.add(CONTEXT_MENU_TYPE_SET_ALARM, info.position,
                     0, R.string.audio_context_menu_alarm_sound);
         }

         if (shareEnabled) {
            menu.add(CONTEXT_MENU_TYPE_SHARE, info.position,
                     0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Dialogs are created once per id; their content is filled each time they are shown, in
    * onPrepareDialog.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      if (id == MENU_ABOUT) {
         return AboutDialogBuilder.createAboutDialog(this);
      }
      else if (id == TRACK_INFO_DIALOG) {
         // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can reach its
         // children.
         trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         return new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
               .setOnCancelListener(new DialogCancelListener2(this))
               .create();
      }
      else if (id == SHOW_TRACK_INFO_DIALOG) {
         ProgressDialog progressDialog = new ProgressDialog(this);
         progressDialog.setMessage(getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new ProgressCancelListener2(this));
         return progressDialog;
      }

      return super.onCreateDialog(id);
   }

   /**
    * The share provider gets an intent built now, so it reflects the track playing when the menu
    * was created. The refresh action exists only when needRefreshAction is set, and a spinner
    * requested earlier starts once refreshItem is known.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);

      if (shareMenuEnabled) {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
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
         refreshItem = menu.findItem(R.id.refresh);
         if (startProgressWhenReady) {
            showProgress();
         }
      }
      else {
         // Remove the action entirely
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels an unfinished track info lookup and drops the service reference and the background
    * image.
    */
   @Override
   protected void onDestroy() {
      AnalyticsTracker.onDestroy(this);

      super.onDestroy();

      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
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
      // A tap plays the row's track; negative indexes are ignored.
      int trackIndex = listOffset + position;
      if (trackIndex >= 0) {
         playTrack(trackIndex);
      }

      super.onListItemClick(l, v, position, id);
   }

   /**
    * Unhandled ids fall through to ThemeHelper and then the superclass. The shuffle choices report
    * unhandled after changing the mode, so they reach those too. Repeat choices apply only when a
    * playlist exists.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;

      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;

         case R.id.refresh:
            // The list position is saved before re-expanding, so updateListAdapter can scroll the
            // refreshed list back to it.
            savePreferences();
            expandPlaylist();
            handled = true;
            break;

         case R.id.share:
            startActivity(createShareIntent());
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
               break;
            }
            handled = false;
            break;

         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
               break;
            }
            handled = false;
            break;

         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
               break;
            }
            handled = false;
            break;

         case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

         default:
            handled = false;
            break;
      }

      return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
   }

   /**
    * Saves the scroll position and player state each time the activity leaves the foreground.
    */
   @Override
   protected void onPause() {
      AnalyticsTracker.onPause(this);
      super.onPause();

      savePreferences();

      configRetained = false;
   }

   /**
    * For the info dialog, fills each section from the trackInfo fields and hides the heading,
    * divider and text of each empty one. For the progress dialog, starts the background lookup
    * whose callback later fills those fields.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);

      if (id == TRACK_INFO_DIALOG) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  textView.setText(trackInfoTitle);
               }
               else {
                  textView.setText(getString(R.string.track_has_no_title));
               }
            }

            View artistTitleView = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (artistTitleView != null) {
                  artistTitleView.setVisibility(View.VISIBLE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (artistTitleView != null) {
                  artistTitleView.setVisibility(View.GONE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            View albumTitleView = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (albumTitleView != null) {
                  albumTitleView.setVisibility(View.VISIBLE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (albumTitleView != null) {
                  albumTitleView.setVisibility(View.GONE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            View yearTitleView = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (yearTitleView != null) {
                  yearTitleView.setVisibility(View.VISIBLE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (yearTitleView != null) {
                  yearTitleView.setVisibility(View.GONE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            View shoutcastTitleView = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (shoutcastTitleView != null) {
                  shoutcastTitleView.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (shoutcastTitleView != null) {
                  shoutcastTitleView.setVisibility(View.GONE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            View descTitleView = trackInfoView.findViewById(R.id.description_heading);
            View descLine = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descTitleView != null) {
                  descTitleView.setVisibility(View.VISIBLE);
               }
               if (descLine != null) {
                  descLine.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);

                  ScrollView theScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (theScrollView != null) {
                     theScrollView.post(new ScrollToEndRunnable(this, theScrollView));
                  }
               }
            }
            else {
               if (descTitleView != null) {
                  descTitleView.setVisibility(View.GONE);
               }
               if (descLine != null) {
                  descLine.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == SHOW_TRACK_INFO_DIALOG) {
         // Chooses the lookup by item kind: live streams fetch stream metadata unless their URL is
         // the one in lastBadHtml, assets are read from the app's assets, and other items are read
         // from their URL.
         AudioItem item = trackInfoItem;
         if (item != null) {
            if (item.getSource().isLiveStream()) {
               if (isNewHtml(item.getUrl())) {
                  trackInfoItem = item;
                  StreamInfoCallback callback = new StreamInfoCallback(this, item);
                  MetadataFetchTask infoTask = new MetadataFetchTask(callback);
                  trackInfoTask = infoTask;
                  infoTask.execute(new String[] { item.getUrl() });
               }
               else {
                  showTrackInfo(item, TrackInfo2.empty());
               }
            }
            else {
               trackInfoItem = item;
               TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
               if (item.isAsset()) {
                  AssetInfoTask assetTask = new AssetInfoTask(callback);
                  trackInfoTask = assetTask;
                  try {
                     String filename = item.getUrl();
                     // Assets sit under the playlist's folder; a null or empty folder uses the
                     // file name alone. For example, folder music and file a.mp3 open music/a.mp3.
                     String folder = playlist != null ? playlist.getFolder() : "Audio116141/playlist_570863_499528_116141";
                     String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
                     assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                  }
                  catch (IOException ioe) {
                     ioe.printStackTrace();
                     trackInfoTask = null;
                     trackInfoItem = null;
                     if (handler != null) {
                        handler.post(new InfoErrorRunnable(this, item));
                     }
                  }
               }
               else {
                  StreamInfoTask infoTask = new StreamInfoTask(callback);
                  trackInfoTask = infoTask;
                  infoTask.execute(new String[] { item.getUrl() });
               }
            }
         }
         else if (handler != null) {
            handler.post(new NoItemRunnable(this));
         }
      }
   }

   /**
    * Each time the menu opens, checks the submenu entries that match the stored modes; an unknown
    * repeat mode checks off.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleItem != null) {
         SubMenu subMenu = shuffleItem.getSubMenu();
         if (subMenu != null) {
            MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                  ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (checkedItem != null) {
               checkedItem.setChecked(true);
            }
         }
      }
      MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if (repeatItem != null) {
         SubMenu subMenu = repeatItem.getSubMenu();
         if (subMenu != null) {
            RepeatMode mode = getRepeatMode();
            int checkedId;
            switch (mode) {
               case OFF:
                  checkedId = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  checkedId = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  checkedId = R.id.repeat_mode_all;
                  break;
               default:
                  checkedId = R.id.repeat_mode_off;
                  break;
            }
            MenuItem checkedItem = subMenu.findItem(checkedId);
            if (checkedItem != null) {
               checkedItem.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * On return, an expandable playlist is refreshed from the manager's last status: EXPANDED
    * re-expands, SAVED reloads with a one-day limit, and other statuses do nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();

      if (playlistExpandable) {
         AnalyticsTracker.onRestart();
         PlaylistStatus status = Audio116141_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L /* 1 day in milliseconds */);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);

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

   @Override
   public Object onRetainNonConfigurationInstance() {
      configRetained = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * The keys must match those read in onCreate; listState is read back in onRestoreInstanceState
    * instead.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Also kept in the field, so a resume without recreation reapplies the same position.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      // Track info - needed if we rotate while showing dialog
      if (trackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", trackInfoItem);
      }

      outState.putString("LastBad7Html", lastBadHtml);

      // Remember if dialog was set
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

      // The dialog scroll offset is stored only while the dialog is showing.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      // Remember the track info we're showing
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);

      outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

      outState.putString("StatusText", statusText);
   }

   /**
    * Binds the service unless a bind is pending or live, registers each of the three receivers
    * once and refreshes the seek bar. Because onStop removes the receivers, broadcasts are handled
    * only while the activity is started.
    */
   @Override
   protected void onStart() {
      super.onStart();

      AnalyticsTracker.onStart(this);

      ThemeHelper.applyTheme(this, getSupportActionBar(), themeIndex);

      playerType = PodcastPreferences.getPlayerType(this);

      if (!connected && !bindRequested) {
         bindRequested = true;

         Intent startIntent =
               new Intent("com.lorribex.jrwassouf.audio.action.START", null, this, AudioService.class);
         // PLAYER_TYPE 0 matches what the play button sends.
         startIntent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
         bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
         filter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
         filter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
         filter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         audioServiceReceiver = new Audio116141$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }

      if (setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         setRingtoneReceiver = new Audio116141$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
         }
      }

      if (playlistManagerReceiver == null) {
         IntentFilter filter =
               new IntentFilter("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistManagerReceiver = new Audio116141$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }

      updateSeekBar();
   }

   /**
    * Reverses onStart. An expandable playlist is saved unless the manager is already saving, and
    * the service is unbound whenever a bind was requested, even without a connection. The
    * receivers are removed, and the cached views are dropped so that updateSeekBar and
    * setTrackTitle look them up again.
    */
   @Override
   protected void onStop() {
      super.onStop();

      if (playlistExpandable && !Audio116141_PlaylistManager.isSaving(this)) {
         savePlaylist();
      }

      if (pendingLoad != null) {
         pendingLoad.cancel(true);
         pendingLoad = null;
      }

      if (connected || bindRequested) {
         unbindService(audioConnection);
         connected = false;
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

      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }

      trackTitleView = null;
      seekBar = null;

      hideProgress();

      AnalyticsTracker.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      // Nothing to do
   }
}
