/*
 * Runs playlist jobs one at a time on the IntentService worker thread: LOAD reads a stored
 * playlist and checks its age, EXPAND builds a new playlist from the current one plus tracks from
 * four string-array resources, and SAVE writes the current playlist to a file. Results go out as
 * broadcasts named by the constants below. A loaded or expanded playlist becomes the process-wide
 * current playlist, which later EXPAND and SAVE intents read. Each outcome is recorded as a
 * PlaylistStatus, both in a field and in private shared preferences, so other components can poll
 * it through the static checks. A CANCEL intent is acted on in onStartCommand on the main thread,
 * where it marks the running storage or expander and stops the service.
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
 * Manages loading, saving and expanding of playlists.
 */
public class Audio116138_PlaylistManager extends IntentService 
{
	
	/**
	 * Action names carry this class's identifier in their prefix; the first four are intent
	 * actions the service accepts, the rest are broadcast actions it sends with CATEGORY_DEFAULT.
	 */
	public static final String EXPAND_PLAYLIST = 
			"com.lorribex.jrwassouf.Audio116138.PlaylistManager.action.EXPAND",
		SAVE_PLAYLIST = 
			"com.lorribex.jrwassouf.Audio116138.PlaylistManager.action.SAVE",
		LOAD_PLAYLIST = 
			"com.lorribex.jrwassouf.Audio116138.PlaylistManager.action.LOAD",
		CANCEL = 
			"com.lorribex.jrwassouf.Audio116138.PlaylistManager.action.CANCEL",
		PLAYLIST_LOADED = 
			"com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_LOADED",
		PLAYLIST_NOT_LOADED = 
			"com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
		PLAYLIST_EXPANDED = 
			"com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
		PLAYLIST_SAVED = 
			"com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_SAVED",
		ERROR = 
			"com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys for EXPAND: ids of four string-array resources, each read with default 0, and a
	 * flag to save the result to FILENAME afterwards. Unlike the actions, these keys have no class
	 * identifier in their prefix.
	 */
	public static final String FILES_RES_ID = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
		TITLES_RES_ID = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
		DESCRIPTIONS_RES_ID = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		TRACK_TYPES_RES_ID = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",		
		SAVE_AFTER_EXPANDING = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Extra keys used by several actions; STATUS carries a PlaylistStatus name in error and
	 * not-loaded broadcasts.
	 */
	public static final String FILENAME = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
		PLAYLIST_ID =
			"com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID",		
		MAX_AGE_MILLISECS = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS",
		STATUS = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.STATUS";	
	
	/**
	 * Static, so it outlives one service instance and is shared with any code in the process using
	 * the accessors; it is set only after a successful load or expand.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last status set on this instance; broadcasts read it and onDestroy uses it to spare a
	 * running save. The volatile fields are shared between the main thread (onStartCommand,
	 * onDestroy) and the worker thread (onHandleIntent).
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared in this instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStorage playlistStorage;
	private volatile PlaylistExpander playlistExpander;	
	
	public Audio116138_PlaylistManager() 
	{
		super("Audio116138_PlaylistManager");
	}

    /**
     * Gets the current playlist.
     *
     * @return current playlist
     */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

