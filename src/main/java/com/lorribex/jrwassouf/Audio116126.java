/*
 * A list screen for one fixed playlist of audio tracks that drives a bound AudioService for
 * playback and uses an AudioCacheService for downloads, with per-track context actions such as
 * setting ringtones, sharing, caching and showing track info. On create it either builds the
 * playlist synchronously from resource arrays or, when those resources call for expansion, asks
 * Audio116126_PlaylistManager to load a saved copy. The three receiver classes then update this
 * activity as that manager or the audio service broadcasts. Shuffle and repeat modes live in
 * shared preferences and are copied onto the local playlist and the service whenever they change
 * or a new playlist arrives. onStart binds the service and registers the receivers, and onStop
 * saves the playlist, unbinds and unregisters, so receivers act only between those calls.
 */
package com.lorribex.jrwassouf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio116126 extends SherlockListActivity
     implements View.OnClickListener
{
  /**
   * Path given to PlaylistExpander when building the playlist, and the asset folder used for track
   * info while no playlist exists yet.
   */
  private static final String PLAYLIST_NAME = "Audio116126/playlist_570863_499528_116126";
  /**
   * Preferences file holding REPEAT_MODE and PLAYLIST_MODE; list scroll state goes to the
   * activity's own getPreferences file instead.
   */
  private static final String PREF_NAME = "com.lorribex.jrwassouf.AudioActivity";
  /**
   * File name the playlist manager loads from and saves to.
   */
  private static final String PLAYLIST_FILENAME = "Audio116126_playlist.json";

  /**
   * Static, so shared by every instance; decides whether the action bar home button acts as up for
   * the "list" screen.
   */
  private static HomeUpHelper actionBarSettings = new HomeUpHelper();

  private View trackInfoView;
  /**
   * Scroll offset of the track info dialog, restored in onCreate and refreshed from the dialog in
   * onSaveInstanceState only while it is showing.
   */
  int trackInfoScrollY;

  /**
   * Texts for the track info dialog; onPrepareDialog hides the heading, divider and text of any
   * entry that is null or empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched: set by the context menu, cleared by loadTrackInfo or a
   * failure, and saved across recreation.
   */
  AudioItem gettingTrackItem;
  TrackInfoTask trackInfoTask;
  /**
   * hasNewTrackInfoHtml compares a live stream's URL with this value, and an equal value skips the
   * metadata fetch.
   */
  volatile String lastTrackInfoHtml;
  boolean showingTrackInfo;
  private boolean playlistExpandable;
  /**
   * When true, updateListAdapter starts track 0 if the service is idle, or paused on another
   * playlist, then clears the flag.
   */
  boolean pendingSeekRestore;
  private int rotation = -1;
  private boolean configChanging;
  int themeId = -1;
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * One toast reused by showToast, so each message replaces the text of the same toast.
   */
  private Toast toast = null;
  
  private static boolean defaultEnabled = true;
  
  boolean serviceBound = false;
  /**
   * Marks a bindService call already made, so onStart and playTrack bind again only when this and
   * serviceBound are both false; onStop unbinds when either is set and clears both.
   */
  private boolean bindRequested = false;
  /**
   * These flags gate both the context menu entries and their handlers, and all start true.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  
  boolean ready = false;
  
  AudioService audioService;
  boolean cacheServiceBound;
  AudioCacheService cacheService;
  Playlist playlist;
  TextView timeCurrentView;
  private TextView timeTotalView;
  private TextView trackTitleView;
  SeekBar seekBar;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private final Handler handler = new Handler();
  /**
   * Added to a list row position to get the playlist index.
   */
  private int listOffset;
  /**
   * List scroll state read in onRestoreInstanceState and applied once in onResume.
   */
  private Parcelable listState;
  /**
   * Refresh action item; null before the menu is built or when the menu has no refresh entry.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a showProgress call made before the refresh item existed, so onCreateOptionsMenu can
   * show the spinner later.
   */
  private boolean progressWhenReady;
  /**
   * Whether the options menu keeps the refresh item; onCreate sets it from whether the playlist is
   * expandable.
   */
  private boolean needRefreshAction;
  private PlaylistLoadTask playlistHolder;
  /**
   * Last text given to setTrackTitle; the receivers compare it with the no-track string, and it
   * survives recreation through the saved bundle.
   */
  String statusText;
  private Audio116126$AudioServiceReceiver audioServiceReceiver;
  private Audio116126$SetRingtoneReceiver ringtoneReceiver;
  private Audio116126$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * onStart binds with this connection and onStop unbinds it.
   */
  private ServiceConnection serviceConnection = new AudioServiceConnection(this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
  /**
   * The receivers start this ticker when playback pauses and stop it in the other states;
   * updateSeekBar posts seekUpdater on the bar one second later while the service plays.
   */
  ProgressTicker progressTimer = new ProgressTicker(new TimerTickListener(this));
  Runnable seekUpdater = new SeekUpdateRunnable(this);

  /**
   * Starts SetRingtoneService for the item at index after checking, in this order, that external
   * storage is mounted, a playlist exists, the index is valid, the item is not a live stream and,
   * for a phone ringtone, that the device has telephony. Each failed check shows a long toast
   * instead. ringtoneType must be one of the three types getRingtoneTypeName handles, or the
   * storage and live-stream messages throw.
   */
  private void setRingtone(int index, int ringtoneType)
  {
    String status = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(status))
    {
      if (playlist != null)
      {
        // An out-of-range index gives null and the error toast rather than an exception.
        AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index)
                                                      : null;

        if (item != null)
        {
          if (item.getSource().isLiveStream())
          {
            String msg;

            msg = getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
          }
          else if (!canSetRingtone() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                           Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent intent;

            intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
                         Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      String msg;

      msg = getString(R.string.unable_to_set_no_external_storage,
                      getRingtoneTypeName(ringtoneType));
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Maps a RingtoneManager type to its display name; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int type)
  {
    String typeName;

    switch (type)
    {
    case RingtoneManager.TYPE_RINGTONE:
      typeName = getString(R.string.ringtone);
      break;

    case RingtoneManager.TYPE_NOTIFICATION:
      typeName = getString(R.string.notification_sound);
      break;

    case RingtoneManager.TYPE_ALARM:
      typeName = getString(R.string.alarm_sound);
      break;

    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }

    return typeName;
  }

  /**
   * Looks the view up on first use and keeps it; the text is dropped if the layout has no such
   * view.
   */
  private void setTimeTotal(String value)
  {
    if (timeTotalView == null)
    {
      timeTotalView = (TextView)findViewById(R.id.time_total);
    }

    if (timeTotalView != null)
    {
      timeTotalView.setText(value);
    }
  }

  /**
   * Same lazy lookup as setTimeTotal; the receivers use it to reset to 0:00 or show the formatted
   * position.
   */
  final void setTimeCurrent(String value)
  {
    if (timeCurrentView == null)
    {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }

    if (timeCurrentView != null)
    {
      timeCurrentView.setText(value);
    }
  }

  /**
   * Builds a playlist shell with the stored modes, publishes it as the manager's current playlist
   * and starts an EXPAND request naming the four track resource arrays, asking the manager to save
   * afterwards. The refresh progress stays on until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
   * If the builder returns null, a toast is shown and the list is rebound to the existing
   * playlist.
   */
  final void expandPlaylist()
  {
    Intent intent;
    PlaylistExpander builder;
    Playlist newPlaylist;

    intent = new Intent("com.lorribex.jrwassouf.Audio116126.PlaylistManager.action.EXPAND",
                        null,
                        getApplicationContext(),
                        Audio116126_PlaylistManager.class);
    builder = new PlaylistExpander(this);
    newPlaylist = builder.setPath(PLAYLIST_NAME)
                         .setSource(AdvanceReason.AUTOMATIC)
                         .setPlaylistMode(getPlaylistMode())
                         .setRepeatMode(getRepeatMode())
                         .setOwner(getClass().getName())
                         .build();

    if (newPlaylist != null)
    {
      // The receiver later reads the result back from this same static holder through
      // getCurrentPlaylist.
      Audio116126_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
                      R.array.Audio116126_track_files);
      intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
                      R.array.Audio116126_track_titles);
      intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                      R.array.Audio116126_track_descriptions);
      intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                      R.array.Audio116126_track_types);
      intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
                     Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  /**
   * Creates the adapter on first use and otherwise swaps in the current playlist. It then restores
   * the scroll position that saveListPosition stored under listIndex and listTop, both defaulting
   * to 0. A null list does nothing.
   */
  void updateListAdapter(ListView list)
  {
    if (list != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist,
                                           R.layout.audio_list_row_audio116126));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }

      SharedPreferences prefs;

      prefs = getPreferences(MODE_PRIVATE);

      if (prefs != null)
      {
        int firstItem = prefs.getInt("listIndex", 0);
        int scrollY = prefs.getInt("listTop", 0);

        getListView().setSelectionFromTop(firstItem, scrollY);
      }

      // Track 0 starts when the service is idle, or when it is paused on a different playlist; the
      // flag is cleared either way, so this runs at most once per request.
      if (pendingSeekRestore && (playlist != null) && (audioService != null))
      {
        boolean samePlaylist;

        samePlaylist = playlist.matches(audioService.getPlaylist());

        if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist))
        {
          playTrack(0);
        }

        pendingSeekRestore = false;
      }
    }
  }

  // Fills the track info fields from a stream's metadata.
  void setStreamTrackInfo(AudioItem item, TrackInfo2 trackInfo)
  {
    // Without usable metadata, whether null or the shared empty() instance compared by identity,
    // only the item title and description are shown.
    if ((trackInfo != null) && (trackInfo != TrackInfo2.empty()))
    {
      String newline = System.getProperty("line.separator");

      if (trackInfo.getSongTitle().length() > 0)
      {
        // A song title goes under the station title after a blank line, so a station "S" playing
        // "T" shows S, an empty line, then T.
        trackInfoTitle = item.getTitle() + newline + newline + trackInfo.getSongTitle();
      }
      else
      {
        trackInfoTitle = item.getTitle();
      }

      // A nonzero status reads as online; the listener counts and the bitrate follow on their own
      // lines, each filled into its string resource.
      trackInfoShoutcast = new StringBuilder()
          .append((trackInfo.getStatus() != 0) ? getString(R.string.metadata_status_online)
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
    else
    {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }

    // Streams fill no artist, album or year, so those entries are hidden in the dialog.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * Ends the fetch by clearing the task and pending item, then posts a TrackInfoPoster with the
   * result to the handler created with the activity, so the dialog is updated in a later message.
   * The handler is final and set at construction, so the post always happens.
   */
  void loadTrackInfo(AudioItem item, TrackInfo2 trackInfo)
  {
    trackInfoTask = null;
    gettingTrackItem = null;

    if (handler != null)
    {
      handler.post(new TrackInfoPoster(this, item, trackInfo));
    }
  }

  /**
   * Only SHUFFLE shows the on icon; SEQUENTIAL and any other value show off. A null mode throws in
   * the switch.
   */
  void updateShuffleIndicator(PlaylistMode mode)
  {
    ImageView shuffleImage;

    shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);

    if (shuffleImage != null)
    {
      switch (mode)
      {
      case SEQUENTIAL:
        shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;

      case SHUFFLE:
        shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;

      default:
        shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }

  /**
   * Applies the mode to the local playlist and to the service's playlist, shuffling each on
   * SHUFFLE. It then updates the indicator, stores the mode name under PLAYLIST_MODE and toasts
   * msg when it is non-empty.
   */
  private void setPlaylistMode(PlaylistMode mode, String msg)
  {
    Playlist svcPlaylist;

    if (playlist != null)
    {
      playlist.setPlaylistMode(mode);

      if (mode == PlaylistMode.SHUFFLE)
      {
        playlist.shuffle();
      }
    }

    svcPlaylist = (audioService != null) ? audioService.getPlaylist() : null;

    if (svcPlaylist != null)
    {
      svcPlaylist.setPlaylistMode(mode);

      if (mode == PlaylistMode.SHUFFLE)
      {
        boolean sameOrderAsLocal;

        // The service's list is shuffled only if its order differs from the newly shuffled local
        // order, so a list already in that order is not shuffled a second time.
        sameOrderAsLocal = (playlist != null) ? svcPlaylist.hasSameOrder(playlist)
                                              : false;

        if (!sameOrderAsLocal)
        {
          svcPlaylist.shuffle();
        }
      }
    }

    updateShuffleIndicator(mode);

    SharedPreferences prefs;

    prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

    if (prefs != null)
    {
      SharedPreferences.Editor editor;

      editor = prefs.edit();

      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes at once, so a following getPlaylistMode already reads the new value.
        editor.commit();
      }
    }

    if ((msg != null) && (msg.length() > 0))
    {
      showToast(msg);
    }
  }
  
  /**
   * ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other value show the off icon.
   */
  void updateRepeatIndicator(RepeatMode mode)
  {
    ImageView repeatImage;

    repeatImage = (ImageView)findViewById(R.id.indicator_repeat);

    if (repeatImage != null)
    {
      switch (mode)
      {
      case OFF:
        repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;

      case ONE_TRACK:
        repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;

      case ALL_TRACKS:
        repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;

      default:
        repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }

  /**
   * Unlike setPlaylistMode, this sets the mode on the service itself rather than on the service's
   * playlist, then stores it under REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode mode, String msg)
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null)
    {
      playlist.setRepeatMode(mode);
    }

    updateRepeatIndicator(mode);

    SharedPreferences prefs;

    prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

    if (prefs != null)
    {
      SharedPreferences.Editor editor;

      editor = prefs.edit();

      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if ((msg != null) && (msg.length() > 0))
    {
      showToast(msg);
    }
  }

  /**
   * The preferences value wins and defaults to OFF; valueOf throws for an unknown stored name. The
   * fallbacks to the playlist, then the service, then OFF apply only when getSharedPreferences
   * returns null.
   */
  final RepeatMode getRepeatMode()
  {
    SharedPreferences prefs;
    RepeatMode repeatMode = null;

    prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

    if (prefs != null)
    {
      String mode;

      mode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
      repeatMode = RepeatMode.valueOf(mode);
    }

    if (repeatMode == null)
    {
      if (playlist != null)
      {
        repeatMode = playlist.getRepeatMode();
      }
      else if (audioService != null)
      {
        repeatMode = audioService.getRepeatMode();
      }
      else
      {
        repeatMode = RepeatMode.OFF;
      }
    }

    return repeatMode;
  }

  /**
   * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
   */
  final PlaylistMode getPlaylistMode()
  {
    SharedPreferences prefs;
    PlaylistMode playlistMode = null;

    prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

    if (prefs != null)
    {
      String mode;

      mode = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
      playlistMode = PlaylistMode.valueOf(mode);
    }

    if (playlistMode == null)
    {
      if (playlist != null)
      {
        playlistMode = playlist.getPlaylistMode();
      }
      else if (audioService != null)
      {
        playlistMode = audioService.getPlaylistMode();
      }
      else
      {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }

    return playlistMode;
  }

  /**
   * Exactly one of the two buttons is shown. Pause shows only when playing is true and the service
   * holds this playlist; in every other case play shows.
   */
  void updatePlayPauseButtons(boolean playing)
  {
    boolean visible = playing && isPlayingPlaylist();

    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }

    if (playButton != null)
    {
      if (visible)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }

    if (pauseButton != null)
    {
      if (visible)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only with a cache service, a non-empty uri and an existing file at the cache path for
   * that uri.
   */
  boolean isTrackCached(String uri)
  {
    return (cacheService != null) && (uri != null) && (uri.length() > 0) &&
           new File(cacheService.getFilePath(uri)).exists();
  }

  // Hands the loaded playlist to the audio service, keeping its current track where possible.
  void syncServicePlaylist(Playlist newPlaylist)
  {
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist svcPlaylist;

      svcPlaylist = audioService.getPlaylist();

      if (svcPlaylist != null)
      {
        // A different object that does not match the service's list makes the method return
        // without handing anything over.
        if (svcPlaylist != newPlaylist)
        {
          if (!svcPlaylist.matches(newPlaylist))
          {
            return;
          }

          int currentIndex;

          currentIndex = svcPlaylist.getCurrentIndex();

          // The service's index is trusted only if it still points at the service's current item.
          // Otherwise the item is looked up in the new list, first by equality and then by URL;
          // for example, if the current item now sits at position 5 of the new list, 5 is used.
          if ((currentIndex == -1) ||
              !AudioItem.areEqual(svcPlaylist.getItem(currentIndex),
                                     audioService.getCurrentItem()))
          {
            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null)
            {
              currentIndex = newPlaylist.indexOf(currentItem);

              if (currentIndex == -1)
              {
                currentIndex = newPlaylist.indexOfUri(currentItem.getUrl());
              }
            }
            else
            {
              currentIndex = -1;
            }
          }

          // A -1 result, meaning not found, leaves the new list's own current index unchanged.
          if (newPlaylist.isValidIndex(currentIndex))
          {
            newPlaylist.setCurrentIndex(currentIndex);
          }
        }

        // Also runs when the service already holds this same object, copying the live player state
        // onto it.
        newPlaylist.setPlayerState(audioService.getState());
      }

      // Reached too when the service has no playlist yet, which is how the first playlist reaches
      // it.
      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }
  }

  /**
   * Stores the first visible row and its pixel offset for updateListAdapter, plus the playlist's
   * player state and current index. An empty list has no first child, which gives an offset of 0.
   */
  private void saveListPosition()
  {
    int index;
    int top;

    index = getListView().getFirstVisiblePosition();

    View firstChild = getListView().getChildAt(0);

    top = (firstChild == null) ? 0 : firstChild.getTop();

    SharedPreferences prefs;

    prefs = getPreferences(MODE_PRIVATE);

    if (prefs != null)
    {
      SharedPreferences.Editor editor;

      editor = prefs.edit();

      if (editor != null)
      {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);

        if (playlist != null)
        {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /**
   * False only on a device that reports no phone radio; a missing telephony service counts as
   * able.
   */
  private boolean canSetRingtone()
  {
    boolean canSet;
    TelephonyManager mgr;

    mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    canSet = (mgr == null) || (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    return canSet;
  }

  /**
   * Null or empty messages are ignored.
   */
  private void showToast(String msg)
  {
    if (msg != null)
    {
      if (msg.length() > 0)
      {
        if (toast == null)
        {
          toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if (toast != null)
        {
          toast.setText(msg);
          toast.show();
        }
      }
    }
  }

  /**
   * True when both exist and the local playlist matches the service's. It says whether this
   * playlist is loaded in the service, not whether audio is playing.
   */
  final boolean isPlayingPlaylist()
  {
    boolean playing = false;

    if ((audioService != null) && (playlist != null))
    {
      playing = playlist.matches(audioService.getPlaylist());
    }

    return playing;
  }

  /**
   * Marks index as current, hands the playlist to the service with auto-play off and starts the
   * service's play action for that index. The item is read from the list adapter, so the adapter
   * must already be set. Without an item or a service nothing is sent. When not yet bound it binds
   * with the same intent; otherwise it refreshes the seek bar at once.
   */
  void playTrack(int index)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(index);
    }

    AudioItem item = (AudioItem)getListAdapter().getItem(index);

    if (item != null)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.refreshPlaylist();
        audioService.setAutoPlay(false);

        Intent intent;

        intent = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
        intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", index);
        startService(intent);
        // Clearing the cached view makes the next updateSeekBar fetch the title from the service.
        trackTitleView = null;

        if (!serviceBound)
        {
          bindRequested = true;
          bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        else
        {
          updateSeekBar();
        }
      }
    }
  }

  /**
   * Builds "title (album, artist, year)" from whichever parts are non-empty, then appends the
   * source after a space. For example, title "Song", album "A", artist "B" and an empty year give
   * "Song (A, B)". With no title, the source stands alone. A non-empty result is wrapped in the
   * listening_to string.
   */
  private String formatNowPlaying(AudioItem currentItem)
  {
    String title;
    String nowPlaying = "";

    if (currentItem != null)
    {
      title = currentItem.getTitle();

      if ((title != null) && (title.length() > 0))
      {
        String album;
        String artist;
        String year;
        boolean haveAlbum;
        boolean haveArtist;
        boolean haveYear;

        album = currentItem.getAlbum();
        artist = currentItem.getArtist();
        year = currentItem.getYear();
        haveAlbum = (album != null) && (album.length() > 0);
        haveArtist = (artist != null) && (artist.length() > 0);
        haveYear = (year != null) && (year.length() > 0);

        nowPlaying = title;

        if (haveAlbum || haveArtist || haveYear)
        {
          nowPlaying = title + " (";

          if (haveAlbum)
          {
            nowPlaying += album;

            if (haveArtist)
            {
              nowPlaying += ", " + artist;

              if (haveYear)
              {
                nowPlaying += ", " + year;
              }
            }
            else if (haveYear)
            {
              nowPlaying += ", " + year;
            }
          }
          else if (haveArtist)
          {
            nowPlaying += artist;

            if (haveYear)
            {
              nowPlaying += ", " + year;
            }
          }
          else if (haveYear)
          {
            nowPlaying += year;
          }

          nowPlaying += ")";
        }

        // Only titled items get the URL appended here; an untitled item uses its URL as the whole
        // text.
        if (currentItem.shouldShareUri())
        {
          if (nowPlaying.length() > 0)
          {
            nowPlaying += " ";
          }

          nowPlaying += currentItem.getUrl();
        }
      }
      else
      {
        String url = currentItem.getUrl();

        if ((url != null) && (url.length() > 0))
        {
          nowPlaying = currentItem.getUrl();
        }
      }
    }

    // An item with neither a title nor a URL gives an empty string, which both callers replace
    // with a fallback.
    nowPlaying = nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
    return nowPlaying;
  }

  /**
   * Asks the manager to load the saved playlist file if it is no older than maxAge milliseconds,
   * where 86400000 is one day. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAge)
  {
    Intent intent;

    intent = new Intent("com.lorribex.jrwassouf.Audio116126.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Audio116126_PlaylistManager.class);
    intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Share text comes from the service's now-playing text when it has a track, skipping the
   * no-track placeholder and adding the URL for items that share it. Otherwise it comes from the
   * playlist's current item through formatNowPlaying. If both are empty, it is a listening-to line
   * with the theme name.
   */
  private Intent buildShareIntent()
  {
    String nowPlaying = "";
    Intent intent;

    if ((audioService != null) && audioService.hasTrack())
    {
      String title;

      title = audioService.getNowPlayingText();

      if ((title != null) && (title.length() > 0))
      {
        if (!title.equals(getString(R.string.no_track)))
        {
          nowPlaying = getString(R.string.listening_to, title);
        }
      }

      AudioItem currentItem = audioService.getCurrentItem();

      if (currentItem != null)
      {
        if (currentItem.shouldShareUri())
        {
          if (nowPlaying.length() > 0)
          {
            nowPlaying += " ";
          }

          nowPlaying += currentItem.getUrl();
        }
      }
    }
    else if (playlist != null)
    {
      if (playlist.getCurrentIndex() != -1)
      {
        AudioItem currentItem = playlist.getCurrentItem();

        nowPlaying = formatNowPlaying(currentItem);
      }
    }

    if (nowPlaying.length() == 0)
    {
      nowPlaying = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
    }

    intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
    return intent;
  }

  /**
   * Shows the spinner on the refresh item if the menu exists; otherwise it defers the request
   * through progressWhenReady.
   */
  private void showProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressWhenReady = false;
    }
    else
    {
      progressWhenReady = true;
    }
  }

  /**
   * Also clears any deferred request, so the menu will not show a spinner later.
   */
  final void hideProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(null);
    }

    progressWhenReady = false;
  }

  /**
   * False for null and for the value last stored in lastTrackInfoHtml.
   */
  boolean hasNewTrackInfoHtml(String html)
  {
    return (html != null) && !html.equals(lastTrackInfoHtml);
  }

  /**
   * statusText is recorded even when the view cannot be found, so later comparisons and the saved
   * bundle still see it.
   */
  final void setTrackTitle(String title)
  {
    statusText = title;

    if (trackTitleView == null)
    {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }

    if (trackTitleView != null)
    {
      trackTitleView.setText(title);
    }
  }

  /**
   * Looks the bar up afresh on each call. When the service holds this playlist and has a track, it
   * sets the maximum to the duration and fills the bar and both time labels from the service,
   * where a -1 position or duration shows 0:00. It posts seekUpdater one second later while
   * playing. With no service, or another playlist loaded, the bar is disabled.
   */
  final void updateSeekBar()
  {
    seekBar = (SeekBar)findViewById(R.id.seekbar);

    if (seekBar != null)
    {
      if ((audioService != null) && isPlayingPlaylist())
      {
        seekBar.setEnabled(true);

        if (audioService.hasTrack())
        {
          seekBar.setMax(audioService.getDuration());

          if (trackTitleView == null)
          {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int position;

          position = audioService.getPosition();

          if (position != -1)
          {
            seekBar.setProgress(position);
            setTimeCurrent(TimeFormatter.format(position));
          }
          else
          {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }

          position = audioService.getDuration();

          if (position != -1)
          {
            setTimeTotal(TimeFormatter.format(position));
          }
          else
          {
            setTimeTotal("0:00");
          }

          if (audioService.isPlaying())
          {
            seekBar.postDelayed(seekUpdater, 1000);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }

        // A new listener is attached on every call.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else
      {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * Publishes the local playlist as the manager's current one before starting SAVE, the same
   * static handoff that expandPlaylist uses.
   */
  final void savePlaylist()
  {
    Intent intent;

    intent = new Intent("com.lorribex.jrwassouf.Audio116126.PlaylistManager.action.SAVE",
                        null,
                        this,
                        Audio116126_PlaylistManager.class);
    intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Audio116126_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

//------------------------------------
// Overrides
//------------------------------------

  @Override
  protected void onActivityResult(int request, int result, Intent intent)
  {
    super.onActivityResult(request, result, intent);
  }

  @Override
  public void onBackPressed()
  {
    AnalyticsTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Routes the control buttons and both indicator boxes to the service or to the local playlist.
   */
  @Override
  public void onClick(View V)
  {
    if (V != null)
    {
      Intent intent;
      int viewId = V.getId();

      if (viewId == R.id.play)
      {
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();

          intent = new Intent(audioService.getPlayAction(),
                              null,
                              this,
                              audioService.getClass());
          // Without a playlist the service is asked to play index 0.
          intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX",
                          (playlist != null) ? playlist.getCurrentIndex()
                                             : 0);
          intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      }
      else if (viewId == R.id.pause)
      {
        if (audioService != null)
        {
          intent = new Intent(audioService.getPauseAction(),
                              null,
                              this,
                              audioService.getClass());
          startService(intent);
        }
      }
      else if (viewId == R.id.stop)
      {
        if (audioService != null)
        {
          intent = new Intent(audioService.getStopAction(),
                              null,
                              this,
                              audioService.getClass());
          startService(intent);
        }
      }
      else if (viewId == R.id.prev)
      {
        // Previous and next go through the service only when it holds this playlist; otherwise
        // they move the local cursor and redraw the rows.
        if (isPlayingPlaylist())
        {
          intent = new Intent(audioService.getPreviousAction(),
                              null,
                              this,
                              audioService.getClass());
          startService(intent);
        }
        else if (playlist != null)
        {
          playlist.previous();

          BaseAdapter adapter = (BaseAdapter)getListAdapter();

          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this,
                         R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
        }
      }
      else if (viewId == R.id.next)
      {
        if (isPlayingPlaylist())
        {
          intent = new Intent(audioService.getNextAction(),
                              null,
                              this,
                              audioService.getClass());
          startService(intent);
        }
        else if (playlist != null)
        {
          playlist.next(AdvanceReason.MANUAL);

          BaseAdapter adapter = (BaseAdapter)getListAdapter();

          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this,
                         R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
        }
      }
      else if (viewId == R.id.indicator_shuffle_box)
      {
        // Toggles between sequential and shuffle, with a toast naming the new state.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        {
          setPlaylistMode(PlaylistMode.SHUFFLE,
                          getString(R.string.audio_shuffle_is_on));
        }
        else
        {
          setPlaylistMode(PlaylistMode.SEQUENTIAL,
                          getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (viewId == R.id.indicator_repeat_box)
      {
        RepeatMode mode;

        mode = getRepeatMode();

        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
        switch (mode)
        {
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
        }
      }
    }
  }

  /**
   * Item ids are list row positions, which listOffset turns into playlist indexes, and group ids
   * choose the action. Groups 1 to 4 and 6 match the entries added in onCreateContextMenu. Every
   * known group reports handled even when its action was skipped. An item id of -1 or an unknown
   * group goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = false;

    if (item.getItemId() != -1)
    {
      int index = listOffset + item.getItemId();
      AudioItem audioItem;

      switch (item.getGroupId())
      {
      case 1:
        if (ringtoneEnabled)
        {
          setRingtone(index, RingtoneManager.TYPE_RINGTONE);
        }

        handled = true;
        break;

      case 2:
        if (notificationEnabled)
        {
          setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        }

        handled = true;
        break;

      case 3:
        if (alarmEnabled)
        {
          setRingtone(index, RingtoneManager.TYPE_ALARM);
        }

        handled = true;
        break;

      case 4:
        if (shareEnabled)
        {
          Intent intent = null;

          if (playlist != null)
          {
            audioItem = playlist.getItem(index);

            if (audioItem != null)
            {
              String nowPlaying = formatNowPlaying(audioItem);

              if (nowPlaying.length() == 0)
              {
                nowPlaying = getString(R.string.listening_to,
                                       ThemeHelper.getThemeName(this, themeId));
              }

              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
            }
            else
            {
              Toast.makeText(this,
                             R.string.error_could_not_get_selected_item,
                             Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this,
                           R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
          }

          if (intent != null)
          {
            startActivity(intent);
          }
        }

        handled = true;
        break;

      case 6:
        if (playlist != null)
        {
          audioItem = playlist.getItem(index);

          if (audioItem != null)
          {
            gettingTrackItem = audioItem;
            // Dialog 3 is the progress dialog; onPrepareDialog then starts the info fetch for
            // gettingTrackItem.
            showDialog(3);
          }
        }

        handled = true;
        break;

      case 11:
        if (playlist != null)
        {
          audioItem = playlist.getItem(index);

          if (audioItem != null)
          {
            // Live streams and items that are not cacheable are never downloaded. A cache service,
            // if present, is called directly; otherwise a DOWNLOAD intent starts it, with AUTOPLAY
            // true for group 11 and false for group 12.
            if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
            {
              if (cacheService != null)
              {
                cacheService.download(audioItem.getUrl(), false, true);
              }
              else
              {
                Intent intent;

                intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
                intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
        }

        handled = true;
        break;

      case 12:
        if (playlist != null)
        {
          audioItem = playlist.getItem(index);

          if (audioItem != null)
          {
            if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
            {
              if (cacheService != null)
              {
                cacheService.download(audioItem.getUrl(), false, false);
              }
              else
              {
                Intent intent;

                intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
                intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
        }

        handled = true;
        break;

      case 13:
        if ((playlist != null) && (cacheService != null))
        {
          audioItem = playlist.getItem(index);

          if (audioItem != null)
          {
            cacheService.cancelDownload(audioItem.getUrl());
          }
        }

        handled = true;
        break;

      // Groups 14 and 15 both play the row.
      case 14:
        playTrack(index);
        handled = true;
        break;

      case 15:
        playTrack(index);
        handled = true;
        break;

      case 16:
        if ((audioService != null) && (playlist != null))
        {
          boolean sameList;

          sameList = playlist.matches(audioService.getPlaylist());

          // Pause acts only when the row is the current track of the playlist the service is
          // playing.
          if (sameList && playlist.isCurrentIndex(index))
          {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent;

            intent = new Intent(audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
            startService(intent);
          }
        }

        handled = true;
        break;

      case 17:
        if ((audioService != null) && (playlist != null))
        {
          boolean sameList;

          sameList = playlist.matches(audioService.getPlaylist());

          if (sameList && playlist.isCurrentIndex(index))
          {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent;

            intent = new Intent(audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
            startService(intent);
          }
        }

        handled = true;
        break;

      case 18:
        if ((audioService != null) && (playlist != null))
        {
          boolean sameList;
          boolean updateCache = false;

          sameList = playlist.matches(audioService.getPlaylist());

          // Resets the row's saved progress to 0, also seeking the service to the start when the
          // row is the one playing. The rows are redrawn only if progress was reset.
          if (sameList && playlist.isCurrentIndex(index))
          {
            updateCache = true;
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            audioService.seekTo(0);

            if (cacheService != null)
            {
              cacheService.setProgress(playlist.getItemUri(index), 0);
            }
          }
          else if (cacheService != null)
          {
            updateCache = true;
            cacheService.setProgress(playlist.getItemUri(index), 0);
          }

          if (updateCache)
          {
            BaseAdapter adapter;

            adapter = (BaseAdapter)getListAdapter();

            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
        }

        handled = true;
        break;

      case 19:
        if (playlist != null)
        {
          audioItem = playlist.getItem(index);

          if (audioItem != null)
          {
            // Uses the cache service directly when present, otherwise a DELETE intent starts it
            // for the item's URL.
            if (cacheService != null)
            {
              cacheService.deleteCachedFile(audioItem.getUrl());
            }
            else
            {
              Intent intent;

              intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE",
                                  null,
                                  getApplicationContext(),
                                  AudioCacheService.class);
              intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
              startService(intent);
            }
          }
        }

        handled = true;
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
   * Inflates the controls, wires the click listeners, applies the theme and background, and
   * restores the track info and flags from a saved bundle. It then obtains the playlist: if the
   * manager is idle, it loads a saved copy for an expandable playlist or builds one synchronously
   * from resources. If the manager is busy, it waits for its broadcasts and shows progress while
   * an expansion runs.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    boolean restoreState = false;

    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub vstub;

    vstub = (ViewStub)this.findViewById(R.id.music_controls);

    if (vstub != null)
    {
      vstub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the inflated layout's own id.
      vstub.setInflatedId(View.NO_ID);

      View inflated = vstub.inflate();

      if (inflated != null)
      {
        TextView titleView;

        titleView = (TextView)inflated.findViewById(R.id.track_title);

        if (titleView != null)
        {
          // An unparsable colour leaves the default text colour.
          try
          {
            titleView.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException e)
          {
          }
        }
      }
      else
      {
        vstub.setVisibility(View.GONE);
      }
    }

    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }

    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }

    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }

    ImageButton prevButton;
    ImageButton nextButton;

    prevButton = (ImageButton)findViewById(R.id.prev);

    if (prevButton != null)
    {
      prevButton.setOnClickListener(this);
    }

    nextButton = (ImageButton)findViewById(R.id.next);

    if (nextButton != null)
    {
      nextButton.setOnClickListener(this);
    }

    View shuffleBox;

    shuffleBox = findViewById(R.id.indicator_shuffle_box);

    if (shuffleBox != null)
    {
      shuffleBox.setOnClickListener(this);
    }

    View repeatBox;

    repeatBox = findViewById(R.id.indicator_repeat_box);

    if (repeatBox != null)
    {
      repeatBox.setOnClickListener(this);
    }

    if (themeId == -1)
    {
      themeId = ThemeHelper.getThemeIndex(this);
    }

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null)
    {
      ThemeHelper.setupActionBar(actionBar, false, actionBarSettings.shouldUseHomeAsUp(this, "list"));
      ThemeHelper.applyTheme(this, actionBar, themeId);
    }

    ListView list = getListView();

    registerForContextMenu(list);

    backgroundImage = (ImageView)findViewById(R.id.background_image);

    if (backgroundImage != null)
    {
      ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116126_background_image);
    }

    View frostingView;

    frostingView = findViewById(R.id.background_frosting);

    if (frostingView != null)
    {
      // Half-transparent dark frosting laid over the background image.
      frostingView.setBackgroundColor(0x7F333333);
    }

    boolean haveTrackInfo = false;

    if (savedInstanceState != null)
    {
      restoreState = true;
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");

      String msg = "got mLastBad7Html: " + lastTrackInfoHtml;

      gettingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

      if (gettingTrackItem != null)
      {
        haveTrackInfo = true;
      }

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");

      if (statusText != null)
      {
        setTrackTitle(statusText);
      }

      progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // Cleared on every create, so updateListAdapter does not start track 0 from here.
    pendingSeekRestore = false;

    if (!Audio116126_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this,
                                                 R.array.Audio116126_track_types,
                                                 R.array.Audio116126_track_files);

      if (playlistExpandable)
      {
        boolean skipOnResume;

        needRefreshAction = true;

        // A fresh start, or a restore with no track info shown or pending, accepts a saved copy up
        // to one day old; otherwise 0 is passed as the maximum age.
        skipOnResume = !restoreState || (!showingTrackInfo && !haveTrackInfo);

        loadPlaylist(skipOnResume ? 86400000L : 0L);
      }
      else
      {
        // Loading playlist synchronously

        playlist = new PlaylistExpander(this).setPath(PLAYLIST_NAME)
                                             .setResources(this,
                                                           R.array.Audio116126_track_files,
                                                           R.array.Audio116126_track_titles,
                                                           R.array.Audio116126_track_descriptions,
                                                           R.array.Audio116126_track_types)
                                             .setSource(AdvanceReason.AUTOMATIC)
                                             .setPlaylistMode(getPlaylistMode())
                                             .setRepeatMode(getRepeatMode())
                                             .setOwner(getClass().getName())
                                             .build();
        updateListAdapter(list);
      }
    }
    else
    {
      // With the manager busy, the expandable flag is recomputed only on a fresh start; a restore
      // keeps the saved value.
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable(this,
                                                   R.array.Audio116126_track_types,
                                                   R.array.Audio116126_track_files);

        needRefreshAction = playlistExpandable;
      }

      if (Audio116126_PlaylistManager.isExpanding(this))
      {
        showProgress();
      }
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AnalyticsTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    ActivityChrome.apply(this);

    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

    if (display != null)
    {
      rotation = display.getRotation();
    }
  }

  /**
   * Adds entries only for a valid playlist index, each with the row position as its item id. The
   * track info entry appears only for a non-null item, and the ringtone entry also needs
   * telephony. The cast assumes the menu comes from the list.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu,
                                  View v,
                                  ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info;
    int index = -1;

    info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    index = info.position + listOffset;

    if ((playlist != null) && playlist.isValidIndex(index))
    {
      AudioItem item;

      item = playlist.getItem(index);

      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneEnabled && canSetRingtone())
      {
        menu.add(1,
                 info.position,
                 0,
                 R.string.audio_context_menu_ringtone);
      }

      if (notificationEnabled)
      {
        menu.add(2,
                 info.position,
                 0,
                 R.string.audio_context_menu_notification_sound);
      }

      if (alarmEnabled)
      {
        menu.add(3,
                 info.position,
                 0,
                 R.string.audio_context_menu_alarm_sound);
      }

      if (shareEnabled)
      {
        menu.add(4,
                 info.position,
                 0,
                 R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Id 0 is the about dialog and id 2 the track info dialog, whose view is kept in trackInfoView
   * for onPrepareDialog and onSaveInstanceState. Id 3 is the indeterminate progress dialog shown
   * while info loads.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;

    switch (id)
    {
    case 0:
      dialog = AboutDialogBuilder.createAboutDialog(this);
      break;

    case 2:
      LayoutInflater inflater;

      inflater = LayoutInflater.from(this);
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

      AlertDialog.Builder dialogBuilder;

      dialogBuilder = new AlertDialog.Builder(this);
      dialogBuilder.setTitle(R.string.track_info_dialog_title);
      dialogBuilder.setView(trackInfoView);
      dialogBuilder.setPositiveButton(android.R.string.ok,
                                      new TrackInfoOkListener(this));
      dialogBuilder.setOnCancelListener(new TrackInfoCancelListener(this));
      dialog = dialogBuilder.create();
      break;

    case 3:
      ProgressDialog progressDialog;

      progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new ProgressCancelListener(this));
      break;

    default:
      dialog = super.onCreateDialog(id);
      break;
    }

    return dialog;
  }
  
  /**
   * The share provider gets an intent built now, so it reflects the track at menu creation. The
   * refresh item is kept only when needRefreshAction is set, and a deferred progress request is
   * shown here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();

    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareMenuEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);

      if (shareItem != null)
      {
        ShareActionProvider shareAction = 
            (ShareActionProvider)shareItem.getActionProvider();

        if (shareAction != null)
        {
          shareAction.setShareHistoryFileName("share_history.xml");
          shareAction.setShareIntent(buildShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
        
    inflater.inflate(R.menu.default_options_menu, menu);

    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);

      if (progressWhenReady)
      {
        showProgress();
      }
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any running info fetch, drops the service reference and releases the background image
   * drawables.
   */
  @Override
  protected void onDestroy()
  {
    AnalyticsTracker.onDestroy(this);
    super.onDestroy();

    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    gettingTrackItem = null;
    audioService = null;

    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Tapping a row plays it; a negative index is ignored.
   */
  @Override
  protected void onListItemClick(ListView list, View view, int position, long id)
  {
    int index = listOffset + position;

    if (index >= 0)
    {
      playTrack(index);
    }

    super.onListItemClick(list, view, position, id);
  }

  /**
   * The shuffle items leave handled false, so after changing the mode they are still offered to
   * ThemeHelper and the superclass. The repeat items count as handled only when a playlist exists.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;

    switch (item.getItemId())
    {
    case R.id.stop:
      if (audioService != null)
      {
        Intent intent;

        intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
        startService(intent);
      }

      handled = true;
      break;

    // The scroll position is saved first so the rebuilt list can restore it.
    case R.id.refresh:
      saveListPosition();
      expandPlaylist();
      handled = true;
      break;

    case R.id.share:
      startActivity(buildShareIntent());
      handled = true;
      break;

    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;

    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;

    case R.id.repeat_mode_off:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }

      break;

    case R.id.repeat_mode_single:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }

      break;

    case R.id.repeat_mode_all:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }

      break;

    case R.id.goto_current_track:
      Toast.makeText(this,
                     R.string.no_current_track,
                     Toast.LENGTH_LONG).show();
      handled = true;
      break;
    }

    if (handled || ThemeHelper.handleMenuItem(this,item) ||
        super.onOptionsItemSelected(item))
    {
      handled = true;
    }

    return handled;
  }

  /**
   * Saves the scroll position and player state each time the activity leaves the foreground.
   */
  @Override
  protected void onPause()
  {
    AnalyticsTracker.onPause(this);
    super.onPause();
    saveListPosition();
    configChanging = false;
  }


  /**
   * For the info dialog, each entry's heading, divider and text are shown only when its text is
   * non-empty, and the title falls back to a no-title string. For the progress dialog, it starts
   * the fetch that suits the item: stream metadata for a live stream, file info for a packaged
   * asset, or stream info otherwise. Each path ends in a callback or a posted runnable.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    if (id == 2)
    {
      if (showingTrackInfo && (trackInfoView != null))
      {
        TextView titleView;

        titleView = (TextView)trackInfoView.findViewById(R.id.title_text);

        if (titleView != null)
        {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
          {
            titleView.setText(trackInfoTitle);
          }
          else
          {
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeading;
        View artistLine;
        TextView artistView;

        artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        artistLine = trackInfoView.findViewById(R.id.artist_line);
        artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);

        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if (artistLine != null)
          {
            artistLine.setVisibility(View.VISIBLE);
          }

          if (artistView != null)
          {
            artistView.setText(trackInfoArtist);
            artistView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.GONE);
          }

          if (artistLine != null)
          {
            artistLine.setVisibility(View.GONE);
          }

          if (artistView != null)
          {
            artistView.setVisibility(View.GONE);
          }
        }

        View albumHeading;
        View albumLine;
        TextView albumView;

        albumHeading = trackInfoView.findViewById(R.id.album_heading);
        albumLine = trackInfoView.findViewById(R.id.album_line);
        albumView = (TextView)trackInfoView.findViewById(R.id.album_text);

        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.VISIBLE);
          }

          if (albumLine != null)
          {
            albumLine.setVisibility(View.VISIBLE);
          }

          if (albumView != null)
          {
            albumView.setText(trackInfoAlbum);
            albumView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.GONE);
          }

          if (albumLine != null)
          {
            albumLine.setVisibility(View.GONE);
          }

          if (albumView != null)
          {
            albumView.setVisibility(View.GONE);
          }
        }

        View yearHeading;
        View yearLine;
        TextView yearView;

        yearHeading = trackInfoView.findViewById(R.id.year_heading);
        yearLine = trackInfoView.findViewById(R.id.year_line);
        yearView = (TextView)trackInfoView.findViewById(R.id.year_text);

        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.VISIBLE);
          }

          if (yearLine != null)
          {
            yearLine.setVisibility(View.VISIBLE);
          }

          if (yearView != null)
          {
            yearView.setText(trackInfoYear);
            yearView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.GONE);
          }

          if (yearLine != null)
          {
            yearLine.setVisibility(View.GONE);
          }

          if (yearView != null)
          {
            yearView.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading;
        View shoutcastLine;
        TextView shoutcastView;

        shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }

          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(View.VISIBLE);
          }

          if (shoutcastView != null)
          {
            shoutcastView.setText(trackInfoShoutcast);
            shoutcastView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.GONE);
          }

          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(View.GONE);
          }

          if (shoutcastView != null)
          {
            shoutcastView.setVisibility(View.GONE);
          }
        }

        View descriptionHeading;
        View descriptionLine;
        TextView descriptionView;

        descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        descriptionLine = trackInfoView.findViewById(R.id.description_line);
        descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);

        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.VISIBLE);
          }

          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.VISIBLE);
          }

          if (descriptionView != null)
          {
            descriptionView.setText(trackInfoDescription);
            descriptionView.setVisibility(View.VISIBLE);

            ScrollView scrollView;

            scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
              // Deferred with post so it runs after the new text has been laid out.
              scrollView.post(new ScrollToBottomRunnable(this, scrollView));
            }
          }
        }
        else
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.GONE);
          }

          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.GONE);
          }

          if (descriptionView != null)
          {
            descriptionView.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3)
    {
      AudioItem item = gettingTrackItem;

      if (item != null)
      {
        if (item.getSource().isLiveStream())
        {
          // When the URL equals lastTrackInfoHtml, empty info is shown instead of fetching again.
          if (!hasNewTrackInfoHtml(item.getUrl()))
          {
            loadTrackInfo(item, TrackInfo2.empty());
          }
          else
          {
            TrackInfoCallback callback;
            MetadataFetchTask task;

            gettingTrackItem = item;
            callback = new TrackInfoCallback(this, item);
            task = new MetadataFetchTask(callback);
            trackInfoTask = task;
            task.execute(item.getUrl());
          }
        }
        else
        {
          TrackInfoResultCallback callback;

          gettingTrackItem = item;
          callback = new TrackInfoResultCallback(this, item);

          if (item.isAsset())
          {
            AssetInfoTask task;

            task = new AssetInfoTask(callback);
            trackInfoTask = task;

            try
            {
              String assetName = item.getUrl();
              // The folder is read from the loaded playlist, or while it still loads, is the one
              // it is built with.
              String playlistFolder = (playlist != null) ? playlist.getFolder() : PLAYLIST_NAME;

              // The asset path is folder/name, so folder F with a URL of a.mp3 opens F/a.mp3; an
              // empty folder leaves the name unchanged.
              if ((playlistFolder != null) && !"".equals(playlistFolder))
              {
                assetName = playlistFolder + "/" + assetName;
              }

              AssetFileDescriptor fileDescr;

              fileDescr = getAssets().openFd(assetName);
              task.execute(fileDescr);
            }
            catch (IOException e)
            {
              // An asset that cannot be opened clears the pending fetch and reports failure
              // through the handler.
              e.printStackTrace();
              trackInfoTask = null;
              gettingTrackItem = null;

              if (handler != null)
              {
                handler.post(new TrackInfoFailureRunnable(this, item));
              }
            }
          }
          else
          {
            StreamInfoTask task;

            task = new StreamInfoTask(callback);
            trackInfoTask = task;
            task.execute(item.getUrl());
          }
        }
      }
      else
      {
        // Without a pending item, a NoPlaylistRunnable is posted instead.
        if (handler != null)
        {
          handler.post(new NoPlaylistRunnable(this));
        }
      }
    }
  }

  /**
   * Ticks the submenu entries that match the stored shuffle and repeat modes each time the menu is
   * prepared.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem item;
    SubMenu submenu;

    item = menu.findItem(R.id.shuffle_mode);

    if (item != null)
    {
      submenu = item.getSubMenu();

      if (submenu != null)
      {
        MenuItem subitem;
        PlaylistMode playlistMode = getPlaylistMode();
        int itemId;

        itemId = (playlistMode == PlaylistMode.SEQUENTIAL)
                 ? R.id.shuffle_mode_off
                 : R.id.shuffle_mode_on;
        subitem = submenu.findItem(itemId);

        if (subitem != null)
        {
          subitem.setChecked(true);
        }
      }
    }

    item = menu.findItem(R.id.repeat_mode);

    if (item != null)
    {
      submenu = item.getSubMenu();

      if (submenu != null)
      {
        MenuItem subitem;
        int itemId = R.id.repeat_mode_off;
        RepeatMode repeatMode = getRepeatMode();

        switch (repeatMode)
        {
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

        subitem = submenu.findItem(itemId);

        if (subitem != null)
        {
          subitem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * For an expandable playlist, re-syncs with the manager's last recorded status: EXPANDED runs
   * the expansion again and SAVED reloads the file with a one-day limit. Any other status does
   * nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();

    if (playlistExpandable)
    {
      AnalyticsTracker.onRestart();

      PlaylistStatus status;

      status = Audio116126_PlaylistManager.readStatus(this);

      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }

  /**
   * Applies the saved list scroll state once, then drops it.
   */
  @Override
  protected void onResume()
  {
    super.onResume();

    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    AnalyticsTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    configChanging = true;

    Object obj = super.onRetainNonConfigurationInstance();
    return obj;
  }

  /**
   * Saves the list state, the track info texts and the flags under the keys that onCreate and
   * onRestoreInstanceState read back. The dialog scroll offset is read fresh only while the dialog
   * is showing.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);

    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);

    if (gettingTrackItem != null)
    {
      savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackItem);
    }

    savedInstanceState.putString("LastBad7Html", lastTrackInfoHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    if (showingTrackInfo && (trackInfoView != null))
    {
      View scrollView;

      scrollView = trackInfoView.findViewById(R.id.scrollview);

      if (scrollView != null)
      {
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
    savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  /**
   * Binds to AudioService unless it is already bound or binding, registers each of the three
   * receivers that is not yet registered, and refreshes the seek bar. The receivers stay
   * registered until onStop.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    AnalyticsTracker.onStart(this);
    ThemeHelper.applyTheme(this, getSupportActionBar(), themeId);
    playerType = PodcastPreferences.getPlayerType(this);

    if (!serviceBound && !bindRequested)
    {
      bindRequested = true;

      Intent intent;

      intent = new Intent("com.lorribex.jrwassouf.audio.action.START",
                          null,
                          this,
                          AudioService.class);
      intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
      bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null)
    {
      IntentFilter iFilter;

      iFilter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
      iFilter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
      iFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
      iFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
      iFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
      iFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio116126$AudioServiceReceiver(this);

      if (audioServiceReceiver != null)
      {
        registerReceiver(audioServiceReceiver, iFilter);
      }
    }

    if (ringtoneReceiver == null)
    {
      IntentFilter rFilter;

      rFilter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
      rFilter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
      rFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio116126$SetRingtoneReceiver(this);

      if (ringtoneReceiver != null)
      {
        registerReceiver(ringtoneReceiver, rFilter);
      }
    }

    if (playlistManagerReceiver == null)
    {
      IntentFilter mFilter;

      mFilter = new IntentFilter("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_LOADED");
      mFilter.addAction("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      mFilter.addAction("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_SAVED");
      mFilter.addAction("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      mFilter.addAction("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.ERROR");
      mFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio116126$PlaylistManagerReceiver(this);

      if (playlistManagerReceiver != null)
      {
        registerReceiver(playlistManagerReceiver, mFilter);
      }
    }

    updateSeekBar();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, then unbinds,
   * unregisters the receivers and drops the cached views so the next onStart looks them up again.
   */
  @Override
  protected void onStop()
  {
    super.onStop();

    if (playlistExpandable && !Audio116126_PlaylistManager.isSavingOrExpanding(this))
    {
      savePlaylist();
    }

    if (playlistHolder != null)
    {
      playlistHolder.cancel(true);
      playlistHolder = null;
    }

    if (serviceBound || bindRequested)
    {
      unbindService(serviceConnection);
      serviceBound = false;
      bindRequested = false;
    }

    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    trackTitleView = null;
    seekBar = null;
    hideProgress();
    AnalyticsTracker.onStop(this);
  }
  
  @Override
  protected void onUserLeaveHint()
  {
  }
}
