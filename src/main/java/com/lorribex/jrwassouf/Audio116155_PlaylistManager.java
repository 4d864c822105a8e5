/*
 * Handles playlist load, expand and save requests one by one on the IntentService worker thread,
 * while cancel requests are acted on in onStartCommand on the main thread before queuing. Loading
 * reads a playlist file through PlaylistStorage, rejects it when its timestamp exceeds the allowed
 * age, and stores it in the static currentPlaylist. Expanding takes that playlist, adds tracks
 * from four string-array resources with PlaylistExpander and stores the result in its place.
 * Saving writes the current playlist to a file. Every step sets a PlaylistStatus both in a
 * volatile field and under the "STATUS" key of a private SharedPreferences file, polled through
 * the static readStatus helpers, and every outcome is sent out as a broadcast.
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio116155_PlaylistManager extends IntentService {
    /**
     * The actions include the class-specific segment; onHandleIntent compares them with equals, so
     * other or null actions are ignored.
     */
    public static final String ACTION_LOAD =
            "com.lorribex.jrwassouf.Audio116155.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.lorribex.jrwassouf.Audio116155.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.lorribex.jrwassouf.Audio116155.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.lorribex.jrwassouf.Audio116155.PlaylistManager.action.CANCEL";

    public static final String BROADCAST_ERROR =
            "com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * These extra keys lack the class-specific segment used by the actions and broadcasts; the
     * filename extra serves load, expand and save and is returned in the loaded, not-loaded, saved
     * and error broadcasts.
     */
    public static final String EXTRA_FILENAME =
            "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = // only for Load
            "com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Set by broadcastError and the not-loaded broadcast from the status field at the moment the
     * intent is built.
     */
    public static final String EXTRA_STATUS =
            "com.lorribex.jrwassouf.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = // only for Expanding
            "com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = // only for Expanding
            "com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = // only for Expanding
            "com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = // only for Expanding
            "com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = // only for Expanding
            "com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Equals 86,400,000, within int range, and becomes a long when used as the getLongExtra
     * default.
     */
    private static final int DEFAULT_PLAYLIST_AGE_MILLISECS = (24 * 60 * 60 * 1000); // one day

    /**
     * Static and so shared beyond a single instance; successful LOAD and EXPAND requests publish
     * here, and EXPAND and SAVE read it, so both need a prior successful load.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Shared between the worker thread (onHandleIntent) and the main thread (onStartCommand,
     * onDestroy), which is why these are volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;
    /**
     * Raised by an ACTION_CANCEL intent; onHandleIntent consults it after loading and before
     * expanding.
     */
    private volatile boolean cancelled; //assume initialized to false

    public Audio116155_PlaylistManager() {
        super("Audio116155_PlaylistManager");
    }

    /**
     * Yields a playlist only when the storage reports neither failure nor cancellation and the
     * file is within the age limit; every other path yields null with the reason left in the
     * status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Read before loading so the time taken by the read is not added to the computed
                // age.
                long nowMillis = System.currentTimeMillis();
                storage.load(this, filename);// reads meta data only
                if (storage.isCancelled() || storage.isFailed()) { //cancelled or error
                    if (storage.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    //on cancel the status is already set
                } else {
                    final long age = (nowMillis - storage.timestamp);
                    // A limit of 0 or below skips the check; a future timestamp gives a negative
                    // age and also counts as stale. Example: limit 86,400,000 and a file saved 30
                    // hours earlier give age 108,000,000, so STALE is set and null returned.
                    if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The full playlist is built only here; the load call above read just the
                        // metadata for the age test.
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch(FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Returns UNKNOWN until a status has been stored; a stored string that names no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences("com.lorribex.jrwassouf.Audio116155.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Requires a non-null playlist and a non-empty filename; on success it sets SAVED and
     * broadcasts the filename, and a bad argument or a caught IOException leads to ERROR_SAVING
     * plus an error broadcast.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave!= null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlistToSave);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                //TODO icon?  Notification?
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Shared end for rejected arguments and caught IOExceptions, since success returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The synchronous commit means the status is persisted before this method returns, so
     * readStatus called afterwards sees it.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        // the status is also written to SharedPreferences so other components can read it
        SharedPreferences sp = getSharedPreferences("com.lorribex.jrwassouf.Audio116155.PlaylistManager",
                MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Takes the status from the field, so callers must set the failure status before calling;
     * filename and id extras appear only when non-null.
     */
    private void broadcastError(String filename, String plid) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (plid != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, plid);
        }
        sendBroadcast(intent);
    }

    /**
     * Being static, these read the stored status rather than the field and need no running
     * instance; with nothing stored they get UNKNOWN and return false.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus localStatus = readStatus(cw);
        return (localStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus localStatus = readStatus(cw);
        return (localStatus == PlaylistStatus.LOADING) || (localStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus localStatus = readStatus(cw);
        return (localStatus == PlaylistStatus.SAVING) || (localStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Only a storage still loading or saving is marked cancelled, and only a pending or running
     * expander is cancelled; finished work is not touched.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            // a running load is marked as cancelled; a running save is left to finish
            if ((storage != null) && (storage.isLoading() || storage.isSaving())) {
                storage.state = CancelState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before validating the filename, so isLoadingOrExpanding is true throughout
                // the request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the one-day default applies; a value of 0 or less turns off
                // the staleness check.
                final long maxAgeMillis=
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                DEFAULT_PLAYLIST_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // check whether loading was cancelled by the flag, the storage or the expander
                    if (cancelled || (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // Cancellation wins over the status loadPlaylist set, and a playlist that
                        // was read is not published.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (loadedPlaylist != null) {//everything good
                        if (loadedPlaylist != null) {
                            Intent newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so a receiver that calls getCurrentPlaylist
                            // already finds the new playlist.
                            setCurrentPlaylist(loadedPlaylist);
                            newIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(newIntent);
                        }
                    } else { //not found, stale or not loaded
                        Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Reports the status left by loadPlaylist, for example NOT_FOUND, STALE or
                        // ERROR_LOADING, letting receivers distinguish the causes.
                        newIntent.putExtra(EXTRA_STATUS, status.name());
                        newIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(newIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) { // null if no playlist has been loaded successfully
                    // Read before expansion so cancel and error broadcasts can name the playlist
                    // even without an expanded result.
                    final String plid = playlistToExpand.getId();
                    Playlist expandedPlaylist = null;
                    // Absent ids default to 0; the four arrays are each read whole and passed
                    // together to addTracks.
                    final int filesResID=
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID=
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID=
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID=
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Requires both the flag and a filename that is not the empty string;
                    // savePlaylist separately rejects a null filename.
                    final boolean saveAfterExpanding = (!("".equals(filename))) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);

                    // A cancel received before expansion begins avoids reading the resources and
                    // returns immediately.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;

                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field before build starts so the main thread can cancel
                            // it through onStartCommand or onDestroy during the build.
                            expander = new PlaylistExpander(
                                    playlistToExpand.getId(), playlistToExpand.getName());
                            if (expander != null) {
                                final String[] files =
                                        resources.getStringArray(filesResID);
                                final String[] titles = //TODO actually titles can be retrieved from within the files
                                        resources.getStringArray(titlesResID);
                                final String[] descriptions=
                                        resources.getStringArray(descriptionsResID);
                                final String[] trackTypes=
                                        resources.getStringArray(trackTypesResID);
                                // Begins with the current tracks and playlist and repeat modes,
                                // then adds the resource entries and builds a new playlist.
                                expandedPlaylist = expander.withTracks(playlistToExpand.getTracks()).
                                        setPlaylistMode(playlistToExpand.getPlaylistMode()).setRepeatMode(playlistToExpand.getRepeatMode()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build(); //this could take some time
                            }
                        }
                    }
                    // Checked before the result, so a build that was cancelled counts as
                    // CANCELLED_EXPANDING even when it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plid);

                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Takes the place of the loaded playlist before the broadcast, so
                            // later EXPAND and SAVE requests use it.
                            setCurrentPlaylist(expandedPlaylist);
                            newIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(newIntent);
                        }
                        if (saveAfterExpanding) {
                            // Executed on the worker thread after the expanded broadcast, taking
                            // the status from EXPANDED through SAVING to SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plid);
                    }
                } else {
                    // Nothing has been published yet, so the error broadcast includes no filename
                    // or id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before savePlaylist validates its inputs, so from here onDestroy does not
                // cancel the storage.
                setStatus(PlaylistStatus.SAVING);
                // The static current playlist is what gets saved; if it is null, savePlaylist ends
                // with ERROR_SAVING.
                Playlist playlistToSave = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Executes on the main thread for each start request before queuing, so a cancel takes effect
     * while the worker is mid-task: it raises the flag, marks the storage cancelled, cancels the
     * expander and requests a stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // called each time the startService(Intent) method is called,
        //  which happens every time the intent to start it is received.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The superclass still queues this intent, cancels included, for onHandleIntent, which
        // ignores ACTION_CANCEL.
        return super .onStartCommand(intent, flags, startId);

    }
}
