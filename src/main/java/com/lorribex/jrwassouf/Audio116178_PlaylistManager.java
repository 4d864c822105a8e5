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
 * An {@link IntentService} subclass that loads, expands and saves the
 * current playlist and broadcasts the outcome.
 */
public class Audio116178_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives each service instance. LOAD and EXPAND replace it, EXPAND
     * and SAVE read it, and callers reach it through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * onStartCommand writes these fields on the main thread while onHandleIntent reads them on the
     * worker thread, so they are volatile to make a cancel visible to running work.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status, which the broadcasts read. Other components read the copy
     * kept in shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage fileStore;

    /**
     * Create an {@link IntentService} for processing playlist files.
     */
    public Audio116178_PlaylistManager() {
        super("Audio116178_PlaylistManager");
    }

    /**
     * Returns whatever {@link Playlist} this service has in memory, which
     * may be {@code null}.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the last {@link PlaylistStatus} stored by this service. If no
     * status has been stored yet it will be {@link PlaylistStatus#UNKNOWN}.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            // Only setStatus writes this key, and always as an enum name, so valueOf maps it back.
            // With no key stored the result stays UNKNOWN.
            if (prefs.contains("STATUS")) {
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    /**
     * Reads the persisted status, so any component can ask without binding to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // The worker may still be inside onHandleIntent. A CANCEL queued behind that work
            // would only be seen after it finished, so the flags are set here on the main thread.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null)
                    fileStore.state = CancelState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf leads to onDestroy. The intent still goes to super below and reaches
                // onHandleIntent, where CANCEL does nothing.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A running save is left alone so the file is not abandoned halfway through a write. Only
        // loading and expanding are cancelled.
        if (status != PlaylistStatus.SAVING && //
                fileStore != null && //
                (fileStore.isRunning() || fileStore.isPending())) {
            fileStore.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 1000 * 60 * 60 * 24 = 86,400,000 fits in an int, so the product is exact before
                // widening. The default maximum age is one day.
                final long millisPerDay = 1000 * 60 * 60 * 24;
                final long maxAgeDefaultMillis = millisPerDay;
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeDefaultMillis);
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

                    // Loading may have been cancelled.  If any one of the
                    // following things happened the "playlist" object may not
                    // be in a fit state.
                    if (cancelled || //
                            (fileStore != null && fileStore.isCancelled()) || //
                            (expander != null && expander.isCancelled())) {
                        // A cancelled load is reported even if loadPlaylist returned a playlist,
                        // so that playlist never becomes currentPlaylist.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // On null, the status set by loadPlaylist, such as STALE or NOT_FOUND,
                        // stays as is and goes out with the NOT_LOADED broadcast.
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                // Send a broadcast to indicate we have successfully loaded the playlist.
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sendBroadcast so a receiver calling
                                // getCurrentPlaylist sees the new playlist.
                                currentPlaylist = loadedPlaylist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Local copy, so a later setCurrentPlaylist cannot swap the source during
                // expansion.
                final Playlist original = currentPlaylist;
                String playlistId = null;
                Playlist playlist = null;
                if (original != null) {
                    playlistId = original.getId();
                    final int audioResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int summaryResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Check status again just in case user cancelled after setting it to EXPANDING.
                    if (cancelled) {
                        // A cancel that arrived after EXPANDING was set skips reading resources
                        // and building.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                        return;
                    } else if (original != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in a field so onStartCommand and onDestroy can cancel it while
                            // build runs.
                            expander = new PlaylistExpander(original.getId(), original.getName());
                            if (expander != null) {
                                String[] audioFilenames = resources.getStringArray(audioResId);
                                String[] summaries = resources.getStringArray(summaryResId);
                                String[] descriptions = resources.getStringArray(descriptionResId);
                                String[] types = resources.getStringArray(typeResId);

                                playlist = expander.withTracks(original.getTracks())
                                        .setPlaylistMode(original.getPlaylistMode())
                                        .setRepeatMode(original.getRepeatMode())
                                        .addTracks(audioFilenames, summaries, descriptions, types)
                                        .build();
                            }
                        }
                    }

                    // Expansion may have been cancelled, in which case the "playlist" object may not
                    // be in a fit state.
                    if (expander != null && expander.isCancelled()) {
                        // A cancelled expander wins over any playlist that build returned.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // Committed before the broadcast so receivers calling getStatus already
                        // see EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Send a broadcast to indicate we have successfully expanded the playlist.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // Runs after the EXPANDED broadcast. Status then moves through SAVING to
                        // SAVED or ERROR_SAVING.
                        if (doSave) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before savePlaylist checks its arguments, so even invalid arguments pass
                // through SAVING. While SAVING, onDestroy leaves the store running.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Loads a {@link Playlist} from the given file. A playlist whose
     * last-modified time lies outside the {@code maxAgeMillisec} parameter
     * is marked as stale and not returned.
     *
     * @param filename
     *     the name of the file
     * @param maxAgeMillisec
     *     the maximum age of the file in milliseconds. Set it to 0 to
     *     skip the freshness check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
        Playlist result = null;
        // A new store per load replaces the field so a cancel reaches the current operation.
        fileStore = new PlaylistStorage();
        if (fileStore != null) {
            try {
                // Taken before load so the time spent reading does not count toward the age.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);

                // A cancelled store yields null and leaves the status at LOADING. A failed store
                // yields null and sets ERROR_LOADING.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    // With the one-day default, a file written 25 hours earlier has age 90,000,000
                    // ms, above 86,400,000, so it is STALE. A negative age, meaning a modification
                    // time after now, is also STALE.
                    long age = now - fileStore.timestamp;

                    // If a maximum age has been given (which will be most of the time) then take this into
                    // account. Sometimes we might want to ignore this verification. In that case pass 0!
                    if (maxAgeMillisec > 0 && //
                            (age < 0 || age > maxAgeMillisec)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                // This catch must precede the IOException one, since FileNotFoundException is a
                // subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Writes the given {@link Playlist} to the named file and broadcasts
     * whether it was saved.
     *
     * @param filename
     *     the name of file to write. If {@code null} or empty the
     *     playlist is not saved and an error is broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing fileStore lets a cancel reach this store, though onDestroy spares it while
            // the status is SAVING.
            fileStore = new PlaylistStorage(playlist);
            try {
                if (fileStore == null) {
                    return;
                }
                fileStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Send a broadcast to indicate we have successfully saved the playlist.
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Note: We don't set currentPlaylist here because it will be the same!
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
                // Only success returns here. A null playlist, a null or empty filename and an
                // IOException all fall through to ERROR_SAVING.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set the current status of this service and store it in the shared
     * preferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because the broadcasts read it. commit writes synchronously, so
        // getStatus elsewhere already returns the new value when the next broadcast arrives.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast indicating that there has been an error
     * processing the playlist, together with the current status.
     *
     * @param filename
     *     the name of the file containing the {@link Playlist}. This may
     *     be {@code null}.
     * @param playlistId
     *     the id of the playlist. This may be {@code null}.
     */
    private void broadcastError(String filename, String playlistId) {
        // Send a broadcast to indicate an error has occurred.
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever setStatus last stored, so callers set the status first.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcast);
    }

    /**
     * Actions, broadcasts and this preferences name contain the class name, but the extra keys do
     * not. Receivers therefore tell services apart by action.
     */
    private static final String PREFS_NAME = "com.lorribex.jrwassouf.Audio116178.PlaylistManager";

    private static final String ACTION_LOAD = "com.lorribex.jrwassouf.Audio116178.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.lorribex.jrwassouf.Audio116178.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.lorribex.jrwassouf.Audio116178.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.lorribex.jrwassouf.Audio116178.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_STATUS = "com.lorribex.jrwassouf.PlaylistManager.extra.STATUS";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.lorribex.jrwassouf.Audio116178.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.lorribex.jrwassouf.Audio116178.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lorribex.jrwassouf.Audio116178.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.lorribex.jrwassouf.Audio116178.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_ERROR = "com.lorribex.jrwassouf.Audio116178.PlaylistManager.broadcast.ERROR";

}