    /**
     * Sets the current playlist.
     *
     * @param playlist playlist
     */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Load playlist from a file.
	 * 
	 * @param filename
	 * 		Filename
	 * @param maxAgeMillisecs 
	 * 		Maximum age of playlist in milliseconds
	 * @return
	 * 		Playlist or null
	 */
	private Playlist loadPlaylist(String filename, 
			long maxAgeMillisecs) 
	{
		Playlist playlist = null;
		// A new storage object for each load, kept in the field so a CANCEL arriving mid-read can
		// mark it.
		playlistStorage = new PlaylistStorage();
		if(playlistStorage != null) {
			try {
				// Taken before the read, so the time spent loading does not add to the age.
				long now = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				// If the read was cancelled, no status is set here and null is returned, so the
				// caller's LOADING status stays. A failed read sets ERROR_LOADING.
				if(!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
					long age = 
							now - playlistStorage.timestamp;
					// A limit of zero or less turns the age check off, and a timestamp in the
					// future (negative age) counts as stale. Example: limit 86400000 and age
					// 90000000 give STALE and a null result; age 3600000 gives FRESH and the
					// playlist.
					if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if(playlistStorage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

    /**
     * Reads and returns current playlist status.
     *
     * @param ctx context wrapper
     * @return enumerated status
     */
	static PlaylistStatus readStatus(ContextWrapper ctx) 
	{
		// UNKNOWN is returned when no status has ever been written under this preferences name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = 
				ctx.getSharedPreferences("com.lorribex.jrwassouf.Audio116138.PlaylistManager",
						Context.MODE_PRIVATE);
		if(settings != null && settings.contains("STATUS")) {
			String stringValue = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf needs the stored text to be an exact constant name, which is how setStatus
			// writes it.
			status = PlaylistStatus.valueOf(stringValue);
		}
		return status;
	}
	
	/**
	 * Save playlist to a file.
	 * 
	 * @param playlist
	 * 		Playlist
	 * @param filename
	 * 		Filename
	 */
	private void savePlaylist(Playlist playlist, String filename) 
	{
		// No playlist, or a null or empty filename, fails at once with ERROR_SAVING and an error
		// broadcast.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so onDestroy sees the save; the SAVING status makes onDestroy
			// leave it running.
			playlistStorage = new PlaylistStorage(playlist);
			if(playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// PLAYLIST_SAVED is sent only when save returns without an IOException.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(FILENAME, filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	private void setStatus(PlaylistStatus status) 
	{
		// The field is set first, so a broadcast built right after this call carries the new
		// status.
		this.status = status;
		SharedPreferences settings = 
				getSharedPreferences("com.lorribex.jrwassouf.Audio116138.PlaylistManager",
						Context.MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = 
					settings.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus in another component sees the value
				// once this returns; the preferences name must match the one in readStatus.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) 
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status the caller has just set, which tells receivers which step failed.
		broadcastIntent.putExtra(STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(FILENAME, filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);		
	}	
	
	/**
	 * Checks if manager is expanding a playlist.
	 * 
	 * @param ctx
	 * 		context wrapper
	 * @return
	 * 		true if expanding, false otherwise
	 */
	static boolean isExpanding(ContextWrapper ctx) 
	{
		// Based on the persisted status, so callers need no reference to a running service.
		return Audio116138_PlaylistManager.readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Checks if manager is busy.
	 * 
	 * @param ctx
	 * 		context wrapper
	 * @return
	 * 		true if busy, false otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) 
	{
		PlaylistStatus status = Audio116138_PlaylistManager.readStatus(ctx);
		return status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Checks if manager is busy.
	 * 
	 * @return
	 * 		true if busy, false otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) 
	{
		PlaylistStatus status = Audio116138_PlaylistManager.readStatus(ctx);		
		return status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING;
	}	
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	@Override
	public void onDestroy() 
	{
		// A running save is not interrupted; a pending or running load is marked CANCELLED and a
		// pending or running expansion is cancelled.
		if(status != PlaylistStatus.SAVING && playlistStorage != null && 
				(playlistStorage.isPending() || playlistStorage.isRunning())) {
			playlistStorage.state = CancelState.CANCELLED;
		}
		if(playlistExpander != null && 
				(playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}		
		super.onDestroy();
	}


    @Override
	protected void onHandleIntent(Intent intent) 
	{
		if(intent != null) {
			final String action = intent.getAction();
			if(LOAD_PLAYLIST.equals(action)) {
				// Written before the extras are checked, so pollers see LOADING at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME);
				// The default 86400000 ms is 24 hours (24 × 60 × 60 × 1000).
				final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, 
						86400000L);
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = 
							loadPlaylist(filename, maxAgeMillisecs);
					// Any cancellation flag takes precedence over a loaded result, so a playlist
					// read just before a CANCEL is discarded and CANCELLED_LOADING is broadcast.
					if(cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || 
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before the broadcast is sent, so
							// receivers can read it at once.
							Audio116138_PlaylistManager.setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// The status tells why: STALE, NOT_FOUND or ERROR_LOADING, the last also
						// when the storage reported failure without an exception.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(STATUS, status.name());
						broadcastIntent.putExtra(FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}				
			} else if(EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist currentPlaylist = 
						Audio116138_PlaylistManager.getCurrentPlaylist();
				if(currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = currentPlaylist.getId();
					// Each id must name an existing string-array resource, because getStringArray
					// throws Resources.NotFoundException otherwise, including for the default 0.
					final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					final int descrsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(FILENAME);
					// A missing FILENAME passes this test, since null is not equal to the empty
					// string, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = 
							!"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					// A cancel received before the build starts ends this intent here with
					// CANCELLED_EXPANDING.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else if(currentPlaylist != null) {
						Resources resources = getResources();
						if(resources != null) {
							// Kept in the field before building so a CANCEL during the build can
							// reach it.
							playlistExpander = new PlaylistExpander(currentPlaylist.getId(),
									currentPlaylist.getName());
							if(playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descrs = resources.getStringArray(descrsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The result keeps the current playlist's id, name, tracks,
								// playlist mode and repeat mode, then appends tracks built from
								// the four resource arrays.
								playlist = playlistExpander
										.withTracks(currentPlaylist.getTracks())
										.setPlaylistMode(currentPlaylist.getPlaylistMode())
										.setRepeatMode(currentPlaylist.getRepeatMode())
										.addTracks(files, titles, descrs, trackTypes)
										.build();
							}
						}
					}
					// Cancellation during the build takes precedence over a built playlist;
					// without it, a null result means ERROR_EXPANDING.
					if(playlistExpander == null || !playlistExpander.isCancelled()) {
						if(playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if(playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Audio116138_PlaylistManager.setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(PLAYLIST_ID, playlist.getId());
								sendBroadcast(broadcastIntent);
							}
							// The save runs after PLAYLIST_EXPANDED is sent, so receivers get that
							// first and then PLAYLIST_SAVED or ERROR.
							if(saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if(SAVE_PLAYLIST.equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING if the playlist or filename is
				// missing.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Audio116138_PlaylistManager.getCurrentPlaylist();
				final String filename = intent.getStringExtra(FILENAME);
				savePlaylist(playlist, filename);
			} else if(CANCEL.equals(action)) {
				// cancel functionality is in onStartCommand()
			}
		}
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
	{
    	// Handled here because onStartCommand runs at once on the main thread, while queued
    	// intents wait for the current job. The intent still goes to super and is queued, where
    	// onHandleIntent ignores it.
    	if(intent != null && CANCEL.equals(intent.getAction())) {
    		cancelled = true;
    		if(playlistStorage != null) {
    			playlistStorage.state = CancelState.CANCELLED;
	    	}
    		if(playlistExpander != null) {
    			playlistExpander.cancel();
    		}
    		// Stopping the service leads to onDestroy, which checks both jobs again.
    		stopSelf();
    	}
		return super.onStartCommand(intent, flags, startId);
	}	
	
}
