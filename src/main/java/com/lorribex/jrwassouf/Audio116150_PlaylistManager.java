/*
 * Loads, expands and saves a playlist on a background worker, one intent at a time, and reports
 * each outcome by broadcast. The result is shared through the static currentPlaylist field, so a
 * later EXPAND or SAVE works on whatever the last successful LOAD or EXPAND stored there.
 * onHandleIntent dispatches on the action: LOAD reads a file through PlaylistStorage and rejects
 * it when too old, EXPAND builds a new playlist from currentPlaylist plus tracks from string-array
 * resources and may save it, and SAVE writes currentPlaylist to a file. Each step records its
 * status with setStatus, which also writes it to shared preferences, so the static readStatus
 * helpers can report progress from any context without an instance. A CANCEL intent is handled in
 * onStartCommand on the main thread before the intent is queued; it raises a flag and cancels the
 * live storage or expander, which the worker checks after its current step.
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

public class Audio116150_PlaylistManager extends IntentService {

  /**
   * Static, so it outlives each service instance; set only after a successful LOAD or EXPAND, and
   * read as the source for EXPAND and SAVE.
   */
  private static Playlist currentPlaylist = null;

  /**
   * Volatile because the main thread reads these in onStartCommand and onDestroy while the worker
   * thread replaces them; each load or save creates a fresh PlaylistStorage.
   */
  private volatile PlaylistStorage  storage;
  private volatile PlaylistExpander expander;

  /**
   * Mirrors the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
   * broadcast send it as the reason.
   */
  private volatile PlaylistStatus status         = PlaylistStatus.UNKNOWN;
  /**
   * Raised by a CANCEL intent; onHandleIntent checks it after a load and before an expansion
   * starts.
   */
  private volatile boolean        cancelled      = false;

  // ---------------------------------------------------------

  public Audio116150_PlaylistManager () {
    // IntentService uses this name for its worker thread.
    super ("Audio116150_PlaylistManager");
  }

  // ---------------------------------------------------------
  // getters

  static Playlist getCurrentPlaylist () { return currentPlaylist; }

  // ---------------------------------------------------------

  private Playlist loadPlaylist (String playlistURL, long maxAgeMillis) {
    // Returns null unless the file was read and is fresh enough. If the read is cancelled, no
    // status is set here and the caller's LOADING remains; if it fails without throwing,
    // ERROR_LOADING is set.
    long timeNowMillis = 0;
    Playlist playlist = null;

    storage = new PlaylistStorage();
    if (storage != null) {
      try {
        // The clock is sampled before the read starts, so the age is measured from when loading
        // began.
        timeNowMillis = System.currentTimeMillis();
        storage.load(this, playlistURL);
        if (!storage.isCancelled() && !storage.isFailed()) {
          long ageMillis = timeNowMillis - storage.timestamp;
          // With the default max age 86400000 and a file timestamp 90000000 ms old, ageMillis
          // exceeds the limit and the result is STALE; a timestamp in the future gives a negative
          // age, also STALE; a max age of 0 or less skips the age check entirely.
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
    // Returned as UNKNOWN when no status has ever been persisted under this preferences file.
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.lorribex.jrwassouf.Audio116150.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null && preferences.contains("STATUS")) {
      // The stored text is an enum constant name because setStatus writes newStatus.name().
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", result.name()));
    }
    return result;
  }

  // ---------------------------------------------------------
  // setters

  static void setCurrentPlaylist (Playlist playlist) { currentPlaylist = playlist; }

  // ---------------------------------------------------------

  private void savePlaylist (Playlist playlist, String filename) {
    // A null playlist or a null or empty filename skips to the ERROR_SAVING tail, which broadcasts
    // the filename as given.
    if (playlist != null && filename != null && !"".equals(filename)) {
      // Set again here because EXPAND calls this directly without going through the SAVE branch.
      setStatus(PlaylistStatus.SAVING);

      storage = new PlaylistStorage(playlist);
      if (storage == null) {
        return;
      }
      try {
        storage.save(this, filename);
        // On success PLAYLIST_SAVED is sent with the filename and the method returns, so the error
        // tail below runs only on bad input or an IOException.
        setStatus(PlaylistStatus.SAVED);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
    // commit() writes synchronously, so readStatus in another context sees the new value as soon
    // as this returns.
    SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.Audio116150.PlaylistManager", Context.MODE_PRIVATE);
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
    broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status is read at send time, so each caller sets the failing status before calling this.
    broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null) broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    sendBroadcast(broadcastIntent);
  }

  // ---------------------------------------------------------

  static boolean isExpanding (ContextWrapper contextWrapper) {
    // Reads the persisted status rather than the field, so it works from any context without a
    // service instance.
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
    // A storage that is saving is left alone; otherwise a running or pending load is flagged
    // CANCELLED so loadPlaylist's caller reports CANCELLED_LOADING.
    if (status != PlaylistStatus.SAVING) {
      if (storage != null && (storage.isRunning() || storage.isPending())) {
        storage.state = CancelState.CANCELLED;
      }
    }
    // The expander is cancelled regardless of status.
    if (expander != null && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  // ---------------------------------------------------------

  @Override
  protected void onHandleIntent (Intent intent) {
    // Runs on the worker thread; queued intents are handled strictly one after another.
    String action = null;
    String filename = null;
    String playlistId = null;

    if (intent != null) {
      action = intent.getAction();
      if ("com.lorribex.jrwassouf.Audio116150.PlaylistManager.action.LOAD".equals(action)) {
        Playlist playlist = null;
        // LOADING is persisted first so isLoadingOrExpanding reports true for the whole read.
        setStatus(PlaylistStatus.LOADING);

        filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
        // defaults to one day
        long maxAgeMillis = intent.getLongExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        // A missing or empty filename fails immediately without creating a storage.
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation is checked after the read and wins over any result, so a playlist read
          // just before a CANCEL is dropped and currentPlaylist keeps its old value.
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
                broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // this is where we keep the singleton reference, by placing it in this static variable.
                Audio116150_PlaylistManager.currentPlaylist = playlist;
                broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                // currentPlaylist is assigned before the broadcast, so a receiver calling
                // getCurrentPlaylist on PLAYLIST_LOADED gets this playlist.
                sendBroadcast(broadcastIntent);
              }
            } else {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries the status loadPlaylist left behind: STALE, NOT_FOUND or ERROR_LOADING.
              broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
              broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(broadcastIntent);
            }
          }
        }
      } else if ("com.lorribex.jrwassouf.Audio116150.PlaylistManager.action.EXPAND".equals(action)) {
        Playlist expandedPlaylist = null;
        setStatus(PlaylistStatus.EXPANDING);

        // Copies the static into a local so a concurrent setCurrentPlaylist cannot change the
        // source during the build.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } else {
          playlistId = sourcePlaylist.getId();

          // These four extras name string-array resources whose arrays are passed side by side to
          // addTracks.
          int filesResId        = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId       = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId   = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          filename        = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
          // Saving follows the expansion only when the SAVE_AFTER_EXPANDING extra is true and the
          // filename is not empty.
          boolean saveAfterExpanding
                  = !"".equals(filename)
                  && intent.getBooleanExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          // A CANCEL that arrived before the build ends the intent here, reporting the source
          // playlist id.
          if (cancelled) {
            expandedPlaylist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.getId());
            return;
          } else if (sourcePlaylist != null) {
            Resources res = getResources();
            if (res != null) {
              // A new expander per intent, seeded with the source playlist's id and name.
              expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
              if (expander != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                // The builder starts from the source tracks, copies both modes, then appends the
                // resource tracks before build.
                expandedPlaylist
                        = expander.withTracks(sourcePlaylist.getTracks())
                        .setPlaylistMode(sourcePlaylist.getPlaylistMode())
                        .setRepeatMode(sourcePlaylist.getRepeatMode())
                        .addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // A cancel during the build, from CANCEL or onDestroy, takes priority over any built
          // result.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            // EXPANDED is persisted and broadcast before saving, so SAVING and SAVED follow it in
            // the stored status.
            setStatus(PlaylistStatus.EXPANDED);
            if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // this is where we keep the singleton reference, by placing it in this static variable.
              Audio116150_PlaylistManager.currentPlaylist = expandedPlaylist;
              broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
              sendBroadcast(broadcastIntent);
            }
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            // A null build result is reported as ERROR_EXPANDING with the source id.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
      } else if ("com.lorribex.jrwassouf.Audio116150.PlaylistManager.action.SAVE".equals(action)) {
        // SAVING is persisted before the write so isSavingOrExpanding reports true during it.
        setStatus(PlaylistStatus.SAVING);

        filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
        // Writes the last loaded or expanded playlist; if none has been stored yet, savePlaylist
        // reports ERROR_SAVING.
        savePlaylist(currentPlaylist, filename);
      } else {
        // A CANCEL intent is still queued by onStartCommand and reaches here, with nothing left to
        // do.
        if ("com.lorribex.jrwassouf.Audio116150.PlaylistManager.action.CANCEL".equals(action)) {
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
      // Runs on the main thread, so it can interrupt work the worker thread is still doing.
      if ("com.lorribex.jrwassouf.Audio116150.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        if (storage != null) {
          storage.state = CancelState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Asks the service to stop; onDestroy then cancels whatever storage or expander is still
        // active.
        stopSelf();
      }
    }
    // The superclass queues every intent, CANCEL included, for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }

} // class Audio116150_PlaylistManager
