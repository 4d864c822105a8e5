/*
 * Carries out load, expand and save requests for a playlist, one intent at a time on the
 * IntentService worker thread, with the intent's action string selecting the work and a broadcast
 * reporting each outcome. A load or expand that succeeds replaces the static currentPlaylist, and
 * later EXPAND and SAVE requests work on that shared value. Each status change passes through
 * setStatus, which holds it in a field for broadcasts and persists it to SharedPreferences, where
 * the static query methods read it from other components. CANCEL is handled in onStartCommand on
 * the main thread by setting volatile fields that the worker checks after loading or building.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio116129_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and by static callers; set after a successful load or expand on the
     * worker thread, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * The load or save task in use, replaced for each one; volatile because onStartCommand and
     * onDestroy read it from the main thread to cancel it.
     */
    private volatile PlaylistStorage storage = null;

    /**
     * Builder from the most recent expand, left in the field afterwards so onDestroy and a CANCEL
     * can still reach it.
     */
    private volatile PlaylistExpander expander = null;

    /**
     * Set by a CANCEL in onStartCommand and never reset in this class, so a later LOAD, or an
     * EXPAND with a current playlist, handled by this instance is reported as cancelled.
     */
    private volatile boolean cancelled = false;

    /**
     * Last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast send
     * its name, and onDestroy compares it with SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Null until a load, an expand or setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The name passed to super names the worker thread that IntentService creates.
     */
    public Audio116129_PlaylistManager() {
        super("Audio116129_PlaylistManager");
    }

    /**
     * Returns null unless the file loads without cancellation or failure and is not stale.
     * NOT_FOUND, STALE and ERROR_LOADING are recorded. If storage ends cancelled without throwing,
     * the status is left as the caller set it; if it ends failed, ERROR_LOADING is recorded.
     */
    private Playlist loadPlaylist(String filename, long maxAgemillisecs) {
        Playlist playlist = null;

        storage = new PlaylistStorage();

        if (storage != null) {
            try {
                // Taking the start time before load keeps the loading time out of the age.
                long loadStartMillisecs = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long age = loadStartMillisecs - storage.timestamp;

                    // With the default maxAge of 86400000 ms, a start of 90000000 and a timestamp
                    // of 1000000 give an age of 89000000, past the limit, so STALE; a timestamp
                    // after the start gives a negative age, also STALE; a maxAge of 0 or less
                    // turns the check off.
                    if (maxAgemillisecs > 0
                            && (age < 0 || age > maxAgemillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is recorded whatever getPlaylist returns.
                        playlist = storage.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!storage.isCancelled()) {
                    // A cancelled load skips this; onHandleIntent then sees storage.isCancelled
                    // and records CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // A missing playlist file is not treated as an error. The status is
                // set to NOT_FOUND so client code can find out about it, and null
                // is returned.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                // Other I/O failures are logged and recorded; the caller gets null and, unless
                // cancelled, sends PLAYLIST_NOT_LOADED with this status.
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored, and otherwise the last one stored, even once
     * the service has stopped.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp =
                context.getSharedPreferences(
                        "com.lorribex.jrwassouf.Audio116129.PlaylistManager",
                        Context.MODE_PRIVATE);

        // The key is written only by setStatus, always with an enum constant's name, so valueOf
        // finds a match; any other string would make it throw IllegalArgumentException.
        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Lets other components supply the playlist that EXPAND and SAVE use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends as ERROR_SAVING; otherwise a new
     * PlaylistStorage writes the file and PLAYLIST_SAVED is sent with the filename, or
     * ERROR_SAVING on an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            // Marking SAVING before the write keeps onDestroy from cancelling the storage part way
            // through.
            setStatus(PlaylistStatus.SAVING);

            storage = new PlaylistStorage(playlist);

            if (storage != null) {
                try {
                    storage.save(this, filename);

                    // SAVED is stored before the broadcast so receivers calling readStatus see it.
                    setStatus(PlaylistStatus.SAVED);

                    Intent saveBroadcast = new Intent();
                    saveBroadcast.setAction(
                            "com.lorribex.jrwassouf.Audio116129.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saveBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    saveBroadcast.putExtra(
                            "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(saveBroadcast);

                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        } else {
            error = true;
        }

        // broadcastError reads the status field, so ERROR_SAVING has to be set first; a null
        // filename is simply left out of the broadcast.
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the field, then persists the name under STATUS; commit writes synchronously, so the
     * value is stored before any broadcast that follows on this thread.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;

        SharedPreferences sp =
                getSharedPreferences(
                        "com.lorribex.jrwassouf.Audio116129.PlaylistManager",
                        Context.MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();

            if (spe != null) {
                spe.putString("STATUS", s.name());
                spe.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the current status name; filename and playlist id extras are
     * added only when non-null, so receivers must test for them.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(
                "com.lorribex.jrwassouf.Audio116129.PlaylistManager.broadcast.ERROR");
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra(
                "com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorBroadcast.putExtra(
                    "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorBroadcast.putExtra(
                    "com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(errorBroadcast);
    }

    /**
     * These helpers read the persisted status rather than the field, so any component can call
     * them without a reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus ps = readStatus(context);

        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus ps = readStatus(context);

        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread when the service stops, such as after a CANCEL calls stopSelf, and
     * marks any pending or running task as cancelled.
     */
    @Override
    public void onDestroy() {
        // A save in progress is not cancelled, so that it can complete.
        if (status != PlaylistStatus.SAVING) {
            // Storage is cancelled by assigning its state field, whereas the expander is cancelled
            // through its cancel method.
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = CancelState.CANCELLED;
            }
        }

        // The expander is cancelled regardless of status, unlike storage.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time; the action string chooses LOAD,
     * EXPAND, SAVE or the no-op CANCEL, and other actions are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.lorribex.jrwassouf.Audio116129.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding answers true during the load.
                setStatus(PlaylistStatus.LOADING);

                Playlist playlist = null;

                String filename = intent.getStringExtra(
                        "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");

                // Defaults to 86400000 ms, one day; passing 0 or less accepts a file of any age.
                long maxAge =
                        intent.getLongExtra(
                                "com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);

                // A missing or empty filename fails immediately, before any storage is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAge);

                    // Report cancellation if the service or one of its tasks was cancelled.
                    if (cancelled
                            || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // Overrides FRESH or any error loadPlaylist recorded, and drops a playlist
                        // that did load, so currentPlaylist keeps its old value.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {

                            // Broadcast a message indicating that a playlist has been
                            // loaded.
                            if (playlist != null) {
                                Intent loadBroadcast = new Intent();
                                loadBroadcast.setAction(
                                        "com.lorribex.jrwassouf.Audio116129.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                                // Stored before sending so a PLAYLIST_LOADED receiver can fetch it
                                // with getCurrentPlaylist.
                                Audio116129_PlaylistManager.currentPlaylist = playlist;

                                loadBroadcast.putExtra(
                                        "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
                                        filename);

                                sendBroadcast(loadBroadcast);
                            }

                        } else {
                            // The STATUS extra carries what loadPlaylist recorded, such as
                            // NOT_FOUND or STALE, so receivers can tell why no playlist came back.
                            Intent loadBroadcast = new Intent();
                            loadBroadcast.setAction(
                                    "com.lorribex.jrwassouf.Audio116129.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            loadBroadcast.putExtra(
                                    "com.lorribex.jrwassouf.PlaylistManager.extra.STATUS",
                                    status.name());

                            loadBroadcast.putExtra(
                                    "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
                                    filename);

                            sendBroadcast(loadBroadcast);
                        }
                    }
                }
            } else if ("com.lorribex.jrwassouf.Audio116129.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND operates on whatever currentPlaylist holds when this intent is handled.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                final Playlist origPlaylist = Audio116129_PlaylistManager.currentPlaylist;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int typesResId = 0;
                // Captured up front so the error broadcasts at the end can name the original
                // playlist.
                final String origPlaylistID =
                        ((origPlaylist != null) ? origPlaylist.getId() : null);
                String filename = null;
                boolean save = false;

                // Without a current playlist there is nothing to extend; ERROR_EXPANDING is
                // broadcast with neither filename nor id.
                if (origPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    // The four extras are resource ids of string arrays, each 0 when not supplied.
                    filesResId =
                            intent.getIntExtra(
                                    "com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", 0);

                    titlesResId =
                            intent.getIntExtra(
                                    "com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", 0);

                    descriptionsResId =
                            intent.getIntExtra(
                                    "com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                    typesResId =
                            intent.getIntExtra(
                                    "com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    filename = intent.getStringExtra(
                            "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");

                    // A null filename passes this test as well, and savePlaylist then records
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra(
                                "com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false);
                    }

                    // A CANCEL received before this point ends the expand before any resources are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.getId());
                        return;
                    } else {
                        if (origPlaylist != null) {

                            Resources resources = getResources();

                            if (resources != null) {
                                // Assigned to the field before building so a CANCEL or onDestroy
                                // can reach it during the build.
                                expander = new PlaylistExpander(origPlaylist.getId(), origPlaylist.getName());

                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] types = resources.getStringArray(typesResId);

                                    // The result takes the original id, name, tracks, playlist
                                    // mode and repeat mode, then adds tracks from the four
                                    // resource arrays.
                                    playlist = expander.withTracks(origPlaylist.getTracks())
                                            .setPlaylistMode(origPlaylist.getPlaylistMode())
                                            .setRepeatMode(origPlaylist.getRepeatMode())
                                            .addTracks(files, titles, descriptions, types)
                                            .build();
                                }
                            }

                        }
                    }
                }

                // A cancel during the build takes precedence, discarding any playlist it produced.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, origPlaylistID);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Broadcast a message indicating that a playlist has been
                    // expanded.
                    if (playlist != null) {
                        Intent expandBroadcast = new Intent();
                        expandBroadcast.setAction(
                                "com.lorribex.jrwassouf.Audio116129.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Replacing currentPlaylist before sending lets receivers and a following
                        // SAVE see the expanded playlist.
                        Audio116129_PlaylistManager.currentPlaylist = playlist;

                        expandBroadcast.putExtra(
                                "com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.getId());

                        sendBroadcast(expandBroadcast);
                    }

                    // Saving follows the PLAYLIST_EXPANDED broadcast, so the status then goes from
                    // EXPANDED to SAVING and on to SAVED or ERROR_SAVING.
                    if (save) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    // Reached when nothing was built, for example when getResources returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, origPlaylistID);
                }
            } else if ("com.lorribex.jrwassouf.Audio116129.PlaylistManager.action.SAVE".equals(action)) {
                // Setting SAVING before reading the playlist keeps onDestroy from cancelling
                // storage; savePlaylist sets it again.
                setStatus(PlaylistStatus.SAVING);

                // Whatever currentPlaylist holds is saved; null ends as ERROR_SAVING.
                Playlist playlist = Audio116129_PlaylistManager.currentPlaylist;

                String filename = intent.getStringExtra(
                        "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);
            } else if ("com.lorribex.jrwassouf.Audio116129.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect at once rather
     * than waiting behind the work it should stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.lorribex.jrwassouf.Audio116129.PlaylistManager.action.CANCEL".equals(action)) {
                // These fields are volatile, so the worker thread sees the change at its next
                // check.
                cancelled = true;

                if (storage != null) {
                    storage.state = CancelState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf stops the service, after which onDestroy runs.
                stopSelf();
            }
        }

        // Every intent, CANCEL included, goes to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
