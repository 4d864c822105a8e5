package com.lorribex.jrwassouf;

import android.app.IntentService;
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
public class Audio116142_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read from onDestroy on the main thread, so it is volatile.
     * Other classes read the copy that updateStatus stores in shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile PlaylistStorage playlistStorage;

    private volatile PlaylistExpander playlistExpander;

    /**
     * Set by onStartCommand on the main thread while onHandleIntent runs on the worker thread.
     * Nothing in this class clears it, so once set, every later LOAD or EXPAND on this instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives this service instance and is shared with callers of
     * getCurrentPlaylist. Only a successful load or expansion replaces it; a failure leaves the
     * previous playlist in place.
     */
    private static Playlist currentPlaylist;

    public Audio116142_PlaylistManager() {
        super("Audio116142_PlaylistManager");
    }

    /**
     * Gets the  {@link #currentPlaylist}
     *
     * @return the {@link #currentPlaylist}
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the requested playlist.
     *
     * @param filename  filename to load
     * @param maxAgeMillisecs max age of the file in milliseconds for considering playlist fresh.
     *  Fail to load the playlist if {@code maxAgeMillisecs} is specified and playlist file
     *  is stale.
     * @return the loaded playlist, or null if it could not be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Assigned before read starts, because onStartCommand and onDestroy cancel a load through
        // this field.
        playlistStorage = new PlaylistStorage();

        if (playlistStorage != null) {

            try {
                // Taken before the read, so the age counts from when the request started and a
                // slow read does not make the file look older.
                long currentTime = System.currentTimeMillis();
                playlistStorage.load(this,filename);
                // A cancelled read leaves playlist null and does not change status, so status
                // stays LOADING. A failed read leaves playlist null and sets ERROR_LOADING.
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {

                    // Example: currentTime 10,000 and timestampMillis 4,000 give an age of 6,000.
                    // With maxAgeMillisecs 5,000 the file is STALE; with 0 or below, any age is
                    // accepted.
                    long fileAgeMillisecs = currentTime - playlistStorage.timestamp;

                    // Check that the playlist file is not stale, if max age is specified.
                    if ((maxAgeMillisecs <= 0) || ((fileAgeMillisecs >= 0) && (fileAgeMillisecs <= maxAgeMillisecs))) {
                        playlist = playlistStorage.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    } else {
                        updateStatus(PlaylistStatus.STALE);
                        playlist = null;
                    }
                } else if (playlistStorage.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // first or the status would be ERROR_LOADING instead of NOT_FOUND.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the {@link PlaylistStatus} of the service
     * from shared preferences.
     *
     * @param contextWrapper Wrapper for getting shared preferences.
     * @return {@code PlaylistStatus} of the service.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Must match the file name written by updateStatus, or this always returns UNKNOWN.
        SharedPreferences playlistManagerPrefs = contextWrapper.getSharedPreferences("com.lorribex.jrwassouf.Audio116142.PlaylistManager", MODE_PRIVATE);
        if ((playlistManagerPrefs != null) && playlistManagerPrefs.contains("STATUS")) {
            String statusName = playlistManagerPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Sets the {@link #currentPlaylist} to {@code playlist}.
     *
     * @param playlist the current playlist to be set.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves {@code playlist} to {@code filename}.
     *
     * @param playlist playlist to be saved.
     * @param filename    filename to be used for saving the playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // With no playlist, or a null or empty filename, nothing is written and the method falls
        // through to ERROR_SAVING and an error broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistStorage(playlist);

            if (playlistStorage == null) {
                return;
            }
            try {
                playlistStorage.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                // Leaves here, so the error status and broadcast below run only on failure.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, (String)null);
    }

    /**
     * Updates the {@link #status} of the service to {@code newStatus.}<br/>
     * This method also stores the new status in shared preferences to be read by other classes.
     *
     * @param newStatus new status to be saved to service state.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        // Update service status
        status = newStatus;

        // Save service status to shared preferences to be accessible from other classes/subclasses.
        SharedPreferences playlistManagerPrefs = getSharedPreferences("com.lorribex.jrwassouf.Audio116142.PlaylistManager", MODE_PRIVATE);
        if (playlistManagerPrefs != null) {
            SharedPreferences.Editor editor = playlistManagerPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit() writes before returning, so a receiver that calls readStatus after the
                // broadcast that follows sees this value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts the error with {@link PlaylistStatus}
     * along with requested {@code filename} or {@code playlistId}.
     *
     * @param filename string containing file name related to the error.
     * @param playlistId string containing {@link Playlist#getId()}
     *                   that resulted in the error.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Takes the status field as it is now, so callers must call updateStatus first for this
        // extra to name the right failure.
        intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * PlaylistManager status.
     *
     * @param contextWrapper Wrapper for getting shared preferences.
     * @return true if thread is currently expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted value, which is the last status written and can remain after the
        // service has stopped.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * PlaylistManager status.
     *
     * @param contextWrapper Wrapper for getting shared preferences.
     * @return true if thread is currently loading or expanding a playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    /**
     * PlaylistManager status.
     *
     * @param contextWrapper Wrapper for getting shared preferences.
     * @return true if thread is currently saving or expanding a playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unless saving, cancel a pending or running load.
        if ((status != PlaylistStatus.SAVING) && (playlistStorage != null) &&
                (playlistStorage.isPending() || playlistStorage.isRunning())) {
            playlistStorage.state = CancelState.CANCELLED;
        }
        // Cancel a pending or running expansion.
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lorribex.jrwassouf.Audio116142.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                // The default of 86,400,000 ms is 24 hours. An extra of 0 or below turns the
                // staleness check off.
                final long maxAgeMillisecs = intent.getLongExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS",86400000L);
                if ((filename != null) && !"".equals(filename)) {

                    // Load playlist from file
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Broadcast if playlist is loaded or not
                    if (!cancelled && ((playlistStorage == null) || !playlistStorage.isCancelled())
                            && ((playlistExpander == null) || !playlistExpander.isCancelled())) {
                        // Reached only when neither this service nor the storage or expander
                        // reports a cancel, so a cancel that arrives after the read wins over a
                        // loaded playlist.
                        if (playlist != null) {
                            if (playlist != null) {
                                // currentPlaylist is set before the broadcast, so receivers that
                                // call getCurrentPlaylist already get the new playlist.
                                Intent loadIntent = new Intent();
                                loadIntent.setAction("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set current playlist
                                currentPlaylist = playlist;

                                loadIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadIntent);
                            }
                        } else {
                            Intent loadIntent = new Intent();
                            loadIntent.setAction("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Holds the status left by loadPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING, the last also when the read reported failure
                            // without throwing.
                            loadIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
                            loadIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadIntent);
                        }

                    } else {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, (String)null);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String)null);
                }

            } else if ("com.lorribex.jrwassouf.Audio116142.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    // Captured before expansion, so error broadcasts still name the playlist after
                    // playlist is set to null.
                    String playlistId = playlist.getId();

                    // Every resource id extra is required; with the default 0, getStringArray
                    // throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                    // A missing filename passes this check because "".equals(null) is false.
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean savePlaylist = (!"".equals(filename) && intent.getBooleanExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // Checked once, before expansion starts. A cancel that arrives during build()
                    // is caught by the check after it.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.getId());
                        playlist = null;
                        return;
                    } else {
                        if (playlist != null) {

                            Resources res = getResources();
                            if (res != null) {
                                playlistExpander = new PlaylistExpander(playlist.getId(),playlist.getName());

                                if (playlistExpander != null) {

                                    String[] filesRes = res.getStringArray(filesResId);
                                    String[] titlesRes = res.getStringArray(titlesResId);
                                    String[] descriptionsRes = res.getStringArray(descriptionsResId);
                                    String[] trackTypesRes = res.getStringArray(trackTypesResId);

                                    // Copies tracks, position, index and repeat mode from the
                                    // current playlist into the expander before the tracks from
                                    // the four arrays are added.
                                    playlist = playlistExpander.withTracks(playlist.getTracks()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).addTracks(filesRes, titlesRes, descriptionsRes, trackTypesRes)
                                            .build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        }
                    }
                    // A cancelled expander overrides a built playlist, and nothing is published or
                    // saved.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null,playlistId);
                    } else if (playlist != null) {

                        updateStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent loadIntent = new Intent();
                            loadIntent.setAction("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set current playlist
                            currentPlaylist = playlist;

                            loadIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

                            sendBroadcast(loadIntent);
                        }

                        // Runs only after PLAYLIST_EXPANDED is broadcast, and moves status on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (savePlaylist) {
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String)null,playlistId);
                    }
                } else {
                    // With no current playlist, the error carries neither a filename nor a
                    // playlist id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null,(String)null);
                }

            } else if ("com.lorribex.jrwassouf.Audio116142.PlaylistManager.action.SAVE".equals(action)) {
                // Set even when savePlaylist rejects its arguments. With no current playlist,
                // status goes from SAVING straight to ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);

            } else if ("com.lorribex.jrwassouf.Audio116142.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel requests are handled in onStartCommand.
            }
        }
    }

    /**
     * Cancels any playlist load or expand when a cancel request arrives, then stops the service.
     *
     * @param intent Intent requesting to start this service.
     * @param flags The additional data for the {@code intent} object.
     * @param startId Unique integer representing this specific request to start.
     *
     * @return the value returned by the superclass implementation.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the request arrives, unlike onHandleIntent, which
        // waits behind earlier queued intents. This is how a cancel reaches a load or expansion
        // already running.
        if ((intent != null) && "com.lorribex.jrwassouf.Audio116142.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistStorage != null) {
                playlistStorage.state = CancelState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf() ends the service even with requests still queued. onDestroy then repeats
            // the cancel for a pending or running load or expansion.
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
