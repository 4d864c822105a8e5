/*
 * Runs playlist load, expand and save requests on a background worker, handling one intent at a
 * time and announcing every outcome by broadcast. The static currentPlaylist field is the shared
 * hand-off point: a successful LOAD or EXPAND stores into it, and EXPAND and SAVE read from it.
 * onHandleIntent branches on the action: LOAD reads a file with PlaylistStorage and refuses it
 * when older than the max age, EXPAND combines currentPlaylist with tracks from string-array
 * resources and may then save it, and SAVE writes currentPlaylist out. setStatus records every
 * step both in a field and in shared preferences, which lets the static readStatus helpers answer
 * from any context. CANCEL is acted on in onStartCommand on the main thread, before the intent is
 * queued, by setting a flag and cancelling the active storage or expander.
 */
package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio116151_PlaylistManager extends IntentService {

  /**
   * Static and so shared beyond one service instance; written only after a successful LOAD or
   * EXPAND and used as the source of EXPAND and SAVE.
   */
  private static Playlist currentPlaylist = null;

  /**
   * Volatile since onStartCommand and onDestroy read them on the main thread while onHandleIntent
   * swaps them on the worker; every load or save makes a new PlaylistStorage.
   */
  private volatile PlaylistStorage  storage;
  private volatile PlaylistExpander expander;

  /**
   * Holds the last value given to setStatus; error and PLAYLIST_NOT_LOADED broadcasts send it as
   * their reason.
   */
  private volatile PlaylistStatus status         = PlaylistStatus.UNKNOWN;
  /**
   * Set by a CANCEL intent; checked after a load and before an expansion begins.
   */
  private volatile boolean        cancelled      = false;

  // ---------------------------------------------------------

  public Audio116151_PlaylistManager () {
    // The name IntentService gives its worker thread.
    super ("Audio116151_PlaylistManager");
  }

  // ---------------------------------------------------------
  // getters

  static Playlist getCurrentPlaylist () { return currentPlaylist; }

  // ---------------------------------------------------------

  private Playlist loadPlaylist (String playlistURL, long maxAgeMillis) {
    // Yields null unless the file is read and young enough. If the read is cancelled, no status is
    // set here and the caller reports the cancel; if flagged failed, ERROR_LOADING is set.
    long timeNowMillis = 0;
    Playlist playlist = null;

    storage = new PlaylistStorage();
    if (storage != null) {
      try {
        // Time is taken before the read, so age counts from the start of loading.
        timeNowMillis = System.currentTimeMillis();
        storage.load(this, playlistURL);
        if (!storage.isCancelled() && !storage.isFailed()) {
          long ageMillis = timeNowMillis - storage.timestamp;
          // With the default limit 86400000 and a file saved 100000000 ms ago, ageMillis is over
          // the limit and STALE is set; a future timestamp makes the age negative, also STALE; a
          // limit of 0 or below turns the age check off.
          if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = storage.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (storage.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fnfe) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  // reads the last status persisted in the shared preferences
  static PlaylistStatus readStatus (ContextWrapper contextWrapper) {
    // UNKNOWN is the answer when no status was ever persisted in this preferences file.
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.lorribex.jrwassouf.Audio116151.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null && preferences.contains("STATUS")) {
      // The stored string is an enum constant name, since setStatus stores newStatus.name().
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", result.name()));
    }
    return result;
  }

  // ---------------------------------------------------------
  // setters

  static void setCurrentPlaylist (Playlist playlist) { currentPlaylist = playlist; }

  // ---------------------------------------------------------

  private void savePlaylist (Playlist playlist, String filename) {
    // A null playlist or a null or empty filename drops to the ERROR_SAVING tail, which broadcasts
    // the filename unchanged.
    if (playlist != null && filename != null && !"".equals(filename)) {
      // Set here as well because EXPAND calls this without passing through the SAVE branch.
      setStatus(PlaylistStatus.SAVING);

      storage = new PlaylistStorage(playlist);
      if (storage == null) {
        return;
      }
      try {
        storage.save(this, filename);
        // A successful write sends PLAYLIST_SAVED with the filename and returns, so the tail below
        // runs only for bad input or an IOException.
        setStatus(PlaylistStatus.SAVED);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  // ---------------------------------------------------------

  // keeps the status in memory and persists it in the shared preferences
  private void setStatus (PlaylistStatus newStatus) {
    status = newStatus;
    // commit() is synchronous, so readStatus from another context sees the value once this
    // returns.
    SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.Audio116151.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("STATUS", newStatus.name());
        editor.commit();
      }
    }
  }

  // ---------------------------------------------------------

  private void broadcastError (String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Uses the status at send time, which is why each caller sets the failure status before
    // calling this.
    broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null) broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    sendBroadcast(broadcastIntent);
  }

  // ---------------------------------------------------------

  static boolean isExpanding (ContextWrapper contextWrapper) {
    // Based on the persisted status, not the field, so no running instance is needed.
    return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
  }

  // ---------------------------------------------------------

  static boolean isLoadingOrExpanding (ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  // ---------------------------------------------------------

  static boolean isSavingOrExpanding (ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  // ---------------------------------------------------------
  // android Service callbacks

  @Override
  public void onCreate () {
    super.onCreate();    // call the superclass
  }

  // ---------------------------------------------------------

  @Override
  public void onDestroy () {
    // While saving, the storage is untouched; otherwise a running or pending load is marked
    // CANCELLED and the LOAD branch reports CANCELLED_LOADING.
    if (status != PlaylistStatus.SAVING) {
      if (storage != null && (storage.isRunning() || storage.isPending())) {
        storage.state = CancelState.CANCELLED;
      }
    }
    // The expander is cancelled whatever the status is.
    if (expander != null && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  // ---------------------------------------------------------

  @Override
  protected void onHandleIntent (Intent intent) {
    // Called on the worker thread; queued intents run one at a time in order.
    String action = null;
    String filename = null;
    String playlistId = null;

    if (intent != null) {
      action = intent.getAction();
      if ("com.lorribex.jrwassouf.Audio116151.PlaylistManager.action.LOAD".equals(action)) {
        Playlist playlist = null;
        // LOADING is stored up front so isLoadingOrExpanding is true for the whole read.
        setStatus(PlaylistStatus.LOADING);

        filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
        // defaults to one day
        long maxAgeMillis = intent.getLongExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        // No storage is created when the filename is missing or empty.
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          playlist = loadPlaylist(filename, maxAgeMillis);
          // The cancel check comes after the read and overrides its result, so a playlist read
          // just before a CANCEL is thrown away and currentPlaylist is unchanged.
          if (cancelled
              || (storage != null && storage.isCancelled())
              || (expander != null && expander.isCancelled())
          ) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            if (playlist != null) {
              if (playlist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // this is where we keep the singleton reference, by placing it in this static variable.
                Audio116151_PlaylistManager.currentPlaylist = playlist;
                broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                // currentPlaylist is set before sending, so receivers of PLAYLIST_LOADED can fetch
                // it with getCurrentPlaylist.
                sendBroadcast(broadcastIntent);
              }
            } else {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Holds the status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
              broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
              broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(broadcastIntent);
            }
          }
        }
      } else if ("com.lorribex.jrwassouf.Audio116151.PlaylistManager.action.EXPAND".equals(action)) {
        Playlist expandedPlaylist = null;
        setStatus(PlaylistStatus.EXPANDING);

        // The static is copied to a local so setCurrentPlaylist from another thread cannot swap
        // the source mid-build.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } else {
          playlistId = sourcePlaylist.getId();

          // Each of these extras names a string-array resource; the four arrays go side by side
          // into addTracks.
          int filesResId        = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId       = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId   = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          filename        = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
          // A save follows only when SAVE_AFTER_EXPANDING is true and the filename is not empty.
          boolean saveAfterExpanding
                  = !"".equals(filename)
                  && intent.getBooleanExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          // A CANCEL seen before the build stops this intent here and reports the source id.
          if (cancelled) {
            expandedPlaylist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.getId());
            return;
          } else if (sourcePlaylist != null) {
            Resources res = getResources();
            if (res != null) {
              // Each intent gets a new expander carrying the source playlist's id and name.
              expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
              if (expander != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                // Starts from the source tracks, copies playlist and repeat modes, appends the
                // resource tracks, then builds.
                expandedPlaylist
                        = expander.withTracks(sourcePlaylist.getTracks())
                        .setPlaylistMode(sourcePlaylist.getPlaylistMode())
                        .setRepeatMode(sourcePlaylist.getRepeatMode())
                        .addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // A cancel raised during the build, by CANCEL or onDestroy, overrides any built
          // playlist.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            // EXPANDED is stored and broadcast before any save, so SAVING and SAVED come after it
            // in preferences.
            setStatus(PlaylistStatus.EXPANDED);
            if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116151.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // this is where we keep the singleton reference, by placing it in this static variable.
              Audio116151_PlaylistManager.currentPlaylist = expandedPlaylist;
              broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
              sendBroadcast(broadcastIntent);
            }
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            // A build that returned null is reported as ERROR_EXPANDING with the source id.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
      } else if ("com.lorribex.jrwassouf.Audio116151.PlaylistManager.action.SAVE".equals(action)) {
        // Stored before writing so isSavingOrExpanding reads true throughout the save.
        setStatus(PlaylistStatus.SAVING);

        filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
        // Saves the last loaded or expanded playlist; with none stored yet, savePlaylist reports
        // ERROR_SAVING.
        savePlaylist(currentPlaylist, filename);
      } else {
        // onStartCommand still queues CANCEL intents, so they arrive here with nothing more to do.
        if ("com.lorribex.jrwassouf.Audio116151.PlaylistManager.action.CANCEL".equals(action)) {
          // cancelling is handled in onStartCommand
        }
      }
    }
  }

  // ---------------------------------------------------------

  @Override
  public int onStartCommand (Intent intent, int flags, int startId) {
    String action = null;

    if (intent != null) {
      action = intent.getAction();
      // Executes on the main thread, so it can reach work the worker thread has not finished.
      if ("com.lorribex.jrwassouf.Audio116151.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        if (storage != null) {
          storage.state = CancelState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Requests a stop; onDestroy then cancels any storage or expander still active.
        stopSelf();
      }
    }
    // Every intent, CANCEL too, is passed to the superclass, which queues it for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }

} // class Audio116151_PlaylistManager
